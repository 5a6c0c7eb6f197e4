/*
 * Runs one full rewarded-video flow as a JUnit test under Robolectric. It starts AdServer on a
 * data folder and points the SDK and plug-in at it through system properties. It gives every media
 * source a 15-second duration, builds GameActivity and polls the main looper until a dialog
 * appears. It then drives the dialog by hand: surface creation, 16 seconds of looper time and a
 * close tap. The test passes only if GameActivity.rewarded became true.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;
import app.rewardedvideo.RewardedVideoDialog;
import monetize.sdk.ad.core.RewardUtils;

/**
 * Starts the ad server's stand-in, then plays the device under Robolectric for GameActivity: the
 * main looper runs, the video's surface appears, the media player plays to the end and the player
 * taps close.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // The base URL is read back from the server with apiBase() below rather than built here.
        AdServer server = new AdServer(new File("stubs/adserver/data"), 0);
        // Must be set before the activity is built; RewardUtils.apiBase reads this property on
        // every call.
        System.setProperty(RewardUtils.API_BASE_PROPERTY, server.apiBase());
        System.setProperty("gwadsdk.taptap.appid", "10001");
        System.setProperty("gwadsdk.taptap.video_scene", "1001");
        // Every source reports 15000 ms, so the 16 seconds idled below run past the video's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = null;
        // Polls for up to 20 s of real time. Each pass sleeps 20 ms so other threads can progress,
        // then runs the main looper's pending work and checks for the newest dialog.
        for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        if (dialog == null) {
            throw new AssertionError("The video ad never showed");
        }
        RewardedVideoDialog video = (RewardedVideoDialog) dialog;
        // Calls the dialog's surface callback with its own holder, the step a device makes when
        // the video surface appears.
        video.surfaceCreated(video.surfaceHolder);
        // 16 s of looper time covers the 15 s duration set above, plus one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        video.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server is stopped before the reward check, so that check's failure does not leave it
        // running.
        server.stop();
        if (!game.rewarded) {
            throw new AssertionError("The video ad paid no reward");
        }
    }
}
