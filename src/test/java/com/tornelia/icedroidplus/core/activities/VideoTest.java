package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;

/** On a phone, the welcome video, once for a guest, and a menu's video. */
public class VideoTest extends HotelAppTest {

    private static VideoView video(FragmentActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("VideoDialogFragment")
                .requireView().findViewById(R.id.videodialog_video);
    }

    @Test
    public void welcomeVideoPlaysOnceForTheGuest() {
        server.section("settings").addProperty("welcome_video_play_frequency", "once");
        FragmentActivity main = (FragmentActivity) startApp();
        VideoView welcome = video(main);
        assertEquals(server.getBaseUrl() + "/feeds/video/welcome.mp4", shadowOf(welcome).getVideoURIString());
        // the player reports the video ready, as the media framework does
        shadowOf(welcome).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(sentOnce("WSSystemFunction.asmx/PlayVideo").contains("video-welcome"));

        FragmentActivity again = (FragmentActivity) startApp();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("VideoDialogFragment"));
    }

    @Test
    public void menuVideoPlaysItsLink() {
        FragmentActivity main = openMainMenu();
        tap(main, "Hotel tour");
        assertEquals(server.getBaseUrl() + "/feeds/video/tour.mp4", shadowOf(video(main)).getVideoURIString());
    }
}
