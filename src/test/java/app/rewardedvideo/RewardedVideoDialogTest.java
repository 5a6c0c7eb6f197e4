/*
 * Robolectric tests of RewardedVideoDialog's playback, controls, landing-page links and permission
 * flow. play loads a slot, shows it and calls surfaceCreated by hand so the media player starts,
 * then returns the dialog so its fields can be inspected directly. As the assertions show,
 * playState reads 1 while playing, 2 while paused and 3 once the video has ended. install makes a
 * package launchable, started pops the next activity intent, and downloads counts the requests
 * handed to DownloadManager.
 */
package app.rewardedvideo;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.tapdb.monetize.Monetize;
import com.tapdb.monetize.MonetizeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import monetize.sdk.ad.core.RewardUtils;
import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoDialogTest extends ServerTest {

    RewardedVideoDialog play(int slotId) throws Exception {
        Monetize.init(activity, new MonetizeConfig.Builder().appId("10001").build());
        RewardedVideoAd ad = (RewardedVideoAd) Monetize.getRewardedVideoInstance(activity, slotId);
        ad.setRewardedVideoListener(listener);
        ad.load();
        await(ad::isLoaded);
        ad.show();
        idleFor(0);
        RewardedVideoDialog dialog = (RewardedVideoDialog) ShadowDialog.getLatestDialog();
        // No real surface is created here, so the surface callback is invoked directly to start
        // playback.
        dialog.surfaceCreated(dialog.surfaceHolder);
        idleFor(0);
        return dialog;
    }

    void install(String packageName) {
        // A launcher activity with a MAIN/LAUNCHER filter makes the package appear installed and
        // launchable to package manager queries.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    AudioManager.OnAudioFocusChangeListener abandoned() {
        // The dialog itself is the audio focus listener, so the last abandoned listener identifies
        // it.
        return shadowOf(activity.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener();
    }

    int downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class)).getRequestCount();
    }

    @Test
    public void rewardedVideoCountsDownMutesHoldsBackAndPaysOnClose() throws Exception {
        RewardedVideoDialog dialog = play(1001);
        await(() -> events("impression").size() == 1);
        // Two and a half seconds into playback, the countdown shows 13 seconds remaining.
        idleFor(2500);
        assertEquals("13 秒", dialog.remainText.getText().toString());
        // Muting sets the volume to 0 and gives up audio focus; the second click restores volume
        // 1.
        dialog.muteButton.performClick();
        assertEquals(0f, shadowOf(dialog.mediaPlayer).getLeftVolume(), 0);
        assertSame(dialog, abandoned());
        dialog.muteButton.performClick();
        assertEquals(1f, shadowOf(dialog.mediaPlayer).getLeftVolume(), 0);

        // Back this early offers nothing. Three seconds later it pauses playback (state 2) and
        // shows a confirm alert whose positive button resumes it (state 1).
        dialog.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleFor(3000);
        dialog.onBackPressed();
        assertEquals(2, dialog.playState);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(1, dialog.playState);

        // Another 10 s reaches the end: state 3, the close button visible and the landing page
        // HTML loaded into the web view.
        idleFor(10000);
        assertEquals(3, dialog.playState);
        assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
        assertEquals(dialog.adInfo.landingPage.html, shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data);
        dialog.closeButton.performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
        // The close report carries true because the rewarded video was watched to the end.
        assertEquals(Arrays.asList("loaded", "played", "closed true"), calls);
    }

    @Test
    public void adThatIsNotRewardedClosesOnBack() throws Exception {
        // Slot 1002 is not rewarded, so back closes the dialog at once, reports false, releases
        // audio focus and sends a skip event.
        RewardedVideoDialog dialog = play(1002);
        dialog.onBackPressed();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertSame(dialog, abandoned());
        assertEquals(Arrays.asList("loaded", "played", "closed false"), calls);
        await(() -> events("skip").size() == 1);
    }

    @Test
    public void hiddenWindowPausesAndShownWindowResumes() throws Exception {
        RewardedVideoDialog dialog = play(1001);
        dialog.lifecycleView.dispatchWindowVisibilityChanged(View.GONE);
        // This amounts to requiring state 2 and a stopped player once the window is hidden.
        assertFalse(dialog.playState != 2 || dialog.mediaPlayer.isPlaying());
        dialog.lifecycleView.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Showing the window again resumes both the state and the player.
        assertTrue(dialog.playState == 1 && dialog.mediaPlayer.isPlaying());
    }

    @Test
    public void landingPageLinksActByConversion() throws Exception {
        RewardedVideoDialog dialog = play(1001);
        // The page's window.open comes back as a new window whose links the dialog handles.
        WebView.WebViewTransport transport = dialog.webView.new WebViewTransport();
        shadowOf(dialog.webView).getWebChromeClient().onCreateWindow(dialog.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        // Links opened in this new window go through the dialog's own WebViewClient.
        WebView window = transport.getWebView();
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://example.com/game");
        // An ordinary web link opens as a view intent for that URL.
        assertEquals("https://example.com/game", started().getDataString());

        // With storage permission already granted, the install link downloads at once instead of
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "tapdb://monetize/install");
        assertEquals(1, downloads());
        // The conversion actions decide the outcome. With {1, 2}, the link downloads while the
        // store package is absent and opens a market details link once that package is installed.
        dialog.adInfo.conversion.actions = new int[]{1, 2};
        dialog.handleUrlAction("tapdb://monetize/install");
        assertEquals(2, downloads());
        install("com.taptap");
        dialog.handleUrlAction("tapdb://monetize/install");
        assertEquals("market://details?id=com.example.samplegame", started().getDataString());
        // With {0, 1}, the store's own app link opens instead, until the game itself is installed;
        // then the game is launched directly.
        dialog.adInfo.conversion.actions = new int[]{0, 1};
        dialog.handleUrlAction("tapdb://monetize/install");
        assertEquals("taptap://taptap.com/app?app_id=1001", started().getDataString());
        install("com.example.samplegame");
        dialog.handleUrlAction("tapdb://monetize/install");
        assertEquals("com.example.samplegame", started().getComponent().getPackageName());
        // Click and open reports reach the server asynchronously, so their counts are polled.
        await(() -> events("click").size() == 4 && events("open").size() == 2);
    }

    @Test
    public void storagePermissionIsAskedFor() throws Exception {
        RewardedVideoDialog dialog = play(1001);
        String[] permission = {WRITE_EXTERNAL_STORAGE};
        // Every result delivered below uses request code 1 and this single permission.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Denied while a rationale is still allowed: the listener gets error 48, its third call
        // after "loaded" and "played".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        request(dialog).onRequestPermissionsResult(1, permission, denied);
        idleFor(0);
        assertEquals("error 48 Insufficient permissions.", calls.get(2));

        // Denied with no rationale, so the system will not ask again: a confirm dialog is offered,
        // and its positive button opens this app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        request(dialog).onRequestPermissionsResult(1, permission, denied);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());

        ShadowApplication app = shadowOf(activity.getApplication());
        RewardUtils.PermissionFragment fragment = request(dialog);
        // Granting before the result arrives lets the download go ahead: one request, and no new
        // listener call.
        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        fragment.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads());
        assertEquals(3, calls.size());
    }

    RewardUtils.PermissionFragment request(RewardedVideoDialog dialog) {
        // Without the permission, the install link starts a permission request through a
        // PermissionFragment added under its tag, and nothing is downloaded yet.
        dialog.handleUrlAction("tapdb://monetize/install");
        idleFor(0);
        assertEquals(0, downloads());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        return (RewardUtils.PermissionFragment) activity.getFragmentManager().findFragmentByTag(RewardUtils.PermissionFragment.TAG);
    }
}
