/*
 * Static helpers shared by the ad and download code. They cover the ad server (a base URL that can
 * be changed, and background event tracking through PostRequest) and asset caching keyed by the
 * URL's MD5 in AssetCache's folder. They also provide a per-install device token, the request
 * parameters, install and settings intents, and runtime permission requests through a headless
 * fragment. The only state is the token in shared preferences and the permission fragment's
 * fields.
 */
package monetize.sdk.ad.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tapdb.monetize.Monetize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AssetCache;
import app.core.PostRequest;
import app.core.UiHandler;
import app.core.model.DeviceInfo;
import monetize.sdk.ad.core.dialog.ConfirmCallback;
import monetize.sdk.ad.core.permission.PermissionResultListener;

public class RewardUtils {
    /**
     * The Java system property that points the SDK at another ad server.
     */
    public static final String API_BASE_PROPERTY = "tapdb.monetize.api";

    /**
     * Read on every call, so a property set at runtime applies to the next request.
     */
    public static String apiBase() {
        return System.getProperty(API_BASE_PROPERTY, "https://sense-cn01.tapdb.net/api/");
    }

    /**
     * The MD5 of the URL in hex: the cached asset's file name and the download table's key.
     */
    public static String toUrlKey(String url) {
        try {
            StringBuilder key = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving a 32-character key. %02x
            // keeps leading zeros and prints a byte as unsigned, e.g. 10 gives 0a and -1 gives ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable: the URL's String.hashCode in decimal,
            // which may be negative.
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * A file URI's path; for DownloadManager's content URI, the path of the downloaded file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Only content URIs are resolved, through DownloadManager, using the id at the end of the
        // URI; other URIs return their own path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(uri)));
            try {
                // An id that DownloadManager doesn't know gives null instead of a path.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // The local URI is a file URI, so uri.getPath below yields the file path.
                uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * Builds a view intent for the APK with the package-archive type. NEW_TASK lets a Service or
     * application context start it, as DownloadNotificationService does.
     */
    public static Intent getInstallIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The device's token: made once and kept in the SDK's preferences.
     */
    public static synchronized DeviceInfo deviceInfo(Context context) {
        // synchronized, so two first calls cannot make two tokens. apply writes in the background,
        // but the in-memory preferences already hold the new token for the next call.
        SharedPreferences preferences = context.getSharedPreferences("tapdb_monetize", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.token = token;
        return deviceInfo;
    }

    /**
     * The device and app parameters sent with every ad request.
     */
    public static JSONObject baseParams(Context context, String token) {
        // Any failure, such as missing package info, is logged and the keys put so far are still
        // returned. JSONObject.put with a null value removes the key, so appName is left out
        // before Monetize.init.
        JSONObject params = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            params.put("token", token);
            params.put("os", "android");
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("language", Locale.getDefault().toString());
            params.put("screenWidth", metrics.widthPixels);
            params.put("screenHeight", metrics.heightPixels);
            params.put("packageName", context.getPackageName());
            params.put("appName", Monetize.config != null ? Monetize.config.appName : null);
            params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Logger.error("Build device parameters error " + e);
        }
        return params;
    }

    /**
     * Fetches the asset into the cache unless it is there; true when the local copy exists.
     */
    public static boolean isAvailable(String url) {
        // Whether the asset is cached depends only on the final file existing. A partial fetch
        // never has that name, because it is written to a temp file first.
        File file = new File(toLocalUrl(url));
        if (file.exists()) {
            return true;
        }
        File part = null;
        try {
            // A file of its own, as two ads may fetch the same asset at once.
            part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The finished file is moved into place in one step, and the result of renameTo is
            // returned, so a failed move reports the asset as unavailable.
            return part.renameTo(file);
        } catch (Exception e) {
            // Any failure deletes the temp file and returns false; a later call tries the fetch
            // again.
            Logger.error("Cache " + url + " error " + e);
            if (part != null) {
                part.delete();
            }
            return false;
        }
    }

    /**
     * The cached copy's absolute path, for MediaPlayer and for HTML loaded with base file:///.
     */
    public static String toLocalUrl(String url) {
        // Uses the same key as toUrlKey, so the fetch and the readers agree on the file name.
        return new File(AssetCache.INSTANCE.directory, toUrlKey(url)).getAbsolutePath();
    }

    public static int getViewId(Context context, String name) {
        // Looks up a resource in the host app's package by name at runtime; it returns 0 when no
        // such resource exists.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Not cancelable, so back and outside taps do not close it; each button calls its own callback
     * method, and the dialog closes after the click.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative, final ConfirmCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClick();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClick();
                    }
                })
                .show();
    }

