/*
 * Shows a full-screen rewarded video ad as a dialog. onCreate marks the host as showing, records
 * an impression, builds the views in setupViews and then creates the player in initPlayer.
 * Playback waits until the chosen surface (a TextureView or a SurfaceView) reports it exists: that
 * callback prepares the MediaPlayer asynchronously, and onPrepared seeks to the saved playPosition
 * and resumes. The ticker drives updateRemainTime while playing, and completion swaps the embedded
 * web view to the landing page HTML, whose links flow through handleUrlAction into launch,
 * download or store actions. dismiss clears the host's references and posts the closed notice
 * before the real dialog dismissal.
 */
package app.rewardedvideo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapdb.monetize.common.widget.JavaScriptBridgeWebView;
import com.tapdb.monetize.common.widget.LifecycleView;

import java.util.List;

import app.core.UiHandler;

import monetize.base.util.text.Strings;
import monetize.sdk.ad.core.Logger;
import monetize.sdk.ad.core.RewardUtils;
import monetize.sdk.ad.core.dialog.ConfirmCallback;
import monetize.sdk.ad.core.display.StatusBarHelper;
import monetize.sdk.ad.core.download.DownloadManager2;
import monetize.sdk.ad.core.permission.PermissionResultListener;

public class RewardedVideoDialog extends Dialog implements LifecycleView.LifecycleListener, View.OnClickListener, AudioManager.OnAudioFocusChangeListener, TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, PermissionResultListener, PlaybackTicker.TickListener, SurfaceHolder.Callback {
    /**
     * Identity values passed unchanged to every tracking call and to the download manager.
     */
    public String appId;
    public String deviceToken;
    public int slotId;
    public AudioManager audioManager;
    /**
     * Ticker that calls back into updateRemainTime on the main looper; pause, completion and
     * dismiss clear its running flag, and resume posts it again only when that flag was off.
     */
    public PlaybackTicker playbackTicker;
    /**
     * Created in initPlayer; a surface teardown releases it and sets it to null, and the next
     * surface callback builds a fresh one.
     */
    public MediaPlayer mediaPlayer;
    public JavaScriptBridgeWebView webView;
    public FrameLayout videoContainer;
    public TextureView textureView;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Wraps the TextureView's SurfaceTexture for the player; it is released again in
     * onSurfaceTextureDestroyed.
     */
    public Surface videoSurface;
    public FrameLayout landingPageContainer;
    public RelativeLayout rootLayout;
    public TextView remainText;
    public ImageView muteButton;
    public ImageView closeButton;
    public AdInfo adInfo;
    public LifecycleView lifecycleView;
    public RewardHost host;
    /**
     * Chooses between a TextureView and a SurfaceView; view creation, layout, listener
     * registration and the surface callbacks all branch on it.
     */
    public boolean useTextureView;
    /**
     * closeRequested stays true while the close confirmation is open, so a re-prepare in
     * onPrepared does not restart playback behind the dialog.
     */
    public boolean soundEnabled = true, closeRequested = false;
    /**
     * When false, back and close dismiss at once at any point in playback.
     */
    public boolean skipAllowed;
    // 0 = preparing, 1 = playing, 2 = paused, 3 = completed
    public int playState = 0;
    /**
     * Milliseconds into the video; refreshed on every tick and saved when a surface is destroyed,
     * so the next prepare seeks back to it.
     */
    public int playPosition = 0;

    /**
     * Only stores the arguments; views and the player are built later in onCreate.
     */
    public RewardedVideoDialog(Context context, String appId, String deviceToken, int slotId, AdInfo adInfo, boolean useTextureView
            , boolean skipAllowed, JavaScriptBridgeWebView webView, RewardHost host) {
        super(context);
        this.appId = appId;
        this.deviceToken = deviceToken;
        this.slotId = slotId;
        this.adInfo = adInfo;
        this.useTextureView = useTextureView;
        this.skipAllowed = skipAllowed;
        this.webView = webView;
        this.host = host;
    }

