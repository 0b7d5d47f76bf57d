/*
 * Shows a dialog for browsing radio stations by genre or by country, starting or pausing playback,
 * setting the music volume and choosing a sleep timer. The filter mode, the chosen genre, country
 * and station, and their list indices live in the IceRadioManager singleton, so a recreated dialog
 * can restore them. loadFragment finds the views and rebuilds the lists from the manager's radio
 * if one is already there; setRadio fills them when data arrives later. Playback events come back
 * through listeners that are registered in onCreateView and removed in onDestroyView, and each
 * posts its view changes to the UI thread. A broadcast receiver active between onResume and
 * onPause keeps the volume bar in step with the system volume.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.RadioCountryAdapter;
import com.tornelia.icedroidplus.core.adapters.RadioGenreAdapter;
import com.tornelia.icedroidplus.core.adapters.RadioStationAdapter;
import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioCountry;
import com.tornelia.icedroidplus.core.domain.RadioGenre;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;

public class RadioStationDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "RadioStationDialogFragment";

    /**
     * Catalogue of genres and countries with their stations; setRadio also mirrors it into the
     * manager, and loadFragment reads it back from there.
     */
    private Radio radio;

    private ListView filters, stations;
    private ProgressBar stationsProgress, playProgress;
    private Button play;
    private TextView filterName, stationName, sleepTimerLabel, title, volumeLabel;
    private RadioButton genreFilter, locationFilter, sleepTimerOff;
    private SeekBar volume;

    /**
     * Filter rows the user last tapped, kept locally; they are copied into the manager's saved
     * selection only when a station is picked, so browsing filters alone leaves the saved
     * selection unchanged.
     */
    private int localCountrySelection;
    private int localGenreSelection;
    private OnRadioStationDialogFragmentDismissListener radioStationDialogFragmentDismissListener;

    /**
     * Stores the data here and in the manager, then dismisses when there is neither a genre nor a
     * country. Otherwise it rebuilds the lists only if the views exist; before that, loadFragment
     * picks the data up from the manager.
     */
    public void setRadio(Radio radio) {
        this.radio = radio;
        IceRadioManager.getInstance().radio = radio;
        if (radio.genres.isEmpty() && radio.countries.isEmpty()) {
            dismissAllowingStateLoss();
        } else {
            if (stations != null) {
                //Switch the filter when the current one has no entries
                if (IceRadioManager.getInstance().filteringByGenre && radio.genres.isEmpty()) {
                    IceRadioManager.getInstance().filteringByGenre = false;
                }
                // Runs after the genre check, so empty genres fall back to countries; both being
                // empty was handled above, so the mode chosen here always has entries.
                if (!IceRadioManager.getInstance().filteringByGenre && radio.countries.isEmpty()) {
                    IceRadioManager.getInstance().filteringByGenre = true;
                }
                if (IceRadioManager.getInstance().filteringByGenre) {
                    localGenreSelection = IceRadioManager.getInstance().currentGenreSelection;
                    // A saved index past the end falls back to the first entry, e.g. saved index 5
                    // with 3 genres gives 0, so the get below stays in range.
                    if (localGenreSelection >= radio.genres.size())
                        localGenreSelection = 0;
                    IceRadioManager.getInstance().currentGenre = radio.genres.get(localGenreSelection);
                    filters.setAdapter(new RadioGenreAdapter(getActivity(), radio.genres));
                    filters.setItemChecked(localGenreSelection, true);
                    stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
                } else {
                    localCountrySelection = IceRadioManager.getInstance().currentCountrySelection;
                    if (localCountrySelection >= radio.countries.size())
                        localCountrySelection = 0;
                    IceRadioManager.getInstance().currentCountry = radio.countries.get(localCountrySelection);
                    filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                    filters.setItemChecked(localCountrySelection, true);
                    stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
                }
                // Restores the checked station row and scrolls it into view.
                stations.setItemChecked(IceRadioManager.getInstance().currentStationSelection, true);
                stations.smoothScrollToPosition(IceRadioManager.getInstance().currentStationSelection);
                // loadFragment shows the spinner and disables both filter toggles until data
                // exists; they are released here once the lists are filled.
                if (stationsProgress != null) {
                    stationsProgress.setVisibility(View.GONE);
                    genreFilter.setEnabled(true);
                    locationFilter.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("dashboard", "radioLabel"));
        volumeLabel.setText(IceDescriptions.get("dashboard", "radioVolumeLabel"));
        genreFilter.setText(IceDescriptions.get("dashboard", "radioGenreLabel"));
        locationFilter.setText(IceDescriptions.get("dashboard", "radioLocationLabel"));
        filterName.setText(IceDescriptions.get("dashboard", "radioUnsetFilterLabel"));
        stationName.setText(IceDescriptions.get("dashboard", "radioUnsetStationLabel"));
        sleepTimerLabel.setText(IceDescriptions.get("dashboard", "radioSleepTimerLabel"));
        sleepTimerOff.setText(IceDescriptions.get("dashboard", "radioSleepTimerOffLabel"));
        onStationChange();
    }

    /**
     * With a current station, shows the genre name or the country name (by filter mode) and the
     * station name; with none, hides the filter label and shows the unset-station text.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.radio_station_fragment_layout);
        // Transparent window background, so only the layout's own background shows around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Each listener touches this dialog's views, so each one is removed again in
        // onDestroyView.
        IceRadioManager.getInstance().setOnRadioStartListener(radioStartListener);
        IceRadioManager.getInstance().setOnRadioPauseListener(radioPauseListener);
        IceRadioManager.getInstance().setOnPlaybackFailedListener(playbackFailedListener);
        IceRadioManager.getInstance().setOnRadioLoadingListener(radioLoadingListener);
        IceRadioManager.getInstance().setOnSleepListener(sleepListener);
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
    }

    //Modify PlayButton Color for Playing/Not Playing
    private IceRadioManager.OnRadioStartListener radioStartListener = new IceRadioManager.OnRadioStartListener() {
        @Override
        public void onStart(RadioStation station) {
            // Callbacks can arrive off the main thread, for example from playOrPauseRadio running
            // on the thread pool, so view changes are posted to the UI thread.
            getActivity().runOnUiThread(() -> {

                // Loading has finished: hides the spinner, re-enables the play button that the
                // loading listener disabled, and switches it to the stop look.
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioStopButtonSelector(context));

                onStationChange();
            });
        }
    };

    //Modify PlayButton Color for Playing/Not Playing
    private IceRadioManager.OnRadioPauseListener radioPauseListener = new IceRadioManager.OnRadioPauseListener() {
        @Override
        public void onPause() {
            getActivity().runOnUiThread(() ->
                    play.setBackground(mTheme.radioPlayButtonSelector(context))
            );
        }
    };

    //Hide ProgressBar on Error
    private IceRadioManager.OnPlaybackFailedListener playbackFailedListener = new IceRadioManager.OnPlaybackFailedListener() {
        @Override
        public void onPlaybackFailed(RadioStation station) {
            getActivity().runOnUiThread(() -> {

                // On failure the button goes back to the play look and is usable again, matching
                // the state before loading began.
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioPlayButtonSelector(context));

            });
        }
    };

    //Show ProgressBar on Loading
    private IceRadioManager.OnRadioLoadingListener radioLoadingListener = new IceRadioManager.OnRadioLoadingListener() {
        @Override
        public void loading(RadioStation station) {
            getActivity().runOnUiThread(() -> {

                // Disables play while a station loads, so it cannot be tapped again until onStart
                // or onPlaybackFailed re-enables it.
                playProgress.setVisibility(View.VISIBLE);
                play.setEnabled(false);

                onStationChange();
            });
        }
    };

    //Modify PlayButton Color for Playing/Not Playing
    private IceRadioManager.OnSleepListener sleepListener = new IceRadioManager.OnSleepListener() {
        @Override
        public void onSleep() {
            // When the sleep timer fires, the button returns to the play look.
            getActivity().runOnUiThread(() ->
                    play.setBackground(mTheme.radioPlayButtonSelector(context))
            );
        }
    };

    @Override
    protected void loadFragment() {
        // Finds the views and wires their handlers. The order matters: filters, stations and
        // stationsProgress must be found before the restore block further down, and filterName and
        // stationName before onStationChange.
        title = view.findViewById(R.id.radiostationfragment_title);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        //Volume Bar
        volume = view.findViewById(R.id.radiostationfragment_volume);
        volume.setProgressDrawable(mTheme.seekBarSolidBgStyle(context));
        // The bar's range equals the stream's maximum index, so a progress value maps directly to
        // a volume step.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the volume; programmatic updates from setProgress, such as
                // those from the broadcast receiver, would otherwise feed back into the stream.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        Button volumeUp = view.findViewById(R.id.radiostationfragment_volumeup);
        // Raises or lowers by one step with flags 0, so no system volume panel appears; the bar
        // follows through the volume broadcast receiver.
        volumeUp.setOnClickListener(v ->
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0)
        );
        Button volumeDown = view.findViewById(R.id.radiostationfragment_volumedown);
        volumeDown.setOnClickListener(v ->
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
        );
        volumeLabel = view.findViewById(R.id.radiostationfragment_volumelabel);

        genreFilter = view.findViewById(R.id.radiostationfragment_genrefilter);
        genreFilter.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
        genreFilter.setTextColor(mTheme.buttonTextCheckedSelector(context));
        genreFilter.setEnabled(false);
        locationFilter = view.findViewById(R.id.radiostationfragment_locationfilter);
        locationFilter.setBackground(mTheme.buttonBgRightCheckedSelector(context));
        locationFilter.setTextColor(mTheme.buttonTextCheckedSelector(context));
        locationFilter.setEnabled(false);
        // The saved mode is checked before the change listeners are attached below, so restoring
        // it does not trigger a list rebuild.
        if (IceRadioManager.getInstance().filteringByGenre) {
            genreFilter.setChecked(true);
        } else {
            locationFilter.setChecked(true);
        }
        genreFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching to the genre filter is ignored when there are no genres. A saved genre
            // index beyond the list falls back to the first entry.
            if (isChecked && (radio != null && radio.genres != null && radio.genres.size() > 0)) {
                IceRadioManager.getInstance().filteringByGenre = true;
                localGenreSelection = IceRadioManager.getInstance().currentGenreSelection;
                if (localGenreSelection >= radio.genres.size())
                    localGenreSelection = 0;
                IceRadioManager.getInstance().currentGenre = radio.genres.get(localGenreSelection);
                filters.setAdapter(new RadioGenreAdapter(getActivity(), radio.genres));
                filters.setItemChecked(localGenreSelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
            }
        });
        locationFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same steps as the genre toggle, for countries; it is ignored when the catalogue has
            // no country.
            if (isChecked && (radio != null && radio.countries != null && radio.countries.size() > 0)) {
                IceRadioManager.getInstance().filteringByGenre = false;
                localCountrySelection = IceRadioManager.getInstance().currentCountrySelection;
                if (localCountrySelection >= radio.countries.size())
                    localCountrySelection = 0;
                IceRadioManager.getInstance().currentCountry = radio.countries.get(localCountrySelection);
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                filters.setItemChecked(localCountrySelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
            }
        });

        Button close = view.findViewById(R.id.radiostationfragment_close);
        // The dismiss listener is told before the dialog closes; dismissals from setRadio do not
        // call it.
        close.setOnClickListener(v -> {
            if (radioStationDialogFragmentDismissListener != null) {
                radioStationDialogFragmentDismissListener.ondismissAllowingStateLoss();
            }
            dismissAllowingStateLoss();
        });

        filters = view.findViewById(R.id.radiostationfragment_filters);
        // A tap only swaps the station list and records the local index; the manager's current
        // genre or country and the saved indices are not changed here. The cast relies on the
        // adapter type matching the current filter mode.
        filters.setOnItemClickListener((parent, view, position, id) -> {

            filters.setItemChecked(position, true);
            if (IceRadioManager.getInstance().filteringByGenre) {
                RadioGenre genre = (RadioGenre) parent.getItemAtPosition(position);
                localGenreSelection = position;
                stations.setAdapter(new RadioStationAdapter(getActivity(), genre.stations));
            } else {
                RadioCountry country = (RadioCountry) parent.getItemAtPosition(position);
                localCountrySelection = position;
                stations.setAdapter(new RadioStationAdapter(getActivity(), country.stations));
            }
        });

        stations = view.findViewById(R.id.radiostationfragment_stations);
        stations.setOnItemClickListener((parent, view, position, id) -> {

            // Picking a station commits the whole selection to the manager, the station, its genre
            // and country, and the three indices, then starts playback; a false result shows a
            // toast naming the station.
            RadioStation station = (RadioStation) parent.getItemAtPosition(position);
            stations.setItemChecked(position, true);
            IceRadioManager.getInstance().currentStation = station;
            // The current genre and country come from the station itself, not from the tapped
            // filter row.
            IceRadioManager.getInstance().currentGenre = station.genre;
            IceRadioManager.getInstance().currentCountry = station.country;
            IceRadioManager.getInstance().currentStationSelection = position;
            IceRadioManager.getInstance().currentGenreSelection = localGenreSelection;
            IceRadioManager.getInstance().currentCountrySelection = localCountrySelection;
            boolean success = IceRadioManager.getInstance().startRadio(station);
            if (!success) {
                Toast.makeText(getActivity(), getString(R.string.radio_station_unavailable, station.name), Toast.LENGTH_LONG).show();
            }
        });

        stationsProgress = view.findViewById(R.id.radiostationfragment_stationsprogress);

        // Rebuilds the lists from the manager when a catalogue was already loaded, using the saved
        // indices and the current genre or country.
        if (IceRadioManager.getInstance().radio != null) {
            radio = IceRadioManager.getInstance().radio;
            if (IceRadioManager.getInstance().filteringByGenre) {
                filters.setAdapter(new RadioGenreAdapter(getActivity(), radio.genres));
                filters.setItemChecked(IceRadioManager.getInstance().currentGenreSelection, true);
                filters.smoothScrollToPosition(IceRadioManager.getInstance().currentGenreSelection);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
            } else {
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                filters.setItemChecked(IceRadioManager.getInstance().currentCountrySelection, true);
                filters.smoothScrollToPosition(IceRadioManager.getInstance().currentCountrySelection);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
            }
            stations.setItemChecked(IceRadioManager.getInstance().currentStationSelection, true);
            stations.smoothScrollToPosition(IceRadioManager.getInstance().currentStationSelection);
            stationsProgress.setVisibility(View.GONE);
        }

        play = view.findViewById(R.id.radiostationfragment_play);
        play.setBackground(mTheme.radioPlayButtonSelector(context));
        // Notifies ActivityAccess, then runs playOrPauseRadio on the thread pool so it stays off
        // the UI thread; button changes arrive through the listeners above.
        play.setOnClickListener(v -> {

            ActivityAccess.getInstance().onPlayRadio();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
                    IceRadioManager.getInstance().playOrPauseRadio()
            );
        });

        playProgress = view.findViewById(R.id.radiostationfragment_playprogress);
        filterName = view.findViewById(R.id.radiostationfragment_filter);
        stationName = view.findViewById(R.id.radiostationfragment_stationname);
        // Runs only after filterName and stationName are found, since it writes to both.
        onStationChange();


        sleepTimerLabel = view.findViewById(R.id.radiostationfragment_timerlabel);
        sleepTimerOff = view.findViewById(R.id.radiostationfragment_timeroff);
        sleepTimerOff.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
        sleepTimerOff.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // Each timer button holds its value as a string tag and starts checked when that tag
        // equals the manager's current selection, e.g. a selection of 60 checks the button whose
        // tag is "60".
        sleepTimerOff.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(sleepTimerOff.getTag()));
        sleepTimerOff.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Unlike the timed buttons, the off button calls initiateSleepTimer with its parsed
            // tag only when the manager already has a sleep timer.
            if (isChecked && IceRadioManager.getInstance().sleepTimer != null) {
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
            }
        });

        RadioButton timer30 = view.findViewById(R.id.radiostationfragment_timer30);
        timer30.setBackground(mTheme.buttonBgStraightCheckedSelector(context));
        timer30.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // Button labels are numbers formatted by IceNumberManager, separate from the tag values
        // passed to initiateSleepTimer.
        timer30.setText(IceNumberManager.formatNumber(30));
        timer30.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer30.getTag()));
        timer30.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
            }
        });

        RadioButton timer60 = view.findViewById(R.id.radiostationfragment_timer60);
        timer60.setBackground(mTheme.buttonBgStraightCheckedSelector(context));
        timer60.setTextColor(mTheme.buttonTextCheckedSelector(context));
        timer60.setText(IceNumberManager.formatNumber(60));
        timer60.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer60.getTag()));
        timer60.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
            }
        });

        RadioButton timer90 = view.findViewById(R.id.radiostationfragment_timer90);
        timer90.setBackground(mTheme.buttonBgRightCheckedSelector(context));
        timer90.setTextColor(mTheme.buttonTextCheckedSelector(context));
        timer90.setText(IceNumberManager.formatNumber(90));
        timer90.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer90.getTag()));
        timer90.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
            }
        });

        // Sets the starting look from the current playback state, overriding the play look set
        // when the button was found.
        if (!IceRadioManager.getInstance().isPlaying()) {
            play.setBackground(mTheme.radioPlayButtonSelector(context));
        } else {
            play.setBackground(mTheme.radioStopButtonSelector(context));
        }
    }

    /**
     * Re-reads the music stream volume on each volume-change broadcast, so the bar follows the
     * hardware keys and the up and down buttons.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Failures, such as unregistering a receiver that was never registered, are only
            // logged.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver unregistration");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered here and unregistered in onPause, so the bar is only updated while the
            // dialog is resumed.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver registration");
        }
    }

    /**
     * Set in loadFragment and used by the volume bar, the volume buttons and the broadcast
     * receiver.
     */
    private AudioManager audioManager;

    public void setOnRadioStationDialogFragmentDismissListener(OnRadioStationDialogFragmentDismissListener radioStationDialogFragmentDismissListener) {
        this.radioStationDialogFragmentDismissListener = radioStationDialogFragmentDismissListener;
    }

    /**
     * Called by the close button just before the dialog dismisses itself.
     */
    public interface OnRadioStationDialogFragmentDismissListener {
        public void ondismissAllowingStateLoss();
    }
}
