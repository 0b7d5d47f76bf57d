/*
 * A dashboard panel that controls radio playback through the shared IceRadioManager singleton. It
 * shows the current station and its genre or country filter, a play/stop button with a loading
 * spinner, a music-stream volume bar and a sleep-timer countdown. Manager callbacks are held as
 * listener fields, registered in onCreateView and removed in onDestroyView, and each one switches
 * to the UI thread before touching views. The listeners, setIceDescriptions and the receiver all
 * read view fields that stay null until loadFragment assigns them. Tapping play with no station
 * opens a station dialog, which is then filled from a feed fetched on a background executor.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;

import java.util.concurrent.Executor;

public class RadioFragment extends BaseIceFragment {
    public static final String TAG = "RadioFragment";
    private SeekBar volume;
    private AudioManager audioManager;
    private TextView sleepTimerLabel, sleepTimerRemainingMinutesLabel, sleepTimerMinutesLabel;
    /**
     * Text shown in place of the minute count while the sleep timer is off. It stays empty until
     * setIceDescriptions fills it, so an earlier update shows a blank count.
     */
    private String sleepTimerOffLabel = "";
    private ProgressBar playProgress;
    private TextView filterName, stationName, volumeLabel;
    private Button play;
    /**
     * Resyncs the seek bar with the real music-stream volume on each volume broadcast. It is
     * active only between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };
    /**
     * The started station may differ from the one on screen, so the labels are refreshed as well
     * as the button state.
     */
    private IceRadioManager.OnRadioStartListener radioStartListener = new IceRadioManager.OnRadioStartListener() {

        @Override
        public void onStart(RadioStation station) {
            safeRunOnUiThread(() -> {
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioStopButtonSelector(context));
                onStationChange();
            });
        }
    };
    /**
     * Only the icon changes here; the spinner and the enabled state are left as they are.
     */
    private IceRadioManager.OnRadioPauseListener radioPauseListener = new IceRadioManager.OnRadioPauseListener() {
        @Override
        public void onPause() {
            safeRunOnUiThread(() ->
                    play.setBackground(mTheme.radioPlayButtonSelector(context)));
        }
    };
    /**
     * Puts the button back into a playable state that the loading listener had disabled, then
     * names the failed station in a toast.
     */
    private IceRadioManager.OnPlaybackFailedListener playbackFailedListener = new IceRadioManager.OnPlaybackFailedListener() {
        @Override
        public void onPlaybackFailed(RadioStation station) {
            safeRunOnUiThread(() -> {
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioPlayButtonSelector(context));
                Toast.makeText(getActivity(), getString(R.string.radio_station_unavailable, station.name), Toast.LENGTH_LONG).show();
            });
        }
    };
    /**
     * Play is disabled while a station loads, so taps cannot toggle playback mid-load. The start
     * or failure listener enables it again.
     */
    private IceRadioManager.OnRadioLoadingListener radioLoadingListener = new IceRadioManager.OnRadioLoadingListener() {
        @Override
        public void loading(RadioStation station) {
            safeRunOnUiThread(() -> {
                playProgress.setVisibility(View.VISIBLE);
                play.setEnabled(false);
                onStationChange();
            });
        }
    };
    /**
     * Only the button icon is reset here; the countdown text is updated separately by the tick
     * listener.
     */
    private IceRadioManager.OnSleepListener sleepListener = new IceRadioManager.OnSleepListener() {
        @Override
        public void onSleep() {
            safeRunOnUiThread(() ->
            {
                play.setBackground(mTheme.radioPlayButtonSelector(context));
            });
        }
    };
    /**
     * Passes each remaining-minute value straight to updateSleepTimerLabel on the UI thread.
     */
    private IceRadioManager.OnSleepTimerTick sleepChangedListener = (remainingMinutes) -> {
        safeRunOnUiThread(() ->
                updateSleepTimerLabel(remainingMinutes));
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // the same stream the seek bar controls.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.radio_fragment_layout);
        // The same listener instances are passed to the remove calls in onDestroyView, which is
        // why they live in fields instead of being created inline.
        IceRadioManager.getInstance().setOnRadioStartListener(radioStartListener);
        IceRadioManager.getInstance().setOnRadioPauseListener(radioPauseListener);
        IceRadioManager.getInstance().setOnPlaybackFailedListener(playbackFailedListener);
        IceRadioManager.getInstance().setOnRadioLoadingListener(radioLoadingListener);
        IceRadioManager.getInstance().setOnSleepListener(sleepListener);
        IceRadioManager.getInstance().setOnSleepTimerTickListener(sleepChangedListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IceRadioManager.getInstance().removeOnRadioStartListener(radioStartListener);
        IceRadioManager.getInstance().removeOnRadioPauseListener(radioPauseListener);
        IceRadioManager.getInstance().removeOnPlaybackFailedListener(playbackFailedListener);
        IceRadioManager.getInstance().removeOnRadioLoadingListener(radioLoadingListener);
        IceRadioManager.getInstance().removeOnSleepListener(sleepListener);
        IceRadioManager.getInstance().removeOnSleepTimerTickListener(sleepChangedListener);
    }

    /**
     * Binds and themes every view and wires the controls, then applies any pending play toggle
     * stored in the cache.
     */
    @Override
    public void loadFragment() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        volume = view.findViewById(R.id.radiofragment_volume);
        volume.setProgressDrawable(mTheme.seekBarSolidBgStyle(context));
        // The bar's range matches the stream's volume steps, so progress maps one-to-one to a
        // volume index. For example, a maximum of 15 gives bar positions 0 to 15.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags write to the stream, so the receiver's and the dialog's
                // setProgress calls do not write back. Flag 0 suppresses the system volume UI.
                if (b) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button volumeUp = view.findViewById(R.id.radiofragment_volumeup);
        volumeUp.setBackground(mTheme.radioVolumeUpIconDashboard(context));
        volumeUp.setOnClickListener((view) ->
        {
            // This moves the volume one step; the bar catches up through the volume broadcast
            // rather than being set here.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        });

        Button volumeDown = view.findViewById(R.id.radiofragment_volumedown);
        volumeDown.setBackground(mTheme.radioVolumeDownIconDashboard(context));
        volumeDown.setOnClickListener((view) ->
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        });

        volumeLabel = view.findViewById(R.id.radiofragment_volumelabel);

        play = view.findViewById(R.id.radiofragment_play);
        play.setBackground(mTheme.radioPlayButtonSelector(context));

        play.setOnClickListener((view) ->
        {
            // With no station, playOrPauseRadio is not called at all. The dialog also opens when
            // playOrPauseRadio returns false.
            if (IceRadioManager.getInstance().currentStation == null || !IceRadioManager.getInstance().playOrPauseRadio()) {
                launchStations();
            }
        });

        playProgress = view.findViewById(R.id.radiofragment_playprogress);

        filterName = view.findViewById(R.id.radiofragment_genre);

        stationName = view.findViewById(R.id.radiofragment_stationname);

        stationName.setOnClickListener((view) ->
        {
            launchStations();
        });

        // This must come after filterName and stationName are assigned, because onStationChange
        // writes to both.
        onStationChange();

        sleepTimerLabel = view.findViewById(R.id.radiofragment_timerlabel);
        sleepTimerRemainingMinutesLabel = view.findViewById(R.id.radiofragment_timerremainingminutes);
        sleepTimerMinutesLabel = view.findViewById(R.id.radiofragment_timerminuteslabel);
        LinearLayout timerLabelLayout = view.findViewById(R.id.radiofragment_timerlabellayout);

        timerLabelLayout.setOnClickListener((view) -> {
            launchStations();
        });

        // The fragment can be built while the radio is already playing, so the initial icon
        // follows the manager's current state.
        if (!IceRadioManager.getInstance().isPlaying()) {
            play.setBackground(mTheme.radioPlayButtonSelector(context));
        } else {
            play.setBackground(mTheme.radioStopButtonSelector(context));
        }

        // Toggle playback once when the cached radio status flag is set, then clear it
        if (IceCache.get(getActivity(), "radio_status", false)) {
            IceRadioManager.getInstance().playOrPauseRadio();
            IceCache.put(getActivity(), "radio_status", false);
        }

    }

    /**
     * When a station is set, it reads currentGenre if filteringByGenre is true and currentCountry
     * otherwise. Whichever one matches the flag must therefore be non-null.
     */
    private void onStationChange() {
        if (IceRadioManager.getInstance().currentStation != null) {
            if (IceRadioManager.getInstance().filteringByGenre) {
                filterName.setText(IceRadioManager.getInstance().currentGenre.genre);
                filterName.setVisibility(View.VISIBLE);
            } else {
                filterName.setText(IceRadioManager.getInstance().currentCountry.country);
                filterName.setVisibility(View.VISIBLE);
            }
            stationName.setText(IceRadioManager.getInstance().currentStation.name);
        } else {
            filterName.setVisibility(View.GONE);
            stationName.setText(IceDescriptions.get("dashboard", "radioUnsetStationLabel"));
        }
    }

    /**
     * The placeholder station and filter texts set here are overwritten by the onStationChange
     * call at the end whenever a station exists. sleepTimerOffLabel is assigned before
     * updateSleepTimerLabel runs, so the off state gets its text.
     */
    @Override
    protected void setIceDescriptions() {
        volumeLabel.setText(IceDescriptions.get("dashboard", "radioVolumeLabel"));
        filterName.setText(IceDescriptions.get("dashboard", "radioUnsetFilterLabel"));
        stationName.setText(IceDescriptions.get("dashboard", "radioUnsetStationLabel"));
        sleepTimerLabel.setText(IceDescriptions.get("dashboard", "radioSleepTimerLabel") + " :");
        sleepTimerMinutesLabel.setText(IceDescriptions.get("dashboard", "dashboardMinutesLabel"));
        sleepTimerOffLabel = IceDescriptions.get("dashboard", "radioSleepTimerOffLabel");
        updateSleepTimerLabel(IceRadioManager.getInstance().getMinsRemaining());
        onStationChange();
    }

    /**
     * The count appears only when the timer is running and more than zero minutes remain. For
     * example, a running timer reporting 0 shows the off label and hides the minutes suffix.
     */
    private void updateSleepTimerLabel(Long remainingMinutes) {
        if (IceRadioManager.getInstance().isSleepTimerRunning() && remainingMinutes > 0) {
            sleepTimerRemainingMinutesLabel.setText(String.valueOf(remainingMinutes));
            sleepTimerMinutesLabel.setVisibility(View.VISIBLE);
        } else {
            sleepTimerMinutesLabel.setVisibility(View.GONE);
            sleepTimerRemainingMinutesLabel.setText(sleepTimerOffLabel);
        }
    }

    /**
     * Shows the station dialog at once and loads its data afterwards. Dismissing the dialog
     * resyncs the volume bar, since the volume may have changed while it was open.
     */
    private void launchStations() {
        RadioStationDialogFragment radio = new RadioStationDialogFragment();
        radio.setOnRadioStationDialogFragmentDismissListener(() -> {
            if (volume != null)
                volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        });
        radio.show(getParentFragmentManager(), RadioStationDialogFragment.class.getSimpleName());
        // The feed request runs on the shared thread pool so the network call stays off the main
        // thread.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> {
            ServiceResponse response = Utility.get(GlobalSettings.getInstance().feedsUrl + "radio/radio.json");
            // A failed response is ignored, and the dialog keeps whatever content it already has.
            if (response.success()) {
                Radio newRadio = Radio.parseJson(response.mResponse);
                safeRunOnUiThread(() -> {
                    // The dialog is looked up by the same tag it was shown with. If it was
                    // dismissed before the response arrived, the lookup returns null and the
                    // parsed radio data is dropped.
                    RadioStationDialogFragment radioStationDialogFragment = (RadioStationDialogFragment) getParentFragmentManager().findFragmentByTag(RadioStationDialogFragment.class.getSimpleName());
                    if (radioStationDialogFragment != null) {
                        radioStationDialogFragment.setRadio(newRadio);
                    }
                });
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, for example after a
        // failed registration in onResume. That error is only logged.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver unregistration", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Listens for volume-change broadcasts so the bar follows the volume keys and changes
            // made outside this screen.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver registration", e);
        }
    }

}