    /**
     * True only if every permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permission through a headless fragment on the context's activity and hands the
     * answer to the listener.
     */
    public static void requestPermission(Context context, PermissionResultListener listener, String permission) {
        // Walks down ContextWrapper base contexts until it reaches the Activity, e.g. from a
        // themed wrapper around the activity.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The fragment has no view; its onCreate makes the request. commitAllowingStateLoss lets
        // this run even after the activity has saved its state.
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        fragment.permissions = new String[]{permission};
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Only NameNotFoundException means the package is absent.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Four wrappers over track: impression, click and skip send slotId and no product, and open
     * sends product and no slotId.
     */
    public static void trackImpression(Context context, String appId, String token, int slotId, int sales) {
        track("impression", appId, token, slotId, sales, null);
    }

    public static void trackClick(Context context, String appId, String token, int slotId, int sales) {
        track("click", appId, token, slotId, sales, null);
    }

    public static void trackSkip(Context context, String appId, String token, int slotId, int sales) {
        track("skip", appId, token, slotId, sales, null);
    }

    public static void trackOpen(Context context, String appId, String token, int sales, int product) {
        track("open", appId, token, null, sales, product);
    }

    /**
     * POSTs one event to the ad server in the background; a null value leaves its key out.
     */
    public static void track(String event, String appId, String token, Object slotId, Object sales, Object product) {
        // A JSONException only drops the keys not yet put; the event is still sent with what was
        // built.
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("appId", appId);
            body.put("token", token);
            body.put("slotId", slotId);
            body.put("sales", sales);
            body.put("product", product);
        } catch (JSONException e) {
            Logger.error("Build " + event + " event error " + e);
        }
        // Posted to apiBase() plus v4/sales/track/game/ and the event name, e.g. ending in
        // v4/sales/track/game/click. With no handler, the reply is dropped and failures only reach
        // the log.
        UiHandler.executor().execute(new PostRequest(null, apiBase() + "v4/sales/track/game/" + event, body.toString()));
    }

    /**
     * Headless fragment used for one request: it asks on create, sorts the answer, removes itself
     * and calls the listener once.
     */
    public static class PermissionFragment extends Fragment {
        public static final String TAG = "tapdb_monetize_permission";
        public PermissionResultListener listener;
        public String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // permissions is set only by requestPermission, so a null value means the fragment was
            // not made by that call.
            if (permissions == null) {
                // Recreated by the system without its listener: nobody waits for the answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The result handler below ignores the request code, since each fragment makes a
            // single request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> permanentlyDenied = new ArrayList<>();
            // A granted permission goes to granted, and a refused one goes to denied. A refused
            // one whose rationale the system no longer offers also goes to permanentlyDenied. An
            // interrupted request returns empty arrays and so ends as granted with an empty list.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        permanentlyDenied.add(permissions[i]);
                    }
                }
            }
            // Removes itself before calling the listener, so a listener that asks again adds a new
            // fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Any refusal takes the denied path, even if other permissions were granted; the
            // granted names are then not passed on.
            if (denied.isEmpty()) {
                listener.onPermissionsGranted(granted);
            } else {
                listener.onPermissionsDenied(permanentlyDenied, denied);
            }
        }
    }
}
