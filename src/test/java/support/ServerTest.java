/*
 * Gives SDK tests a local ad server. Before each test it starts the server on a free port, points
 * the SDK's API base property at it, makes every video report a 15 s length and builds a running
 * activity. After each test it stops the server. Tests drive the SDK, then run its posted work
 * with await or idleFor, and check the listener's calls and the requests the server logged, read
 * through events.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapdb.monetize.RewardedVideo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import adserver.AdServer;
import monetize.sdk.ad.core.RewardUtils;

/**
 * Runs each test against the ad server's stand-in, with a game activity and a media player that
 * plays any video for 15 s. `calls` records what a RewardedVideoListener hears.
 */
public abstract class ServerTest {
    public AdServer server;
    public Activity activity;
    public final List<String> calls = new ArrayList<>();
    public final RewardedVideo.RewardedVideoListener listener = new RewardedVideo.RewardedVideoListener() {
        public void onRewardedVideoLoaded() { calls.add("loaded"); }
        public void onRewardedVideoPlayed() { calls.add("played"); }
        public void onRewardedVideoClosed(boolean rewarded) { calls.add("closed " + rewarded); }
        public void onRewardedVideoError(int error, String message) { calls.add("error " + error + " " + message); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the address must come from apiBase, which
        // reads the bound port.
        server = new AdServer(new File("stubs/adserver/data"), 0);
        System.setProperty(RewardUtils.API_BASE_PROPERTY, server.apiBase());
        // MediaInfo(15000, 0) is a 15000 ms duration with no preparation delay, given for every
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper, then checks the condition, then the 10 s deadline, so a
        // condition that holds on the last pass still passes. The 10 ms sleep gives the server's
        // threads time to answer.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock without real waiting, so idleFor(15000) runs a task
        // posted with a 15000 ms delay at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The requests the ad server got of one kind: "retrieve", "impression", "skip", … */
    public List<String> events(String kind) {
        // The space after kind keeps one kind from matching a longer kind that begins with it.
        return server.events.stream().filter(e -> e.startsWith(kind + " ")).collect(Collectors.toList());
    }
}
