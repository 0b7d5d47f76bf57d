/*
 * Shows a dialog for setting one of two alarms: the user picks a time and a sound, then saves,
 * clears or just closes. loadFragment reads the stored time and sound from IceCache under keys
 * held by the IceAlarmManager singleton. It seeds the time picker and the sound list from those
 * values. As the listeners fire, the current choices are kept in timeMillis and soundChoice. Save,
 * clear and close all stop any sound preview first; save then schedules the alarm unless that time
 * is taken, and clear removes it.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelia.android.widget.AlarmTimePicker;
import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.RadioButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AlarmSoundAdapter;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceAlarmManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Instant;

public class AlarmSettingDialogFragment extends BaseIceDialogFragment {
  public static final String TAG = "AlarmSettingDialogFragment";
  private ButtonPlus saveButton;
  private ButtonPlus cancelButton;
  private RadioButtonPlus hour12;
  private RadioButtonPlus hour24;
  private ListView sounds;
  /**
   * Position of the stored sound within ALARM_SOUNDS; it stays 0 when the stored id matches no
   * entry, so the first row is checked.
   */
  private int soundIndex = 0;
  /**
   * Raw resource id of the selected sound, not a list position; it is passed to previewAlarm and
   * setAlarm.
   */
  private int soundChoice;
  /**
   * Epoch milliseconds of the chosen alarm time; the picker listener rewrites it and the save
   * button reads it.
   */
  private long timeMillis;
  /**
   * The order must match the label order built in loadFragment, because a list position indexes
   * straight into this array.
   */
  private static final int[] ALARM_SOUNDS = new int[] {
      R.raw.ambient,
      R.raw.birds,
      R.raw.chill_out,
      R.raw.digital,
      R.raw.drums,
      R.raw.guitar,
      R.raw.ocean_waves,
      R.raw.piano,
      R.raw.red_alert,
      R.raw.trance
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, R.layout.alarm_setting_dialog_fragment_layout);

    // Makes the dialog window's own background transparent so only the inflated layout is drawn.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return this.view;
  }

  @Override
  protected void loadFragment() {
    TextView alarmLabel = view.findViewById(R.id.alarmsettings_alarmlabeltextview);

    // The heading follows the manager's current alarm number: 1 gives alarm1Label and any other
    // value gives alarm2Label.
    alarmLabel.setText(IceDescriptions.get("dashboard", IceAlarmManager.getInstance().alarmNumber == 1 ? "alarm1Label" : "alarm2Label"));
    hour12 = view.findViewById(R.id.alarmsettings_12hrbutton);
    hour12.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
    hour12.setTextColor(mTheme.buttonTextCheckedSelector(context));
    hour24 = view.findViewById(R.id.alarmsettings_24hrbutton);
    hour24.setBackground(mTheme.buttonBgRightCheckedSelector(context));
    hour24.setTextColor(mTheme.buttonTextCheckedSelector(context));
    saveButton = view.findViewById(R.id.alarmsettings_savebutton);
    saveButton.setBackground(mTheme.buttonBgPressedSelector(context));
    saveButton.setTextColor(mTheme.buttonTextPressedSelector(context));
    saveButton.setOnClickListener((View view) -> {
      IceAlarmManager.getInstance().stopPreview(context);

      // If an alarm already exists at this time, the dialog stays open and shows a message instead
      // of saving.
      if(!IceAlarmManager.getInstance().checkAlarmExists(context, timeMillis)) {
        IceAlarmManager.getInstance().setAlarm(context, soundChoice, timeMillis);

        getDialog().dismiss();
      } else {
        showMessageDialog(IceDescriptions.get("dashboard", "alarmDateUnavailableText"));
      }
    });
    cancelButton = view.findViewById(R.id.alarmsettings_cancelbutton);
    cancelButton.setBackground(mTheme.buttonRedBgPressedSelector(context));
    cancelButton.setOnClickListener((View view) -> {
      IceAlarmManager.getInstance().stopPreview(context);
      // Unlike close, this also clears the alarm through the manager before dismissing.
      IceAlarmManager.getInstance().clearAlarm(context);

      getDialog().dismiss();
    });

    ButtonPlus close = view.findViewById(R.id.alarmsettings_close);

    close.setOnClickListener((View v) -> {
      IceAlarmManager.getInstance().stopPreview(context);

      getDialog().dismiss();
    });

    AlarmTimePicker picker = view.findViewById(R.id.alarmsettings_timepicker);

    // A default of 0L means no time is stored yet; that case is handled below by proposing 08:00.
    timeMillis = IceCache.get(context, IceAlarmManager.getInstance().alarmTimeKey, 0L);
    // A first-time user gets the first sound in ALARM_SOUNDS.
    soundChoice = IceCache.get(context, IceAlarmManager.getInstance().alarmSoundKey, ALARM_SOUNDS[0]);

    IceLogger.d(TAG, "sound: " + Integer.toHexString(soundChoice));

    // Maps the stored resource id back to a list row so the saved sound appears checked.
    for(int i = 0; i < ALARM_SOUNDS.length; i++) {
      if(soundChoice == ALARM_SOUNDS[i]) {
        soundIndex = i;

        break;
      }
    }

    // The default is 08:00 today, or 08:00 tomorrow if that has already passed; for example,
    // opened at 09:15 it proposes 08:00 the next day.
    if(timeMillis == 0L) {
      DateTime time = IceCalendarManager.getTrimmedInstance().withHourOfDay(8).withMinuteOfHour(0).withSecondOfMinute(0);

      if (IceCalendarManager.getTrimmedInstance().isAfter(time)) {
        time = time.plusDays(1);
      }

      timeMillis = time.getMillis();

      picker.setTime(time);
    } else {
      // Converts the stored instant into a DateTime in the calendar manager's zone before handing
      // it to the picker.
      picker.setTime(Instant.ofEpochMilli(timeMillis).toDateTime(IceCalendarManager.getDateTimeZone()));
    }

    IceLogger.d(TAG, "time: " + timeMillis + ", " + new Date(timeMillis).toString());

    // Rebuilds the time from today's date with the picked hour and minute, with seconds and
    // milliseconds zeroed.
    picker.setOnAlarmPickerChangedListener((String hour, String minute, String ampm) -> {
      DateTime time = IceCalendarManager.getTrimmedInstance().withHourOfDay(Integer.parseInt(hour))
              .withMinuteOfHour(Integer.parseInt(minute)).withSecondOfMinute(0).withMillisOfSecond(0);

      // Convert 12-hour picker values to a 24-hour time
      if (!GlobalSettings.getInstance().is24Hour()) {
        // Converts 12-hour values: "12" AM becomes hour 0, "3" PM becomes 3 + 12 = 15, and "12" PM
        // stays 12. In 24-hour mode the hour is used as given.
        if (ampm.equalsIgnoreCase("AM")) {
          if (hour.equalsIgnoreCase("12"))
            time = time.withHourOfDay(0);
        } else {
          if (!hour.equalsIgnoreCase("12"))
            time = time.plusHours(12);
        }
      }

      // A time already passed today rolls to tomorrow, so the saved time is never before now; for
      // example, picking 07:00 at 09:15 gives 07:00 the next day.
      if (time.isBefore(IceCalendarManager.getTrimmedInstance()))
        time = time.plusDays(1);

      timeMillis = time.getMillis();

      IceLogger.d(TAG, "time changed to: " + IceCalendarManager.printDateTime(time));
    });

    // These labels must stay in the same order as ALARM_SOUNDS.
    List<String> songList = new ArrayList<>();
    songList.add(IceDescriptions.get("dashboard", "alarmAmbientLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmBirdsLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmChillLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmDigitalLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmDrumsLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmGuitarLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmOceanLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmPianoLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmRedAlertLabel"));
    songList.add(IceDescriptions.get("dashboard", "alarmTranceLabel"));

    sounds = view.findViewById(R.id.alarmsettings_soundchoicelistview);
    sounds.setAdapter(new AlarmSoundAdapter(context, songList));
    // Checks the row of the stored sound before any click listener is attached.
    sounds.setItemChecked(soundIndex, true);
    sounds.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> {
      sounds.setItemChecked(position, true);

      // Translates the clicked row into the resource id that will be saved.
      soundChoice = ALARM_SOUNDS[position];

      // Stopping first keeps only one preview sound playing at a time.
      IceAlarmManager.getInstance().stopPreview(context);
      IceAlarmManager.getInstance().previewAlarm(context, soundChoice);
    });
  }

  /**
   * Expects loadFragment to have run already, because these view fields are assigned there.
   */
  @Override
  protected void setIceDescriptions() {
    hour12.setText(IceDescriptions.get("dashboard", "alarm12HourLabel"));
    hour24.setText(IceDescriptions.get("dashboard", "alarm24HourLabel"));
    saveButton.setText(IceDescriptions.get("dashboard", "alarmConfirmationLabel"));
    cancelButton.setText(IceDescriptions.get("dashboard", "alarmClearLabel"));
  }
}
