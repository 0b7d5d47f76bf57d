/*
 * Shows snooze and stop buttons over the lock screen and loops the alarm's sound on the alarm
 * stream until one of them is pressed. Each button first tells IceAlarmManager which alarm it acts
 * on, using the number from the intent, then reschedules or clears that alarm and closes the
 * screen. onDestroy releases the player.
 */
package com.tornelia.icedroidplus.core.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.constants.IDNodes;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceAlarmManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * The ringing alarm that IceAlarmManager schedules: it plays the alarm's sound until the guest
 * stops it, or snoozes it for SNOOZE_MS.
 */
public class AlarmOnIceActivity extends AppCompatActivity {
    public static final String TAG = "AlarmOnIceActivity";
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long SNOOZE_MS = 10 * 60 * 1000;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These let the activity show over the keyguard and wake the screen when the alarm fires.
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        // Defaults to alarm 1 and sound 0 when the extras are missing.
        final int alarmNumber = getIntent().getIntExtra("AlarmNumKey", 1);
        final int soundId = getIntent().getIntExtra("AlarmSoundKey", 0);
        IceThemeUtils theme = new IceThemeUtils();

        Button snooze = new Button(this);
        snooze.setText(IceDescriptions.get(IDNodes.ID_DASHBOARD_GROUP, IDNodes.ID_DASHBOARD_ALARM_SNOOZE));
        snooze.setBackground(theme.buttonSnoozeBgPressedSelector(this));
        snooze.setOnClickListener(v -> {
            // setAlarm is given no alarm number, so the number is set on the manager first.
            // Snoozing reschedules the same sound SNOOZE_MS from now.
            IceAlarmManager.getInstance().setAlarmNumber(alarmNumber);
            IceAlarmManager.getInstance().setAlarm(this, soundId, System.currentTimeMillis() + SNOOZE_MS);
            finish();
        });

        Button stop = new Button(this);
        stop.setText(IceDescriptions.get(IDNodes.ID_DASHBOARD_GROUP, IDNodes.ID_DASHBOARD_ALARM_STOP));
        stop.setBackground(theme.buttonStopBgPressedSelector(this));
        stop.setOnClickListener(v -> {
            // As with snooze, the number picks which alarm clearAlarm acts on.
            IceAlarmManager.getInstance().setAlarmNumber(alarmNumber);
            IceAlarmManager.getInstance().clearAlarm(this);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(snooze);
        layout.addView(stop);
        setContentView(layout);

        mediaPlayer = new MediaPlayer();
        // The alarm stream makes the sound follow the alarm volume rather than the media volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mediaPlayer.setLooping(true);
        try {
            // soundId is used as a raw resource id and played through an android.resource URI
            // built from the package name.
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + soundId));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A sound that cannot be loaded is only logged; the buttons still work, without sound.
            IceLogger.e(TAG, "Failure", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's native resources and stops the sound, however the screen
        // closes.
        mediaPlayer.release();
        super.onDestroy();
    }
}
