/*
 * Lists the messages held by Session, keeps the activity's unread-count badge in step, and opens a
 * tapped message in a nested detail fragment. loadFragment looks up the views, shows whatever
 * Session already holds and then asks Session to fetch messages. The result comes back through the
 * session listener registered in onViewCreated, whose onMessagesUpdated calls displayMessages on
 * the UI thread. loadMessages disables the refresh button and displayMessages enables it again, so
 * the button stays dimmed until an update arrives. Read state lives in the messagesReadCache
 * preferences, keyed by message id, next to the id stored under PREF_LAST_SEEN_MESSAGE.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.adapters.MessagesAdapter;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import java.util.List;

public class MessagesFragment extends BaseIceFragment {

    public static final String TAG = "MessagesFragment";
    /**
     * Preference key for the id of the first message in the list, written each time an update
     * reports a new message.
     */
    public static final String PREF_LAST_SEEN_MESSAGE = "last_seen_message";


    private RecyclerView messagesListView;
    private TextView messagesIndicator;
    private TextView title;
    private TextView noData;
    private ProgressBar progress;
    private ProgressBar profileProgress;
    private ImageButton refresh;
    private MessagesAdapter messagesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        //Fire off a fresh nav to the new instance. This gets fired for both messages
        //coming in from the Menu feature and notifications.
        if( savedInstanceState == null ) {
            ActivityAccess.getInstance().onNavigateMessages();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.messages_fragment_layout);
        return this.view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is added once the view exists and removed in onDestroyView, so it is gone
        // before the views it updates are discarded.
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
    }

    @Override
    public void loadFragment() {
        title = view.findViewById(R.id.MessagesFragmentLayout_Title);
        noData = view.findViewById(R.id.MessagesFragmentLayout_NoData);

        messagesAdapter = new MessagesAdapter(requireContext(), (item) -> {
            //Display the detail screen
            setMessageDetail(item);

            //Update status to read
            item.messageStatus = "Read";
            // The tapped row is bound again, which switches its indicator off.
            messagesAdapter.notifyItemChanged(messagesAdapter.getCurrentList().indexOf(item));

            //If we are marking this item as read, but it may already be read.
            final String cachedReadMessage = messagesReadCache.getString(item.messageId, null);
            IceLogger.d(TAG, "Caching message as read: " + item.messageId);
            // Only a message whose id is not yet in the cache touches the cache and the badge, so
            // reopening an already read message changes neither.
            if (cachedReadMessage == null) {
                //Mark as read
                final SharedPreferences.Editor editor = messagesReadCache.edit();
                editor.putString(item.messageId, "Read");
                editor.apply();

                //Update the unread indicator
                int messageCount = Session
                        .getInstance()
                        .getMessageUnreadCount(this.context);
                // The increment and the later subtraction cancel out, so the badge shows the count
                // Session returned, and a result of 1 means that count was 0 and the badge is
                // hidden. For example, a count of 3 becomes 4 and the badge reads 3.
                messageCount++;

                if (messageCount == 1) {
                    messagesIndicator.setVisibility(View.GONE);
                } else {
                    messagesIndicator.setText(IceNumberManager.formatNumber(Integer.toString(messageCount - 1)));
                }
            }

            //Refresh the list without showing the loading state
            loadMessages(false);
        });

        messagesListView = view.findViewById(R.id.MessagesFragmentLayout_MessagesList);
        messagesListView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.bg_list_divider);
        DrawableCompat.setTint(dividerDrawable, this.mTheme.getSeparatorBgColor());
        divider.setDrawable(dividerDrawable);
        messagesListView.addItemDecoration(divider);

        messagesListView.setAdapter(messagesAdapter);

        //Setup the indicator
        messagesIndicator = getActivity().findViewById(R.id.messagescount);
        // The badge lives in the hosting activity's layout, not in this fragment's view, so it is
        // found through getActivity. displayMessages and the click handler both write to it.
        messagesIndicator.setBackground(mTheme.messageIndicatorSelector(context));
        messagesIndicator.setTextColor(mTheme.messageIndicatorTextSelector(context));

        progress = view.findViewById(R.id.MessagesFragmentLayout_Progress);
        // Tablets get a close button and no profile progress bar. Phones get a back button, and
        // displayMessages hides the activity's profile progress bar behind the same tablet test,
        // so profileProgress is read only on the path that assigns it.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton close = view.findViewById(R.id.MessagesFragmentLayout_Close);
            close.setImageDrawable(mTheme.closeSelector(context));

            // hide the close button when shown inside the dashboard
            if (getActivity() instanceof DashboardIceActivity) {
                close.setVisibility(View.GONE);
            } else {
                close.setVisibility(View.VISIBLE);
            }

            close.setOnClickListener(this::onCloseClick);
        } else {
            profileProgress = getActivity().findViewById(R.id.ProfileFragmentLayout_Progress);

            ImageButton back = view.findViewById(R.id.MessagesFragmentLayout_Back);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> {
                final FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                // Back removes this fragment directly from the parent manager, the same way the
                // detail fragment closes itself.
                ft.remove(this);
                ft.commit();
            });
        }

        refresh = view.findViewById(R.id.MessagesFragmentLayout_Refresh);
        refresh.setImageDrawable(mTheme.browserRefreshSelectorInverse(context));
        // A manual refresh always hides the list and shows the progress bar while loading.
        refresh.setOnClickListener(v -> loadMessages(true));

        //Display the stored messages, then refresh them. The loading state is only shown
        //when no messages are stored yet.
        final List<Message> messages = Session.getInstance().mMessages;
        // displayMessages needs every view assigned above, which is why it runs last. It shows
        // stored messages at once and re-enables refresh, and loadMessages then disables refresh
        // again right after.
        displayMessages(messages, Session.getInstance().getMessageUnreadCount(this.context));
        // With a null or empty store the list is hidden and the spinner is shown until the update
        // arrives. Otherwise the stored list stays on screen during the fetch.
        loadMessages(messages == null || messages.isEmpty());

    }

    /**
     * Writes to title and noData, which loadFragment assigns, so this must run after loadFragment.
     */
    @Override
    protected void setIceDescriptions() {
        // set all icebeans description in this method
        /** Title */
        title.setText(IceDescriptions.get("profile", "messagesLabel"));
        /** NoData */
        noData.setText(IceDescriptions.get("profile", "noMessagesLabel"));
    }

    /**
     * Display the passed in messages
     *
     * @param messageCount count of unread messages
     */
    private void displayMessages(@Nullable final List<Message> messages, int messageCount) {

        // The badge text is updated on every call but shown only for a positive count; zero or
        // less hides it.
        messagesIndicator.setText(IceNumberManager.formatNumber(messageCount));
        if (messageCount > 0) {
            messagesIndicator.setVisibility(View.VISIBLE);
        } else {
            messagesIndicator.setVisibility(View.GONE);
        }

        if (!Utility.isTabletDevice(getActivity())) {
            profileProgress.setVisibility(View.GONE);
        }
        progress.setVisibility(View.GONE);

        // The adapter gets the list as is, null included. The empty check below decides whether
        // the list or the no-data label is visible.
        if (this.messagesAdapter != null) {
            this.messagesAdapter.submitNewList(messages);
        }

        if (messages == null || messages.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            messagesListView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            messagesListView.setVisibility(View.VISIBLE);
        }

        refresh.setEnabled(true);
        refresh.setAlpha(1.0f);
    }

    /**
     * Reload the messages from the store
     *
     * @param clear true to hide the list and show the progress while loading
     */
    private void loadMessages(final boolean clear) {
        // With clear false, the current list stays visible during the fetch, which is how the
        // click handler refreshes without a loading state.
        if (clear) {
            messagesListView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        refresh.setEnabled(false);
        refresh.setAlpha(0.5f);

        // The fetch is handed to Session with the application context and the shared thread-pool
        // executor. Its result is delivered through mOnSessionUpdatedListener.onMessagesUpdated,
        // which calls displayMessages.
        Session.getInstance().updateMessages(context.getApplicationContext(), AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Set the details of the shown item.
     */
    private void setMessageDetail(final Message message) {
        final FragmentTransaction ft = getParentFragmentManager().beginTransaction();

        final Bundle extras = new Bundle();
        extras.putParcelable("selectedMessage", message);
        final MessagesDetailFragment mMessagesDetailFragment = new MessagesDetailFragment();
        mMessagesDetailFragment.setArguments(extras);
        // The detail goes into the container with id MessagesFragmentLayout_MessageDetails and
        // replaces any detail already there. No back-stack entry is added, so the detail's own
        // back button has to remove it.
        ft.replace(R.id.MessagesFragmentLayout_MessageDetails, mMessagesDetailFragment,
                MessagesDetailFragment.TAG);

        ft.commit();
    }

    private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {
        @Override
        public void onSessionUpdated(final boolean reload) {
            // not used here
        }

        @Override
        public void onMessagesUpdated(boolean newMessage, final int unreadCount) {
            // The list reference is captured on the calling thread before posting, so the UI work
            // uses that reference even if Session assigns a new mMessages in the meantime.
            final List<Message> messages = Session.getInstance().mMessages;
            safeRunOnUiThread(() -> {
                //If we have a new message, we need to reset the preference keeping track of that.
                if (newMessage) {
                    // With no messages the stored value is null, so the preference is overwritten
                    // even when the list is empty.
                    String messageId = null;
                    if (messages != null && !messages.isEmpty()) {
                        Message message = messages.get(0);
                        messageId = message.messageId;
                    }
                    messagesReadCache
                            .edit()
                            .putString(PREF_LAST_SEEN_MESSAGE, messageId)
                            .apply();
                }
                displayMessages(messages, unreadCount);
            });
        }

        @Override
        public void onMenusUpdated(boolean reload) {
            //Ignore for messages
        }

        @Override
        public void onUserUpdated(boolean reload) {
            //Ignore for messages
        }

        @Override
        public void onGuestUserUnavailable() {
            //Ignore for messages
        }
    };
}
