/*
 * Ties each screen to app-wide singletons: the guest, the chosen language, and the in-room
 * timeout, which restarts on resume and on every touch. A local broadcast receiver is registered
 * only while the screen is resumed. Messages reach showIcsMessage three ways: the launching intent
 * on first creation, onNewIntent, and the receiver. Helpers show a simple message dialog, clear
 * the fragment back stack and restart at IceApplication.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.fragments.IceMessageDialogFragment;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.HiddenSettingsUtils;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.IceTimeoutManager;
import com.tornelia.icedroidplus.core.utility.LocalUserMessagesHelper;

/**
 * Base of the app's screens, the activity twin of BaseIceFragment. Subclasses call the
 * two-argument onCreate, which applies the property theme, inflates the layout and then calls
 * getViews, setListeners and setIceDescriptions. ICS messages that reach the screen, from a tapped
 * notification or from the in-room broadcast, are shown in an IceMessageDialogFragment.
 */
public abstract class BaseIceActivity extends AppCompatActivity {

    public static final String TAG = "BaseIceActivity";

    protected IceThemeUtils mTheme = new IceThemeUtils();

    /**
     * Set to this in onCreate, so it is null before that.
     */
    protected Context context;

    protected GuestUserInfo user;

    /**
     * The property language the guest reads the app in.
     */
    protected PropertyLanguage language;

    /**
     * When true, the radio is closed as this screen is destroyed.
     */
    protected boolean killRadio = false;

    /**
     * Created on the first hidden-settings tap and kept, so the same instance sees every following
     * tap.
     */
    private HiddenSettingsUtils hiddenSettings;

    /**
     * Shows any ICS message broadcast while this screen is in front; it is registered in onResume
     * and unregistered in onPause.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showIcsMessage(intent);
        }
    };

    protected void onCreate(Bundle savedInstanceState, int layoutResource) {
        // setTheme runs before super.onCreate so the property theme applies to the views about to
        // be inflated.
        setTheme(IceThemeUtils.propertyTheme);
        super.onCreate(savedInstanceState);
        context = this;
        user = GuestUserInfo.getInstance();
        // Looks up the PropertyLanguage whose id matches the language id saved for this context.
        language = PropertyLanguage.getInstance().findById(PropertyLanguage.getInstance().getLanguageId(this));
        setContentView(layoutResource);

        // Views are found first, so the listeners and texts set next have something to attach to.
        getViews();
        setListeners();
        setIceDescriptions();

        // On a recreate, a dialog already shown comes back with the restored fragments, so the
        // launch intent is not read again.
        if (savedInstanceState == null) {
            showIcsMessage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running screen receives a new intent, its message is read from that intent.
        showIcsMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalUserMessagesHelper.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter(IceIntentExtraKeys.ACTION_SHOW_MESSAGE));
        // Coming back to the screen restarts the timeout, as a touch does.
        IceTimeoutManager.getInstance().startTimer(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a paused screen never shows the dialog and
        // the receiver is never registered twice.
        LocalUserMessagesHelper.getInstance(this).unregisterReceiver(messageReceiver);
    }

    /**
     * Any touch restarts the in-room timeout.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        IceTimeoutManager.getInstance().startTimer(this);
    }

    /**
     * The layouts' hidden settings button: five quick taps ask for the technician's password.
     */
    public void onHiddenSettingsClick(View view) {
        if (hiddenSettings == null) {
            hiddenSettings = new HiddenSettingsUtils(this, GlobalSettingsIceActivity.class);
        }
        // The passcode_hash string resource is what the helper checks the entered password
        // against.
        hiddenSettings.handleHiddenSettingsClick(getString(R.string.passcode_hash));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses set killRadio; the radio is closed after super.onDestroy has run.
        if (killRadio) {
            IceRadioManager.getInstance().closeRadio();
        }
    }

    private void showIcsMessage(Intent intent) {
        // Only intents whose type extra is exactly ics_message show a dialog; a null intent, any
        // other type, or an intent already shown returns here.
        if (intent == null || !"ics_message".equals(intent.getStringExtra("type"))) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", intent.getStringExtra("title"));
        args.putString("message", intent.getStringExtra("message"));
        IceMessageDialogFragment dialog = new IceMessageDialogFragment();
        dialog.setArguments(args);
        // The tag lets the shown dialog be found again as IceMessageDialogFragment.TAG.
        dialog.show(getSupportFragmentManager(), IceMessageDialogFragment.TAG);
        // Shown once: a recreated screen must not show it again.
        intent.removeExtra("type");
    }

    protected void showMessageDialog(String message) {
        // Shows the message only, with the default OK label and nothing run on dismiss.
        showMessageDialog(null, message, null, null);
    }

    /**
     * A gray OK button closes the dialog, then runs onDismiss when one is given. The title is shown
     * above the message.
     */
    protected void showMessageDialog(String title, String message, String buttonLabel, Runnable onDismiss) {
        IceDialog dialog = new IceDialog(this);
        // e.g. title "Spa" and message "Closed" show as Spa, a blank line, then Closed.
        dialog.setMessage(title == null ? message : title + "\n\n" + message);
        // A null label falls back to the okLabel description in the global group.
        dialog.setGrayButton(buttonLabel != null ? buttonLabel : IceDescriptions.get("global", "okLabel"));
        dialog.setGrayButtonClickListener(v -> dialog.dismiss());
        if (onDismiss != null) {
            // Because this sits on the dismiss listener, onDismiss also runs when the dialog
            // closes by the back key or an outside tap, not only by the button.
            dialog.setOnDismissListener(d -> onDismiss.run());
        }
        dialog.show();
    }

    /**
     * Pops every fragment off the back stack, back to the screen's own views.
     */
    protected void clearFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping after state is saved throws, so the pop is skipped then; with an empty stack
        // there is nothing to pop.
        if (!fragmentManager.isStateSaved() && fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Starts the app over from the loader, which downloads the settings and the session again.
     */
    protected void reloadApp() {
        Intent intent = new Intent(this, IceApplication.class);
        // Copies the current launch extras, so the restart keeps them.
        intent.putExtras(getIntent());
        // NEW_TASK with CLEAR_TASK ends every activity in the task, so the restart begins from an
        // empty stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Called from onCreate after setContentView, to find the layout's views.
     */
    protected abstract void getViews();

    /**
     * Called after getViews.
     */
    protected abstract void setListeners();

    /**
     * Called last in onCreate, to set the screen's texts.
     */
    protected abstract void setIceDescriptions();
}
