/*
 * Reacts to a download-completion broadcast by launching the package installer for the APK,
 * rebroadcasting a "download" action and resolving the waiting React Native promise with its path.
 * The three static fields are shared state that MyNativeModule.downloadApk writes before
 * DownloadManager broadcasts, so they describe only the most recently started download.
 */
package com.quavano.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Stays -1 until MyNativeModule.downloadApk stores the id returned by DownloadManager.enqueue.
     */
    public static long downloadId = -1;
    public static String filePath = "";
    public static Promise promise;
    /**
     * Per instance: once set, openAPK does nothing more on this receiver object.
     */
    private boolean isInstallerStarted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Download", "onReceive() called");
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Log.e("Download", "DownloadId==" + downloadId);
        Log.e("Download", "1.id==" + id);
        // Completion broadcasts for any other download are ignored.
        if (downloadId == id) {
            Log.e("Download", "2.id==" + id);
            openAPK(context);
            Intent downloadIntent = new Intent("download");
            context.sendBroadcast(downloadIntent);
            WritableMap res = Arguments.createMap();
            res.putString("filePath", filePath);

            promise.resolve(res);

        }

    }

    public void openAPK(Context context) {
        if (!isInstallerStarted) {
            Log.e("Download", "openAPK");

            isInstallerStarted = true;

            // The file must sit under a path the "<package>.provider" FileProvider shares, or
            // getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }

    }
}
