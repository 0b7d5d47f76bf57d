/*
 * Plays the video at the "url" argument in a transparent dialog with its own play/pause button, a
 * display-only seek bar, a time label, a restart overlay and a close button. onCreate saves the
 * activity's requested orientation and allows any orientation while the dialog is open; onDestroy
 * restores the saved value. When the player is prepared, startPlayback hides the video behind a
 * spinner and posts showProgress. showProgress reposts itself on the seek bar while the video
 * plays, scaling the position to 0–1000. It reveals the video once the position is strictly
 * between the two ends. If the "isWelcomeVideo" argument is set, playback start is also recorded
 * in IceCache and posted to the server.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VideoDialogFragment extends BaseIceDialogFragment {
	public static final String TAG = "VideoDialogFragment";
	/**
	 * Seek bar scale: 1000 means the end of the video, so progress 500 is halfway.
	 */
	private static final int MAX_PROGRESS = 1000;

	private VideoView video;
	private Button play;
	private TextView currentTime;
	private SeekBar progress;
	private LinearLayout restart;
	private ProgressBar loadingProgress;

	private String videoUrl;
	private boolean isWelcomevideo;
	/**
	 * Keeps the error dialog to one even if the player reports errors more than once.
	 */
	private boolean errorDialogShown;
	private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	/**
	 * UTC keeps the zone offset out of the elapsed time, so a position of 75000 ms prints as
	 * "1:15".
	 */
	private final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("m:ss").withLocale(GlobalSettings.getInstance().getLocale()).withZone(DateTimeZone.UTC);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			isWelcomevideo = getArguments().getBoolean("isWelcomeVideo");
			videoUrl = getArguments().getString("url");
			IceLogger.d(TAG, "playing: " + videoUrl);
		}

		// Saved before the override below so onDestroy can put it back.
		requestedOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.video_dialog_fragment_layout);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// video is null until loadFragment has run, so early configuration changes skip this.
		if (video != null) {
			// Reset the layout minimum sizes when the orientation changes.
			video.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.video_dialog_width));
			video.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.video_dialog_height));
			video.requestLayout();
		}
	}

	@Override
	protected void lockOrientation() {
		// Allow player to rotate to any orientation. The original orientation is restored when the fragment
		// is destroyed.
	}

	@Override
	protected void loadFragment() {
		view.findViewById(R.id.videodialog_header).setBackground(mTheme.colorHeaderBgGradient(context));
		view.findViewById(R.id.videodialog_restartbutton).setBackground(mTheme.iconVideoReplay(context));

		progress = (SeekBar) view.findViewById(R.id.videodialog_progress);
		progress.setProgressDrawable(mTheme.seekBarSolidBgStyle(context));
		// Disabled so the user cannot drag it; only showProgress moves it.
		progress.setEnabled(false);
		progress.setProgress(0);
		progress.setMax(MAX_PROGRESS);

		loadingProgress = (ProgressBar) view.findViewById(R.id.videodialog_loadingprogress);

		// Setup video
		video = (VideoView) view.findViewById(R.id.videodialog_video);
		video.setVideoURI(Uri.parse(videoUrl));
		video.setOnPreparedListener((v) -> {
			// Cancels any pending update before startPlayback posts a new one, so only one chain
			// of showProgress runs.
			progress.removeCallbacks(showProgress);
			startPlayback();

			play.setBackground(mTheme.iconVideoStop(context));
			// A welcome video is recorded once it is prepared and starts, not when it finishes.
			if (isWelcomevideo) {
				recordVideoWatched();
			}
		});
		// VideoView is a SurfaceView; this puts its surface above the dialog window so it is not
		// hidden behind it.
		video.setZOrderOnTop(true);
		video.setOnErrorListener((mp, what, extra) -> {
			IceLogger.e(TAG, "Video can't be played. what=" + what + ". extra=" + extra);

			if (!errorDialogShown) {
				IceDialog dialog = new IceDialog(getActivity());
				dialog.setMessage(IceDescriptions.get("video", "noSupportText"));
				dialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
				dialog.setGrayButtonClickListener((v) -> {
					dialog.dismiss();
					dismissAllowingStateLoss();
				});
				dialog.show();

				errorDialogShown = true;
			}

			// Returning true marks the error as handled, so VideoView neither shows its own error
			// dialog nor calls the completion listener.
			return true;
		});
		video.setOnCompletionListener((v) -> {
			progress.removeCallbacks(showProgress);
			// Forcing progress to the maximum makes the next play click act as a restart.
			progress.setProgress(MAX_PROGRESS);
			play.setBackground(mTheme.iconVideoPlay(context));

			restart.setVisibility(View.VISIBLE);
			// The overlay fades in from the alpha that the restart handler last set.
			restart.animate().alpha(1f);
		});

		// Setup play button
		play = (Button) view.findViewById(R.id.videodialog_play);
		// Stays disabled until showProgress sees that playback is really under way.
		play.setEnabled(false);
		play.setBackground(mTheme.iconVideoPlay(context));
		play.setOnClickListener((v) -> {
			if (video.isPlaying()) {
				// Pause video
				play.setBackground(mTheme.iconVideoPlay(context));
				video.pause();
			} else {
				if (progress.getProgress() >= MAX_PROGRESS) {
					// Simulate the click on the restart
					restart.callOnClick();
				} else {
					// Resume video
					play.setBackground(mTheme.iconVideoStop(context));
					video.start();
					// Starts a new update chain; pausing does not cancel it, but the chain stops
					// on its own once isPlaying is false.
					progress.post(showProgress);
				}
			}
		});

		restart = (LinearLayout) view.findViewById(R.id.videodialog_restart);
		// play and restart are fields read when the listeners run, so assigning restart after
		// play's listener is fine.
		restart.setOnClickListener((v) -> {
			progress.setProgress(0);
			startPlayback();
			play.setBackground(mTheme.iconVideoStop(context));

			restart.setVisibility(View.GONE);
			// Reset to transparent so the completion fade-in starts from 0 again.
			restart.setAlpha(0f);
		});

		currentTime = (TextView) view.findViewById(R.id.videodialog_currenttime);

		ImageButton closeButton = (ImageButton) view.findViewById(R.id.videodialog_close);
		closeButton.setImageDrawable(mTheme.closePressedSelector(context));
		closeButton.setOnClickListener((v) -> {
			dismissAllowingStateLoss();
		});
	}

	@Override
	protected void setIceDescriptions() {
		/* no op */
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stopping can fail if the player is already gone; teardown continues anyway.
		try {
			video.stopPlayback();
		} catch (Exception ex) {
			// Ignore failures while stopping playback
		}
		// Drops a pending update so it cannot touch views that are being destroyed.
		progress.removeCallbacks(showProgress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Restore the original orientation
		getActivity().setRequestedOrientation(requestedOrientation);
	}

	//
	// Private methods
	//

	/**
	 * Runnable that updates the video play progress.
	 */
	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			try {
				// Worked example: duration 120000 and position 30000 give a 120 ms delay (min(120,
				// 1000)) and progress 30000*1000/120000 = 250.
				final int duration = video.getDuration();
				final int pos = video.getCurrentPosition();
				final int buffered = video.getBufferPercentage();

				// When the duration is unknown (0 or less), the next update lines up with the next
				// whole second: position 2300 gives 700 ms.
				long delayMillis = MAX_PROGRESS - (pos % MAX_PROGRESS);
				if (duration > 0) {
					// Determine how often to update the progress
					delayMillis = Math.min(duration / MAX_PROGRESS, MAX_PROGRESS);

					// Update the progress
					int progress = (int) ((long) pos * MAX_PROGRESS / duration);
					// A position past zero means frames are actually moving, so the spinner can go
					// and the video can be shown.
					if (progress > 0 && progress < MAX_PROGRESS) {
						// The video has started playing. Enable the play button and show the video
						play.setEnabled(true);
						video.setAlpha(1f);
						loadingProgress.setVisibility(View.GONE);
					}
					VideoDialogFragment.this.progress.setProgress(progress);
				} else {
					VideoDialogFragment.this.progress.setProgress(0);
				}
				VideoDialogFragment.this.progress.setSecondaryProgress(buffered);

				// Update current time
				String currTime = timeFormat.print(pos);
				currentTime.setText(currTime);

				// Reposts only while playing, so pause, completion or an error ends the chain.
				if (video.isPlaying()) {
					VideoDialogFragment.this.progress.postDelayed(showProgress, delayMillis);
				}
			} catch (Exception ex) {
				// After a failure nothing is reposted, so updates stop until playback starts
				// again.
				IceLogger.e(TAG, "Failure", ex);
			}
		}
	};

	/**
	 * Records the fact that a welcome video was watched.
	 */
	private void recordVideoWatched() {
		// Stores the watched video and user in the local cache before the server call, so the
		// cache is set even if the post fails.
		IceCache.put(context, "welcomeVideoID", GuestUserInfo.getInstance().homeVideoId);
		IceCache.put(context, "welcomeVideoUser", GuestUserInfo.getInstance().guestUserId);

		// Record this on the server in a background thread
		new Thread(() -> {
			// Sent from a new thread so the network post stays off the main thread; its result is
			// not checked.
			JSONBuilder message = new JSONBuilder();
			message.addField("videoId", GuestUserInfo.getInstance().homeVideoId);
			message.addField("userId", GuestUserInfo.getInstance().guestUserId);
			message.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));

			// Send to the server to log this
			String path = "WSSystemFunction.asmx/PlayVideo";
			Utility.post(GlobalSettings.getInstance().icsUrl + path, message.toString());
		}).start();
	}

	private void startPlayback() {
		// Re-enabled by showProgress once the position is under way.
		play.setEnabled(false);

		// Hide the video until we're sure it's playing (otherwise we get the buffering icon). Using
		// setVisibility doesn't seem to work (by the time we get the onPrepared callback, the buffering icon
		// is already showing).
		video.setAlpha(0f);
		// Alpha 0 keeps the video in layout but invisible while the spinner shows.
		loadingProgress.setVisibility(View.VISIBLE);

		video.start();
		// Posts the first update; it then reposts itself while the video plays.
		progress.post(showProgress);
	}
}
