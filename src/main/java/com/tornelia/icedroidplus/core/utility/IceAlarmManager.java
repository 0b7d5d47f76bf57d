/*
 * Schedules, cancels and previews two independent wake-up alarms. Each alarm is a slot with its
 * own PendingIntent request code and its own IceCache keys for time, on/off status and sound.
 * setAlarmNumber picks the slot that later calls to setAlarm, clearAlarm and checkAlarmExists work
 * on, so it must be called first. A fired alarm opens AlarmOnIceActivity, passing the slot number,
 * the sound resource id and the current time zone id. Previewing plays a sound resource on the
 * alarm stream at maximum volume with music muted. It stops after ten seconds, or when stopPreview
 * is called, and then the volumes saved before the preview are restored.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.tornelia.icedroidplus.core.activities.AlarmOnIceActivity;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IceAlarmManager {
    private AudioManager audio;
    /**
     * Volume levels saved before a preview; null means nothing is saved.
     */
    private Integer previousMusicVolume, previousAlarmVolume;
    private MediaPlayer mediaPlayer;
    /**
     * Preview duration in milliseconds: 10000 ms, that is 10 seconds.
     */
    private static long PREVIEW_LENGTH = 10000;

    /**
     * Lazily created by getInstance with no locking, so the slot chosen by setAlarmNumber is
     * shared by every caller.
     */
    private static IceAlarmManager instance;
    public static final String TAG = "IceAlarmManager";
    /**
     * PendingIntent request code of the selected slot; stays 0 until setAlarmNumber runs.
     */
    private int alarmIdentifier;
    public String alarmTimeKey, alarmSoundKey;
    private String alarmStatusKey;
    public int alarmNumber;
    private OnAlarmSetListener alarmSetListener;
    private int maxVolume;
    private Timer timer;

    public static IceAlarmManager getInstance() {
        if(instance == null) {
            instance = new IceAlarmManager();
        }

        return instance;
    }

    /**
     * msTime is an absolute wall-clock time in epoch milliseconds. Any earlier alarm in this slot
     * is replaced, not added to.
     */
    public void setAlarm(Context context, int soundId, long msTime) {
        IceLogger.d(TAG, "Setting alarm");

        Intent alarmIntent = new Intent(context, AlarmOnIceActivity.class);
        alarmIntent.putExtra("AlarmNumKey", alarmNumber);
        alarmIntent.putExtra("AlarmSoundKey", soundId);
        alarmIntent.putExtra("timeZone", IceCalendarManager.getTimeZone().getID());
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_NO_CREATE only looks up an existing PendingIntent. PendingIntent matching ignores
        // extras, so this finds the slot's earlier alarm even if it was set with a different
        // sound.
        PendingIntent pending = PendingIntent.getActivity(context, alarmIdentifier, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(pending != null) {
            IceLogger.d(TAG, "Pending intent exists");
            alarmManager.cancel(pending);
            pending.cancel();

            IceCache.remove(context, alarmTimeKey); //Make sure we clear any previous value
        } else IceLogger.d(TAG, "Pending intent didn't exist");

        IceLogger.d(TAG, "Storing time: " + msTime + ", " + new Date(msTime).toString());
        IceLogger.d(TAG, "Storing sound: " + Integer.toHexString(soundId));

        IceCache.put(context, alarmTimeKey, msTime);
        IceCache.put(context, alarmStatusKey, true);
        IceCache.put(context, alarmSoundKey, soundId);

        // FLAG_UPDATE_CURRENT creates the PendingIntent, or refreshes its extras with this call's
        // sound and slot.
        pending = PendingIntent.getActivity(context, alarmIdentifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 21, setAlarmClock registers it as a user-visible alarm clock, using the same
        // intent as the one to show. Older releases fall back to an RTC_WAKEUP alarm.
        if (Build.VERSION.SDK_INT >= 21) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(msTime, pending), pending);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, msTime, pending);
        }
        if(alarmSetListener != null) alarmSetListener.alarmSet(alarmNumber);
    }

    /**
     * Compares incoming with the time stored under the other slot's key: alarm 1 reads
     * AlarmMSTime2, and any other number reads AlarmMSTime1. It returns true only on an exact
     * millisecond match; an unset slot reads as 0.
     */
    public boolean checkAlarmExists(Context context, long incoming) {
        long stored = IceCache.get(context, alarmNumber == 1 ? "AlarmMSTime2" : "AlarmMSTime1", 0L);
        return (incoming == stored);
    }

    public void clearAlarm(Context context) {
        IceLogger.d(TAG, "Clearing alarm");

        // No extras are needed to find the alarm, since PendingIntent matching ignores them; the
        // request code and target activity are enough.
        Intent alarmIntent = new Intent(context, AlarmOnIceActivity.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pending = PendingIntent.getActivity(context, alarmIdentifier, alarmIntent, PendingIntent.FLAG_NO_CREATE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(pending != null) {
            IceLogger.d(TAG, "Pending intent exists");
            alarmManager.cancel(pending);
            pending.cancel();

            IceCache.remove(context, alarmTimeKey); //Make sure we clear any previous value
        } else IceLogger.d(TAG, "Pending intent didn't exist");

        // The status is stored as false rather than removed, while time and sound are deleted.
        IceCache.put(context, alarmStatusKey, false);
        IceCache.remove(context, alarmTimeKey);
        IceCache.remove(context, alarmSoundKey);

        // The listener is told about clears through the same alarmSet callback used for sets.
        if(alarmSetListener != null) alarmSetListener.alarmSet(alarmNumber);
    }

    public void setAlarmNumber(int alarmNumber) {
        this.alarmNumber = alarmNumber;
        // Only 1 selects the first slot; every other value, including 0, selects the second.
        if(alarmNumber == 1) {

            IceLogger.d(TAG, "Working on alarm 1");

            alarmIdentifier = -1149394566;
            alarmTimeKey = "AlarmMSTime1";
            alarmStatusKey = "AlarmStatus1";
            alarmSoundKey = "AlarmSound1";
        } else {
            IceLogger.d(TAG, "Working on alarm 2");

            alarmIdentifier = -1088086862;
            alarmTimeKey = "AlarmMSTime2";
            alarmStatusKey = "AlarmStatus2";
            alarmSoundKey = "AlarmSound2";
        }
    }

    public void setOnAlarmSetListener(OnAlarmSetListener listener) {
        alarmSetListener = listener;
    }

    /**
     * soundId must be a raw resource id in this app's package, since it is turned into an
     * android.resource URI.
     */
    public synchronized void previewAlarm(final Context context, int soundId) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //Store current levels, restored in stopPreview
        if(previousMusicVolume == null) previousMusicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(previousAlarmVolume == null) previousAlarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);

        // A new player replaces the field after the previous one is released.
        if(mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mediaPlayer.setLooping(false);
        // The listener reads the mediaPlayer field when it runs.
        mediaPlayer.setOnPreparedListener(player -> {
            //Play at full alarm volume with music muted

            maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            audio.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            mediaPlayer.start();
        });
        try {
            String path = "android.resource://" + context.getPackageName() +"/" + soundId;
            mediaPlayer.setDataSource(context, Uri.parse(path));
            // If prepare fails the error is only logged; the timer is still scheduled and will
            // restore the volumes.
            mediaPlayer.prepare();
        } catch(Exception e) {
            IceLogger.e(TAG, "Failure", e);
        }

        if(timer == null) {
            timer = new Timer();
        } else {
            // A cancelled Timer cannot schedule new tasks, so a fresh one is created. Cancelling
            // also drops a pending stop from an earlier preview.
            timer.cancel();
            timer = new Timer();
        }

        Date now = new Date();
        long timeInMS = now.getTime();
        Date eventTime = new Date(timeInMS + PREVIEW_LENGTH);
        // The task stops playback only if its own player is still current, so a task left over
        // from an older preview cannot end a newer one. It locks the same monitor as the
        // synchronized methods.
        final MediaPlayer scheduledPlayer = mediaPlayer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (IceAlarmManager.this) {
                    if(mediaPlayer == scheduledPlayer) stopPreview(context);
                }
            }
        }, eventTime);
    }

    public synchronized void stopPreview(Context context) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The player is set back to null so that a second call, or a later timer task, skips this
        // block.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The timer is cancelled but kept; previewAlarm replaces it on the next preview.
        if(timer != null) timer.cancel();

        if(previousMusicVolume != null) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolume, 0);
            // Clearing the saved levels lets the next preview capture fresh ones.
            previousMusicVolume = null;
        }

        if(previousAlarmVolume != null) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, previousAlarmVolume, 0);
            previousAlarmVolume = null;
        }
    }

    /**
     * Notified after setAlarm and after clearAlarm, with the slot number in both cases.
     */
    public interface OnAlarmSetListener {
        void alarmSet(int alarmNumber);
    }
}
