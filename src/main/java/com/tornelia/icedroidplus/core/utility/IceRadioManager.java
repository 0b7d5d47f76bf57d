/*
 * Streams one radio station at a time through a single shared MediaPlayer, runs a sleep countdown
 * that stops playback, and reports each state change to registered listeners. startRadio resets or
 * recreates the player, points it at the station link and prepares it asynchronously. The prepared
 * callback sets initialized and starts playback, so the flag stays false while a stream loads,
 * after a failure and after closeRadio. playOrPauseRadio either pauses or rebuilds the stream
 * through startRadio, using the currentStation field that callers set. initiateSleepTimer replaces
 * any running countdown, notifies tick listeners each minute and calls closeRadio when the
 * countdown ends.
 */
package com.tornelia.icedroidplus.core.utility;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioCountry;
import com.tornelia.icedroidplus.core.domain.RadioGenre;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class to only start one instance of the app radio object
 */
public class IceRadioManager {

    public static final String TAG = "IceRadioManager";

    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    private boolean initialized = false;

    public static IceRadioManager instance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IceRadioManager getInstance()
    {
        if(instance==null)
        {
            instance = new IceRadioManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        // Checking initialized first means a player that is still preparing, or has failed or been
        // closed, is reported as not playing without being queried.
        return initialized && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isSleepTimerRunning() {
        return sleepTimerRunning;
    }

    public Long getMinsRemaining() {
        return minsRemaining;
    }

    public boolean isInitialized() {
        // True only between the prepared callback and the next startRadio or closeRadio, both of
        // which clear the flag.
        return initialized && mediaPlayer != null;
    }

    public interface OnRadioStartListener {
        void onStart(RadioStation radioStation);
    }

    public interface OnRadioPauseListener {
        void onPause();
    }

    public interface OnPlaybackFailedListener {
        void onPlaybackFailed(RadioStation radioStation);
    }

    public interface OnRadioLoadingListener {
        void loading(RadioStation radioStation);
    }

    public interface OnSleepListener {
        void onSleep();
    }

    public interface OnSleepTimerTick {
        void onSleepTimerTick(Long minsRemaining);
    }

    public Radio radio;
    public RadioGenre currentGenre;
    public RadioCountry currentCountry;
    public RadioStation currentStation;
    public int currentGenreSelection = 0;
    public int currentCountrySelection = 0;
    public int currentStationSelection = -1;
    /**
     * Counts 30-minute steps for the sleep timer, and 0 means off; onFinish resets it to 0 when
     * the countdown ends.
     */
    public int currentSleepTimerSelection = 0;
    public boolean filteringByGenre = true;

    private List<OnRadioStartListener> radioStartListeners = new ArrayList<>();
    private List<OnRadioPauseListener> radioPauseListeners = new ArrayList<>();
    private List<OnPlaybackFailedListener> playbackFailedListeners = new ArrayList<>();
    private List<OnRadioLoadingListener> radioLoadingListeners = new ArrayList<>();

    private List<OnSleepListener> sleepListeners = new ArrayList<>();
    private List<OnSleepTimerTick> sleepChangedListeners = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    public CountDownTimer sleepTimer;
    private boolean sleepTimerRunning = false;
    /**
     * Set on every tick. Cancelling or finishing the timer does not reset it, so it keeps its last
     * value while listeners are sent 0.
     */
    private Long minsRemaining = 0L;

    public synchronized boolean startRadio(final RadioStation radioStation) {

        // Loading listeners hear of the station before any player work, so they are called even
        // when the setup below fails.
        for (OnRadioLoadingListener oscl : radioLoadingListeners) {
            oscl.loading(radioStation);
        }

        // An initialized player is reused after stop and reset. If either call throws, clearing
        // the flag sends the player down the release-and-recreate path below.
        if (initialized) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Throwable tr) {
                initialized = false;
            }
        }
        // Also handles the first call, when there is no player yet, and a player left preparing or
        // failed by an earlier call, which is released instead of reused.
        if (!initialized) {
            if(mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
        }

        // Stays false until onPrepared fires, so isPlaying, isInitialized, closeRadio and
        // playOrPauseRadio treat the station as not ready while it loads.
        initialized = false;

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {

            String url = radioStation.link;

            mediaPlayer.setDataSource(url);
            // Runs asynchronously once prepareAsync finishes. The flag is set before start so that
            // start listeners already see an initialized player.
            mediaPlayer.setOnPreparedListener(mp -> {
                initialized = true;
                mediaPlayer.start();
                for (OnRadioStartListener oscl : radioStartListeners) {
                    oscl.onStart(radioStation);
                }
            });
            // Only notifies the listeners and leaves initialized unchanged. Returning false tells
            // MediaPlayer the error was not handled.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                for (OnPlaybackFailedListener oel : playbackFailedListeners) {
                    oel.onPlaybackFailed(radioStation);
                }
                return false;
            });
            mediaPlayer.prepareAsync();
            // True means preparation has begun, not that audio plays; the outcome arrives later
            // through the start or failed listeners.
            return true;

        } catch (Exception e) {
            IceLogger.e(TAG, "Failure", e);
        }
        // Reached only when the try block threw. The failed listeners are told at once, and
        // initialized stays false.
        for (OnPlaybackFailedListener oel : playbackFailedListeners) {
            oel.onPlaybackFailed(radioStation);
        }
        return false;
    }

    public synchronized boolean playOrPauseRadio() {
        IceLogger.d(TAG, "attempting to play or pause");
        if (mediaPlayer != null) {
            IceLogger.d(TAG, "mediaPlayer is instantiated");
            // A station that is loading, has failed or has been closed is rebuilt from scratch
            // rather than paused.
            if (!initialized && currentStation != null) {
                IceLogger.d(TAG, "restarting station: " + currentStation.name );
                return startRadio(currentStation);
            }

            if (mediaPlayer.isPlaying()) {
                IceLogger.d(TAG, "pausing station: " + currentStation.name) ;
                mediaPlayer.pause();
                for (OnRadioPauseListener oscl : radioPauseListeners) {
                    oscl.onPause();
                }
            } else {
                // Resuming goes through startRadio, so the stream reconnects instead of calling
                // start on the paused player.
                if (currentStation != null) {
                    IceLogger.d(TAG, "resuming station: " + currentStation.name) ;
                    return startRadio(currentStation);
                }
            }
            // Also returns true when nothing happened because currentStation is null.
            return true;
        }
        return false;
    }

    public synchronized boolean closeRadio() {
        // A player that is still preparing is left as it is, and false is returned. A released
        // player stays in the field, and startRadio replaces it because initialized is now false.
        if (initialized) {
            IceLogger.d(TAG, "releasing radio resources");
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            initialized = false;
            return true;
        }
        return false;
    }

    /**
     * Example: selection 2 gives 2 * 30 * 60000 = 3,600,000 ms (one hour), with a tick every
     * 60,000 ms. Selection 0 only cancels the countdown and reports 0 to tick listeners.
     */
    public void initiateSleepTimer(int timerSelection){
        currentSleepTimerSelection = timerSelection;
        if(timerSelection == 0) {
            if (sleepTimer != null) {
                sleepTimerRunning = false;
                sleepTimer.cancel();
            }
            for (OnSleepTimerTick oscl : sleepChangedListeners) {
                oscl.onSleepTimerTick(0L);
            }
            IceLogger.d(TAG, "disabling sleep timers.");
            return;
        }
        else if(sleepTimer!=null) {
            sleepTimerRunning = false;
            sleepTimer.cancel();
        }
        // Each selection step adds 30 minutes
        sleepTimer = new CountDownTimer(timerSelection * 30 * MILLIS_PER_MINUTE, MILLIS_PER_MINUTE) {

            @Override
            public void onTick(long millisUntilFinished) {
                sleepTimerRunning = true;

                if(sleepChangedListeners!=null)
                {
                    // toMinutes truncates, so 3,599,500 ms left is reported as 59.
                    Long minutesRemaining = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    minsRemaining = minutesRemaining;

                    for (OnSleepTimerTick oscl : sleepChangedListeners) {
                        oscl.onSleepTimerTick(minutesRemaining);
                    }
                }
            }

            @Override
            public void onFinish() {
                IceLogger.d(TAG, "timer triggered at " + (new Date()).toString());
                sleepTimerRunning = false;
                // Stops playback only if the player is initialized. Resetting the selection
                // afterwards makes the sleep setting read as off.
                closeRadio();
                currentSleepTimerSelection = 0;

                if(sleepListeners!=null) {
                    for (OnSleepListener oscl : sleepListeners) {
                        oscl.onSleep();
                    }
                }

                for (OnSleepTimerTick oscl : sleepChangedListeners) {
                    oscl.onSleepTimerTick(0L);
                }
            }

        }.start();
    }

    /**
     * Each listener list allows duplicates, so a listener added twice is notified twice, and each
     * remove call drops only its first occurrence.
     */
    public synchronized void setOnRadioStartListener(OnRadioStartListener oscl) {
        radioStartListeners.add(oscl);
    }

    public synchronized void removeOnRadioStartListener(OnRadioStartListener oscl) {
        radioStartListeners.remove(oscl);
    }

    public synchronized void setOnPlaybackFailedListener(OnPlaybackFailedListener oscl) {
        playbackFailedListeners.add(oscl);
    }

    public synchronized void removeOnPlaybackFailedListener(OnPlaybackFailedListener oscl) {
        playbackFailedListeners.remove(oscl);
    }

    public synchronized void setOnRadioPauseListener(OnRadioPauseListener oscl) {
        radioPauseListeners.add(oscl);
    }

    public synchronized void removeOnRadioPauseListener(OnRadioPauseListener oscl) {
        radioPauseListeners.remove(oscl);
    }

    public synchronized void setOnRadioLoadingListener(OnRadioLoadingListener oscl) {
        radioLoadingListeners.add(oscl);
    }

    public synchronized void removeOnRadioLoadingListener(OnRadioLoadingListener oscl) {
        radioLoadingListeners.remove(oscl);
    }

    public synchronized void setOnSleepListener(OnSleepListener oscl) {
        sleepListeners.add(oscl);
    }

    public synchronized void removeOnSleepListener(OnSleepListener oscl) {
        sleepListeners.remove(oscl);
    }

    public synchronized void setOnSleepTimerTickListener(OnSleepTimerTick oscl) {
        sleepChangedListeners.add(oscl);
    }

    public synchronized void removeOnSleepTimerTickListener(OnSleepTimerTick oscl) {
        sleepChangedListeners.remove(oscl);
    }
}