    /**
     * Closes at once after completion or when skipping is off; otherwise it asks for confirmation
     * only after playback passes minDuration seconds, and before that the press is ignored.
     * Example: minDuration 5 and playPosition 5200 ms give 5200 > 5000, so the notice appears.
     */
    public final void onBackAction() {
        try {
            if (playState == 3 || !skipAllowed) {
                dismiss();
            } else if (playPosition > adInfo.video.minDuration * 1000L) {
                showCloseNotice();
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle back action error "));
        }
    }

    /**
     * Must run inside onCreate before initPlayer: the window flags and the no-title feature have
     * to be set before setContentView, and initPlayer relies on the textureView or surfaceHolder
     * created here.
     */
    public final void setupViews() {
        Window window = this.getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        LayoutInflater inflater = this.getLayoutInflater();
        Context context = getContext();
        // The layout and all view ids are looked up by resource name at runtime instead of through
        // generated constants.
        int layoutId = context.getResources()
                .getIdentifier("tapdb_monetize_rewardedvideo", "layout", context.getPackageName());
        this.setContentView(inflater.inflate(layoutId, null));

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // A transparent background and zero dim remove the dialog's default frame and shadow,
            // so only the inflated layout shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
        }
        rootLayout = this.findViewById(RewardUtils.getViewId(this.getContext(), "root_rl"));
        lifecycleView = findViewById(RewardUtils.getViewId(this.getContext(), "lifecycle_lv"));
        videoContainer = this.findViewById(RewardUtils.getViewId(this.getContext(), "video_container_fl"));
        landingPageContainer = this.findViewById(RewardUtils.getViewId(this.getContext(), "landing_page_container_fl"));
        remainText = this.findViewById(RewardUtils.getViewId(this.getContext(), "remain_tv"));
        muteButton = this.findViewById(RewardUtils.getViewId(this.getContext(), "mute_iv"));
        closeButton = this.findViewById(RewardUtils.getViewId(this.getContext(), "close_ib"));

        // The remaining-time text stays unclickable until updateRemainTime sees playback pass
        // minDuration.
        remainText.setClickable(false);
        if (useTextureView) {
            textureView = new TextureView(getContext());
            videoContainer.addView(textureView);
            textureView.setScaleX(1.00001f);
        } else {
            surfaceView = new SurfaceView(getContext());
            videoContainer.addView(surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        }
        // Raises the close button within its parent so it is drawn above its siblings.
        closeButton.bringToFront();
        // Outside touches and the default cancel path cannot close the dialog; back presses still
        // reach the override of onBackPressed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        muteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        remainText.setOnClickListener(this);
        lifecycleView.setLifecycleListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        ( ( WindowManager ) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        FrameLayout.LayoutParams params;
        if (useTextureView) {
            params = ( FrameLayout.LayoutParams ) textureView.getLayoutParams();
        } else {
            params = ( FrameLayout.LayoutParams ) surfaceView.getLayoutParams();
        }
        final AdInfo.VideoInfo videoInfo = adInfo.video;
        int videoWidth = videoInfo.width;
        int videoHeight = videoInfo.height;
        // Fits the video to the screen while keeping its aspect ratio: the width needed at full
        // screen height decides whether height or width is the limit. Example: a 1080x1920 screen
        // and a 1280x720 video give 1920*1280/720 = 3413, which is not below 1080, so the width
        // becomes 1080 and the height 1080*720/1280 = 607. A zero size throws, which onCreate
        // catches by dismissing.
        int screenFitWidth = screenHeight * videoWidth / videoHeight;
        if (screenWidth > screenFitWidth) {
            params.height = screenHeight;
            params.width = screenFitWidth;
        } else {
            params.width = screenWidth;
            params.height = screenWidth * videoHeight / videoWidth;
        }
        params.gravity = Gravity.CENTER;
        if (useTextureView) {
            textureView.setLayoutParams(params);
        } else {
            surfaceView.setLayoutParams(params);
        }

        // A page that opens a new window gets a throwaway WebView whose every navigation is handed
        // to handleUrlAction instead of being loaded, so landing page links become ad actions.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            handleUrlAction(url);
                            return true;
                        }
                    });
                    WebView.WebViewTransport transport = ( WebView.WebViewTransport ) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                } catch (Exception e) {
                    Strings.logError(e, Strings.builder("Handle landing page action error "));

                }
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen custom views are refused by reporting them hidden straight away.
                callback.onCustomViewHidden();
            }

            @Override
            public void onHideCustomView() {

            }
        };

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(webChromeClient);
        // During playback the web view shows bannerHtml; onCompletion replaces it with the full
        // landing page HTML.
        webView.loadDataWithBaseURL("file:///", adInfo.landingPage.bannerHtml, "text/html", "UTF-8",
                null);
        landingPageContainer.addView(webView);
        // In portrait, pads the root layout by the top inset when the helper says the window needs
        // it, so the content clears the status bar area.
        if (getContext().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT
                && StatusBarHelper.getInstance().needsTopInset(getWindow())) {
            rootLayout.setPadding(0, StatusBarHelper.getInstance().getTopInset(getWindow()), 0, 0);
        }
    }

    public final void showDownloadingToast() {
        Toast.makeText(getContext(), getContext().getString(RewardUtils.getStringId(getContext(), "tapdb_monetize_downloading")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only while playing (state 1), so repeated calls, or calls before prepare, do nothing.
     */
    public final void pauseVideo() {
        try {
            if (playState == 1) {
                mediaPlayer.pause();
                playbackTicker.running = false;
                playState = 2;
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Pause video error "));
        }
    }

    /**
     * Acts only from paused (state 2); onPrepared sets state 2 first, so this same path also
     * starts the first playback. The ticker is posted only when its flag is off, so it is never
     * posted a second time while running.
     */
    public final void resumeVideo() {
        try {
            if (playState == 2) {
                mediaPlayer.start();
                if (!playbackTicker.running) {
                    playbackTicker.running = true;
                    playbackTicker.handler.post(playbackTicker);
                }
                playState = 1;
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Resume video error "));
        }
    }

    /**
     * Sound on requests music-stream focus and sets full volume; sound off zeroes the volume and
     * then gives focus back. The icon is swapped by drawable name. audioManager, mediaPlayer and
     * muteButton must already be set.
     */
    public final void applyMuteState(boolean soundOn) {
        if (soundOn) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.setVolume(1.0f, 1.0f);
            muteButton.setImageResource(
                    getContext().getResources().getIdentifier("tapdb_monetize_mute_off", "drawable",
                            getContext().getPackageName()));
        } else {
            mediaPlayer.setVolume(0.0f, 0.0f);
            audioManager.abandonAudioFocus(this);
            muteButton.setImageResource(
                    getContext().getResources().getIdentifier("tapdb_monetize_mute_on", "drawable",
                            getContext().getPackageName()));
        }
    }

    /**
     * The player is created here without a data source; the surface listener registered here
     * supplies the data source and prepares it once the surface exists.
     */
    public final void initPlayer() {
        audioManager = ( AudioManager ) getContext().getSystemService(Context.AUDIO_SERVICE);
        playbackTicker = new PlaybackTicker(new Handler(Looper.getMainLooper()), this);
        mediaPlayer = new MediaPlayer();
        if (useTextureView) {
            textureView.setSurfaceTextureListener(this);
        } else {
            surfaceHolder.addCallback(this);
        }
        applyMuteState(soundEnabled);
    }

    /**
     * Pauses first and raises closeRequested so that a surface re-prepare in the meantime will not
     * resume. Resume clears the flag again; close dismisses while playState is not 3, so no
     * completion is reported.
     */
    public void showCloseNotice() {
        try {
            pauseVideo();
            closeRequested = true;
            RewardUtils.showConfirmDialog(getContext(), getContext().getString(RewardUtils.getStringId(getContext(), "tapdb_monetize_notice"))
                    , getContext().getString(RewardUtils.getStringId(getContext(), "tapdb_monetize_lose_reward"))
                    , getContext().getString(RewardUtils.getStringId(getContext(), "tapdb_monetize_resume")),
                    getContext().getString(RewardUtils.getStringId(getContext(), "tapdb_monetize_close")),
                    new ConfirmCallback() {
                        @Override
                        public void onPositiveClick() {
                            resumeVideo();
                            closeRequested = false;
                        }

                        @Override
                        public void onNegativeClick() {
                            dismiss();
                        }
                    });
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Show close notice dialog error "));
        }
    }

    /**
     * Action codes come from conversion.actions: 0 downloads the apk directly; 1 opens
     * taptapScheme when that store package is installed and otherwise downloads the store app from
     * taptapUrl; 2 opens a market details URI for the bundle. Any other value does nothing.
     * Missing storage permission triggers a request whose answer returns through
     * onPermissionsGranted or onPermissionsDenied.
     */
    public final void performAction(int actionDownload) {
        if (actionDownload == 0) { //apk下载
            if (RewardUtils.hasPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                showDownloadingToast();
                RewardUtils.trackClick(getContext(), appId, deviceToken, slotId, adInfo.sales);
                // The file is saved under the bundle name with an .apk suffix.
                DownloadManager2.INSTANCE.startDownload(adInfo.conversion.name, adInfo.conversion.bundle + ".apk", adInfo.conversion.apk, appId, deviceToken,
                        String.valueOf(adInfo.sales), String.valueOf(adInfo.product));
            } else {
                RewardUtils.requestPermission(getContext(), this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (actionDownload == 1) { //taptap跳转市场安装
            if (RewardUtils.isAppInstalled(getContext(), "com.taptap")) {
                showDownloadingToast();
                RewardUtils.trackClick(getContext(), appId, deviceToken, slotId, adInfo.sales);
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.conversion.taptapScheme)));
                RewardUtils.trackOpen(getContext(), appId, deviceToken, adInfo.sales, adInfo.product);
            } else if (RewardUtils.hasPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                showDownloadingToast();
                RewardUtils.trackClick(getContext(), appId, deviceToken, slotId, adInfo.sales);
                DownloadManager2.INSTANCE.startDownload("TapTap", "TapTap_" + adInfo.conversion.projectId + ".apk", adInfo.conversion.taptapUrl, appId, deviceToken,
                        String.valueOf(adInfo.sales), String.valueOf(adInfo.product));
            } else {
                RewardUtils.requestPermission(getContext(), this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
        } else if (actionDownload == 2) { //google play安装
            showDownloadingToast();
            Context context = getContext();
            final String packageName = adInfo.conversion.bundle;
            try {
                // Failures such as no app handling market URIs are swallowed; the toast has
                // already been shown.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * The reward outcome is read from playState before anything is torn down and counts as
     * completed only in state 3. Teardown clears the host's references and showing flag, posts the
     * closed notice, stops the ticker, drops audio focus, destroys the web view and tracks a skip
     * when the video did not finish. The real dismissal is posted afterwards on the main handler,
     * so it still runs if teardown threw.
     */
    @Override
    public void dismiss() {
        try {
            boolean completed = playState == 3;
            RewardedVideoAd controller = (RewardedVideoAd) host;
            controller.adView = null;
            controller.webView = null;
            controller.showing.set(false);
            UiHandler.mainHandler().post(new ClosedNotifyTask(controller, completed));
            if (playbackTicker != null) {
                playbackTicker.running = false;
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
            if (webView != null) {
                webView.removeCallbacks(null);
                webView.removeAllViews();
                landingPageContainer.removeView(webView);
                webView.setTag(null);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
            if (playState != 3) {
                RewardUtils.trackSkip(getContext(), appId, deviceToken, slotId, adInfo.sales);
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Dismiss rewarded video dialog error "));
        }
        UiHandler.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoDialog.super.dismiss();
            }
        });
    }

    /**
     * The install URL launches the app when its bundle is installed and tracks a click and an
     * open. Otherwise it picks actions[0] when the store package is absent and actions[1] when it
     * is present, then calls performAction. Any other URL is opened with a plain view intent, and
     * all failures, such as a null launch intent, are logged.
     */
    public final void handleUrlAction(String url) {
        try {
            if ("tapdb://monetize/install".equals(url)) { //安装
                if (RewardUtils.isAppInstalled(getContext(), adInfo.conversion.bundle)) {
                    getContext().startActivity(getContext().getPackageManager()
                            .getLaunchIntentForPackage(adInfo.conversion.bundle));
                    RewardUtils.trackClick(getContext(), appId, deviceToken,
                            slotId, adInfo.sales);
                    RewardUtils.trackOpen(getContext(), appId, deviceToken,
                            adInfo.sales, adInfo.product);
                } else {
                    int actionDownload;
                    if (!RewardUtils.isAppInstalled(
                            getContext(), "com.taptap")) {
                        // Example: actions {0, 1} without the store package installed give action
                        // 0, a direct apk download.
                        actionDownload = adInfo.conversion.actions[0];
                    } else {
                        actionDownload = adInfo.conversion.actions[1];
                    }
                    performAction(actionDownload);
                }
            } else {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle download action error "));
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against resources looked up by name on every click; taps on close and
        // on the remaining-time text share the back logic.
        final int id = v.getId();
        try {
            if (id == RewardUtils.getViewId(getContext(), "mute_iv")) {
                soundEnabled = !soundEnabled;
                applyMuteState(soundEnabled);
            } else if (id == RewardUtils.getViewId(getContext(), "close_ib") || id == RewardUtils.getViewId(getContext(), "remain_tv")) {
                onBackAction();
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle user action error "));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            RewardedVideoAd controller = (RewardedVideoAd) host;
            controller.showing.set(true);
            UiHandler.mainHandler().post(new PlayedNotifyTask(controller));
            RewardUtils.trackImpression(getContext(), appId, deviceToken, slotId, adInfo.sales);
            setupViews();
            initPlayer();
        } catch (Exception e) {
            Logger.error("Create rewarded video dialog error " + e.getMessage());
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mediaPlayer == null) {
            return;
        }
        // Focus changes only adjust volume and never pause playback; a transient or full loss
        // mutes, ducking drops to 30 percent and a regain restores full volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mediaPlayer.setVolume(0.0f, 0.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mediaPlayer.setVolume(0.3f, 0.3f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
        }
    }

    /**
     * Rebuilds the player if a previous teardown released it. reset clears any earlier data source
     * so the player can be configured again, and prepareAsync returns at once while onPrepared
     * continues later.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                applyMuteState(soundEnabled);
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(adInfo.video.url);
            mediaPlayer.setLooping(false);
            videoSurface = new Surface(surface);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle media player error"));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Saves the position before stopping so the next prepare resumes there. The state drops back
     * to 0 unless the video finished, so pauseVideo does nothing until onPrepared. Returning true
     * lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            pauseVideo();
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            if (playState != 3) {
                playState = 0;
            }
            mediaPlayer.release();
            mediaPlayer = null;
            videoSurface.release();
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Destroy surface texture error "));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Sets state 2 so that resumeVideo will start playback. While the close confirmation is open,
     * the seek and the resume are skipped and the player stays paused until the user picks resume.
     * Example: a surface destroyed at 7300 ms resumes from 7300 ms after the next prepare.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (playState != 3) {
                playState = 2;
            }
            Logger.debug("video onPrepared seek to " + playPosition);
            if (!closeRequested) {
                mediaPlayer.seekTo(playPosition);
                resumeVideo();
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Play rewarded video error "));
        }
    }

    /**
     * State 3 makes back and close dismiss immediately and makes dismiss report completion; the
     * controls are hidden and the banner is swapped for the full landing page.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            playbackTicker.running = false;
            playState = 3;
            muteButton.setVisibility(View.GONE);
            remainText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL("file:///", adInfo.landingPage.html, "text/html",
                    "UTF-8", null);
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Complete rewarded video error "));

        }
    }

    /**
     * Called from the ticker. The remaining seconds are the duration minus the whole elapsed
     * seconds. Example: a duration of 30 and a position of 12800 ms show 30 - 12 = 18. Once the
     * result turns negative, the text hides and the ticker stops.
     */
    public void updateRemainTime(int delta) {
        playPosition = mediaPlayer.getCurrentPosition();
        // Past minDuration seconds, the remaining-time text becomes tappable and routes to
        // onBackAction.
        if (playPosition > adInfo.video.minDuration * 1000L) {
            remainText.setClickable(true);
        }
        String remainFormat = getContext().getString(
                RewardUtils.getStringId(getContext(), "tapdb_monetize_remain"));
        long remainSeconds = adInfo.video.duration - ( playPosition / 1000 );
        if (remainSeconds >= 0) {
            remainText.setText(String.format(remainFormat, remainSeconds));
        } else {
            remainText.setVisibility(View.INVISIBLE);
            playbackTicker.running = false;
        }
    }

    /**
     * A permanent denial of storage offers the app settings screen through SettingsOpener; any
     * other denial reports error 48 to the host.
     */
    public void onPermissionsDenied(List<String> permanentlyDenied, List<String> denied) {
        if (permanentlyDenied != null && permanentlyDenied
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //开启权限
            try {
                RewardUtils.showConfirmDialog(getContext(),
                        getContext().getString(RewardUtils.getStringId(getContext(),
                                "tapdb_monetize_notice")),
                        getContext().getString(RewardUtils.getStringId(getContext(),
                                "tapdb_monetize_need_sdcard_permission")),
                        getContext().getString(RewardUtils.getStringId(getContext(),
                                "tapdb_monetize_setting")),
                        getContext().getString(RewardUtils.getStringId(getContext(),
                                "tapdb_monetize_close")),
                        new SettingsOpener(this));
            } catch (Exception e) {
                Strings.logError(e, Strings.builder("Show close notice dialog error "));
            }
        } else {
            ((RewardedVideoAd) host).notifyError(48, "Insufficient permissions.");
        }
    }

    /**
     * Derives the action the same way as handleUrlAction and retries it now that storage is
     * allowed; a grant that lacks storage reports error 48.
     */
    public void onPermissionsGranted(List<String> permissions) {
        if (permissions != null && permissions
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            int actionDownload;
            if (!RewardUtils.isAppInstalled(
                    getContext(), "com.taptap")) {
                actionDownload = adInfo.conversion.actions[0];
            } else {
                actionDownload = adInfo.conversion.actions[1];
            }
            performAction(actionDownload);
        } else {
            ((RewardedVideoAd) host).notifyError(48, "Insufficient permissions.");
        }
    }

    /**
     * SurfaceView counterpart of onSurfaceTextureAvailable; the display is set from the holder, so
     * no separate Surface is kept.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                applyMuteState(soundEnabled);
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(adInfo.video.url);
            mediaPlayer.setLooping(false);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle media player error"));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Mirrors onSurfaceTextureDestroyed, except that no Surface is released because the
     * SurfaceView owns it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            pauseVideo();
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            if (playState != 3) {
                playState = 0;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Destroy surface texture error "));
        }
    }

    /**
     * The host passed in must be a RewardedVideoAd, because onCreate, dismiss and the permission
     * callbacks cast it to that type.
     */
    public interface RewardHost {
    }

}
