/*
 * Counts taps on a hidden control and, on the fifth tap of a run, asks for a password in a dialog;
 * a matching entry starts the activity class given to the constructor and finishes the current
 * one. A Handler drives two delayed tasks: one clears the tap count after 5 seconds without a tap,
 * and the other ends a lockout that grows from 5 to 15 to 45 seconds with each distinct wrong
 * entry.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;

import java.lang.ref.WeakReference;

/**
 * Responsible for keeping track of hidden settings clicks and prompting users with a dialog for a password to
 * view hidden settings.
 */
public class HiddenSettingsUtils {
    private int mHiddenSettingsClicks = 0;
    private Activity mContext;
    private Handler mHiddenSettingsHandler;
    private Class<?> mClazz = null;
    /**
     * Holds the result of the last wrong entry, kept per instance, so that repeating the same
     * wrong text does not raise the failure count.
     */
    private String mPreviousPasscodeAttempt = "";
    private Runnable mLockoutRunnable;
    private Runnable mResetRunnable;
    /**
     * Static, so the lock flag and failure count are shared by every instance in the process; the
     * flag is cleared only by the lockout task, and the count only by a correct entry.
     */
    static boolean hiddenSettingsLocked;
    private static int hiddenSettingsFailures;
    
    public HiddenSettingsUtils(Activity context, Class<?> clazz) {
        mContext = context;
        mClazz = clazz;
    }
    
    public void handleHiddenSettingsClick(final String secretCode) {
        mHiddenSettingsClicks++;

        // Built on the first tap with the no-argument Handler constructor, so it posts to the
        // Looper of the thread making that first call.
        if (mHiddenSettingsHandler == null) {
            mHiddenSettingsHandler = new HiddenSettingsHandler(mContext);
        }

        // Taps 1 to 4 only restart the idle timer below, so five taps, each within 5 seconds of
        // the previous one, open the prompt.
        if (mHiddenSettingsClicks == 5) {
            resetHiddenSettingsClicks();
            
            // The tap run is used up even while locked, so once the lockout ends the user must tap
            // five more times.
            if (hiddenSettingsLocked) {
                Toast.makeText(mContext, mContext.getString(R.string.wait_for_lockout_time_to_elapse), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
            builder.setTitle(mContext.getString(R.string.settings_title));
            builder.setMessage(mContext.getString(R.string.enter_password));
            final EditText text = new EditTextPlus(mContext);
            text.setSingleLine(true);
            builder.setView(text);
            builder.setPositiveButton(mContext.getString(R.string.enter), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String hash = EnryptedRemoteSettingsKt.getIceHash(text.getText().toString());
                    // The getIceHash value of the typed text is compared case-insensitively with
                    // the stored passcode and with secretCode; a null value never matches.
                    if (hash != null && hash.equalsIgnoreCase(GlobalSettings.getInstance().passcode)
                            || hash != null && hash.equalsIgnoreCase(secretCode)) {
                        hiddenSettingsFailures = 0;
                        // Copies the current activity's extras into the launch Intent, then
                        // finishes the current activity so it is replaced.
                        Intent intent = new Intent(mContext, mClazz);
                        intent.putExtras(mContext.getIntent());
                        mContext.startActivity(intent);
                        mContext.finish();
                    } else {
                        // Only a value different from the previous wrong one counts: entering x,
                        // x, y gives counts 1, 1, 2 and waits of 5, 5 and 15 seconds;
                        // TextUtils.equals also handles a null value.
                        if (!TextUtils.equals(mPreviousPasscodeAttempt, hash)) {
                            hiddenSettingsFailures++;
                        }
                        mPreviousPasscodeAttempt = hash;

                        hiddenSettingsLocked = true;

                        if (mLockoutRunnable == null) {
                            mLockoutRunnable = new HiddenSettingsRunnable(mContext) {

                                @Override
                                public void execute(Activity activity) {
                                    hiddenSettingsLocked = false;
                                }
                            };
                        }
                        // Dropping any pending unlock first means each new failure restarts the
                        // wait instead of letting an earlier timer end it early.
                        mHiddenSettingsHandler.removeCallbacks(mLockoutRunnable);

                        if (hiddenSettingsFailures == 1) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.invalid_password_please_wait, 5), Toast.LENGTH_LONG)
                                    .show();
                            mHiddenSettingsHandler.postDelayed(mLockoutRunnable, 5 * 1000);
                        } else if (hiddenSettingsFailures == 2) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.invalid_password_please_wait, 15), Toast.LENGTH_LONG)
                                    .show();
                            mHiddenSettingsHandler.postDelayed(mLockoutRunnable, 15 * 1000);
                        } else if (hiddenSettingsFailures >= 3) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.invalid_password_please_wait, 45), Toast.LENGTH_LONG)
                                    .show();
                            mHiddenSettingsHandler.postDelayed(mLockoutRunnable, 45 * 1000);
                        }
                    }
                }

            });

            // Cancel only dismisses the dialog and leaves the count and lock as they were.
            builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog lockoutDialog = builder.show();
            // Tapping outside the dialog does not close it.
            lockoutDialog.setCanceledOnTouchOutside(false);
        } else {
            if (mResetRunnable == null) {
                mResetRunnable = new HiddenSettingsRunnable(mContext) {

                    @Override
                    public void execute(Activity activity) {
                        resetHiddenSettingsClicks();
                    }
                };
            }

            // Removing before posting keeps a single pending reset, timed 5 seconds after the
            // latest tap.
            mHiddenSettingsHandler.removeCallbacks(mResetRunnable);
            mHiddenSettingsHandler.postDelayed(mResetRunnable, 5 * 1000);
        }

    }
    
    private void resetHiddenSettingsClicks() {
        mHiddenSettingsClicks = 0;
        mHiddenSettingsHandler.removeCallbacks(mResetRunnable);
    }
    
    private static class HiddenSettingsHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        private HiddenSettingsHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Posted Runnables take dispatchMessage's callback path and skip this method, so this
         * check affects only plain Messages, passing them on while the activity is still
         * reachable.
         */
        @Override
        public void handleMessage(Message msg) {
            Activity activity = mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Holds the activity weakly so that a posted task does not keep it alive; run calls execute
     * only if the activity has not been collected.
     */
    abstract static class HiddenSettingsRunnable implements Runnable {
        private final WeakReference<Activity> mActivity;

        HiddenSettingsRunnable(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Activity activity = mActivity.get();
            if (activity != null) {
                execute(activity);
            }
        }

        public abstract void execute(Activity activity);
    }
    
}
