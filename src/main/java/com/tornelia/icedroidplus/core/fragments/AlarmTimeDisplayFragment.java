/*
 * Runs a dashboard panel showing the clock, the date, and the on/off state and time of two alarms.
 * Each alarm icon sets the alarm number on IceAlarmManager and then opens
 * AlarmSettingDialogFragment. An alarm-set listener on the manager refreshes the display after the
 * dialog saves. updateAlarmDisplay reads status and time from IceCache and prints the times with
 * the format field, which updateTimeDisplay chooses from the 12- or 24-hour setting.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.DateViewPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceAlarmManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;

public class AlarmTimeDisplayFragment extends BaseIceFragment {
  public static final String TAG = "AlarmTimeDisplayFragment";
  private DateViewPlus timeDisplay;
  private DateViewPlus dateDisplay;
  /**
   * Chosen in updateTimeDisplay and used by updateAlarmDisplay to print alarm times; it stays null
   * until updateTimeDisplay has run with both clock views present.
   */
  private SimpleDateFormat format;
  private TextView alarmLabel1;
  private TextView alarmLabel2;
  private TextView alarmTimeLabel1;
  private TextView alarmTimeLabel2;
  private ImageView alarmImageButton1;
  private ImageView alarmImageButton2;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, R.layout.alarmtime_fragment_layout);

    return view;
  }

  @Override
  public void loadFragment() {
    timeDisplay = view.findViewById(R.id.timealarmlayout_timedisplay);
    dateDisplay = view.findViewById(R.id.timealarmlayout_datedisplay);
    alarmLabel1 = view.findViewById(R.id.timealarmlayout_alarm1labeltextview);
    alarmLabel2 = view.findViewById(R.id.timealarmlayout_alarm2labeltextview);
    alarmTimeLabel1 = view.findViewById(R.id.timealarmlayout_alarm1valuetextview);
    alarmTimeLabel2 = view.findViewById(R.id.timealarmlayout_alarm2valuetextview);
    alarmImageButton1 = view.findViewById(R.id.timealarmlayout_alarmicon1);
    alarmImageButton1.setBackground(mTheme.alarmIconSelector(context));
    // The number must be set before show, because the dialog reads it from the manager while
    // loading.
    alarmImageButton1.setOnClickListener((View view) -> {
      IceAlarmManager.getInstance().setAlarmNumber(1);

      AlarmSettingDialogFragment dialog = new AlarmSettingDialogFragment();

      dialog.show(getParentFragmentManager(), AlarmSettingDialogFragment.TAG);
    });
    alarmImageButton2 = view.findViewById(R.id.timealarmlayout_alarmicon2);
    alarmImageButton2.setBackground(mTheme.alarmIconSelector(context));
    alarmImageButton2.setOnClickListener((View view) -> {
      IceAlarmManager.getInstance().setAlarmNumber(2);

      // For alarm 2, any dialog already registered under the same tag is removed in the same
      // transaction, and the transaction is added to the back stack.
      FragmentTransaction ft = getParentFragmentManager().beginTransaction();
      Fragment prev = getParentFragmentManager().findFragmentByTag(AlarmSettingDialogFragment.TAG);
      if(prev!=null)
        ft.remove(prev);
      ft.addToBackStack(null);
      AlarmSettingDialogFragment dialog = new AlarmSettingDialogFragment();

      dialog.show(ft, AlarmSettingDialogFragment.TAG);
    });

    // The listener ignores which alarm was set and refreshes both rows.
    IceAlarmManager.getInstance().setOnAlarmSetListener((int alarmNumber) -> {
      updateAlarmDisplay();
    });

    // Runs here so that format is set before any alarm time is printed.
    updateTimeDisplay(GlobalSettings.getInstance().is24Hour());
  }

  @Override
  public void setIceDescriptions() {
    alarmLabel1.setText(IceDescriptions.get("dashboard", "alarm1Label"));
    alarmLabel2.setText(IceDescriptions.get("dashboard", "alarm2Label"));

    updateTimeDisplay(GlobalSettings.getInstance().is24Hour());
  }

  @Override
  public void onResume() {
    super.onResume();

    updateAlarmDisplay();
  }

  /**
   * Chooses the clock pattern; for 15:05, "H:mm" shows "15:05" and "h:mm a" shows "3:05 PM". Both
   * modes use the same date pattern, and the method does nothing until loadFragment has found both
   * clock views.
   */
  public void updateTimeDisplay(boolean type24) {
    if (timeDisplay != null && dateDisplay != null) {
      if (type24) {
        format = IceCalendarManager.getSimpleDateFormat("H:mm");
        timeDisplay.setDateString("H:mm");
        dateDisplay.setDateString("EEE, MMM dd yyyy");
      } else {
        format = IceCalendarManager.getSimpleDateFormat("h:mm a");
        timeDisplay.setDateString("h:mma");
        dateDisplay.setDateString("EEE, MMM dd yyyy");
      }
      timeDisplay.updateClock();
      dateDisplay.updateClock();

      updateAlarmDisplay();
    }
  }

  private void updateAlarmDisplay() {
    // Skips the update when the fragment has no activity, for example if the alarm listener fires
    // after the fragment was detached.
    if (getActivity() != null) {
      boolean alarm1 = IceCache.get(context, "AlarmStatus1", false);
      boolean alarm2 = IceCache.get(context, "AlarmStatus2", false);
      long time1 = IceCache.get(context, "AlarmMSTime1", 0L);
      long time2 = IceCache.get(context, "AlarmMSTime2", 0L);

      if(alarm1) {
        IceLogger.d(TAG, "Alarm 1 status is true");

        alarmImageButton1.setActivated(true);
      } else {
        alarmImageButton1.setActivated(false);
      }

      if(alarm2) {
        IceLogger.d(TAG, "Alarm 2 status is true");

        alarmImageButton2.setActivated(true);
      } else {
        alarmImageButton2.setActivated(false);
      }

      // A stored time of 0 shows the unset label whatever the status flag says.
      if (time1 == 0) {
        IceLogger.d(TAG, "Alarm1 is 0");

        alarmTimeLabel1.setText(IceDescriptions.get("dashboard", "alarmUnsetLabel"));
      } else {
        // withMillis keeps the zone of the trimmed instance and replaces only the instant before
        // formatting.
        alarmTimeLabel1.setText(IceCalendarManager.printDateTimeForDisplay(IceCalendarManager.getTrimmedInstance().withMillis(time1), format));
      }

      if (time2 == 0) {
        IceLogger.d(TAG, "Alarm2 is 0");

        alarmTimeLabel2.setText(IceDescriptions.get("dashboard", "alarmUnsetLabel"));
      } else {
        alarmTimeLabel2.setText(IceCalendarManager.printDateTimeForDisplay(IceCalendarManager.getTrimmedInstance().withMillis(time2), format));
      }
    }
  }

}
