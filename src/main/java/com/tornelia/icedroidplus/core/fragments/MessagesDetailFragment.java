/*
 * Shows one message in full: its subject, its send date (with the time when one exists) and its
 * content with tappable links, all taken from a Message passed in the arguments under
 * "selectedMessage". onCreate reads that argument and reports the view only on a fresh creation.
 * loadFragment wires the back button and then fills the views through setDetails. The back button
 * closes the screen by removing the fragment from its parent's manager.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;

public class MessagesDetailFragment extends BaseIceFragment {

    public static final String TAG = "MessagesDetailFragment";

    private Message selectedMessage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key must match the one MessagesFragment.setMessageDetail puts into the arguments
            // bundle.
            this.selectedMessage = getArguments().getParcelable("selectedMessage");
            if (this.selectedMessage != null) {
                //We should only log the analytics on an "initial view" - we don't want to log a view
                //on rotation.
                if (savedInstanceState == null) {
                    ActivityAccess.getInstance().onNavigateMessageDetails(this.selectedMessage);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.messages_detail_fragment_layout);
        return this.view;
    }

    @Override
    public void loadFragment() {
        final ImageButton mTitleBack = view.findViewById(R.id.MessagesDetailFragmentLayout_Back);
        mTitleBack.setImageDrawable(this.mTheme.browserBackSelector(context));
        mTitleBack.setOnClickListener(v -> {
            final FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            // The fragment is removed directly rather than by popping a back stack, because
            // setMessageDetail adds it without a back-stack entry.
            ft.remove(this);
            ft.commit();
        });

        setDetails();
    }

    @Override
    protected void setIceDescriptions() {
        // do nothing
    }

    /**
     * Set the details of the shown item.
     */
    private void setDetails() {
        //Set the subject
        TextView mTitle = view.findViewById(R.id.MessagesDetailFragmentLayout_Title);
        mTitle.setText(selectedMessage.messageSubject);

        //Display the date and time if available, otherwise just the date.
        if (selectedMessage.sendDateTime == null) {
            TextView mDate = view.findViewById(R.id.MessagesDetailFragmentLayout_Date);
            mDate.setText(IceCalendarManager.printDateWithLocale(selectedMessage.sendDate, "M/d/yyyy"));
        } else {
            TextView mDate = view.findViewById(R.id.MessagesDetailFragmentLayout_Date);
            // When sendDateTime is present it is formatted in place of sendDate; both branches
            // write to the same date view with the M/d/yyyy pattern.
            mDate.setText(IceCalendarManager.getDateTimeFormat("M/d/yyyy").print(selectedMessage.sendDateTime));
        }

        //Set the content
        TextView mContent = view.findViewById(R.id.MessagesDetailFragmentLayout_Content);
        mContent.setText(selectedMessage.parsedContent);
        // The custom movement method is built on the hosting activity so links in the parsed
        // content respond to taps; requireActivity throws if the fragment is not attached, so
        // setDetails must run while it is.
        mContent.setMovementMethod(new CustomLinkMovementMethod(requireActivity()));
    }
}
