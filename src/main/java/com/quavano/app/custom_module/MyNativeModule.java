/*
 * Exposes native Android helpers to React Native: downloading an update APK through
 * DownloadManager behind a spinner dialog, watching the result with an internal receiver, posting
 * an install notification, opening installers and settings screens, closing activities, passing
 * API endpoints to MainApplication and reporting a fixed version. downloadApk has to run before
 * the receivers can act, because it writes the download id, target path and promise into
 * DownloadReceiver's static fields that both receivers read. The spinner it shows is dismissed by
 * the internal receiver on success or failure.
 */
package com.quavano.app.custom_module;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.quavano.app.DownloadReceiver;
import com.quavano.app.MainApplication;

import java.io.File;

import javax.annotation.Nonnull;

public class MyNativeModule extends ReactContextBaseJavaModule {
    /**
     * Static, so each newly built module replaces the context that every instance's receiver and
     * methods use.
     */
    private static ReactApplicationContext reactContext;
    private static final String CHANNEL_ID = "download_channel";
    /**
     * A fixed id, so each new download notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    ProgressDialog mProgressDialog;
    int progress = 0;
    /**
     * Keeps downloadReceiver from being registered twice on the same context across repeated
     * downloadApk calls.
     */
    private boolean receiverRegistered = false;

    MyNativeModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Nonnull
    @Override
    public String getName() {
        return "MyNativeModule";
    }

    private void registerDownloadReceiver() {
        if (receiverRegistered) return;
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        reactContext.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Looks up the finished download's row in DownloadManager and branches on its status column.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("progress===>", "0");
            // Only the download most recently enqueued by downloadApk is handled.
            if (downloadID == DownloadReceiver.downloadId) {
                Log.e("progress===>", "1");
                DownloadManager downloadManager = (DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadID);
                Log.e("progress===>", "2");
                Cursor cursor = downloadManager.query(q);
                // moveToFirst is false when DownloadManager has no row for the id, for example if
                // the download was removed.
                if (cursor != null && cursor.moveToFirst()) {
                    Log.e("progress===>", "come");
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_RUNNING) {
                        // Multiplying before dividing keeps integer precision: 512000 of 2048000
                        // bytes gives 51200000 / 2048000 = 25 percent.
                        long totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int progress = (int) ((downloadedBytes * 100) / totalBytes);
                        Log.d("progress===>", "Download progress: " + progress + "%");
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.e("progress===>", "come 3");
                        // This branch leaves the promise alone; DownloadReceiver.onReceive is the
                        // code that resolves it.
                        mProgressDialog.dismiss();
                        // Send notification on success
                        sendNotification(DownloadReceiver.filePath, "Your new version of apk was Downloaded successfully. click to install or go to file manager and install the new verion application ");
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // Reject the pending promise on failure
                        Log.e("progress===>", "come 4");
                        mProgressDialog.dismiss();
                        if (DownloadReceiver.promise != null) {
                            // The code and the message passed to JavaScript are both "Download
                            // failed".
                            DownloadReceiver.promise.reject("Download failed", "Download failed");
                        }
                    }
                }
                cursor.close();
            }
        }
    };

    /**
     * downloadApk may run off the UI thread, so the dialog is built on the main looper, attached
     * to the current activity and made non-cancelable so only the receiver or hideProgressBar
     * closes it.
     */
    private void showProgressBar() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                mProgressDialog = new ProgressDialog(getCurrentActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Downloading...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.show();
            }
        });

    }

    /**
     * The checks cover the case where the dialog was never created or is already closed.
     */
    private void hideProgressBar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }
        });
    }

    /**
     * Order matters: the target path is stored before enqueue and the promise after it, and any
     * exception in between hides the spinner and rejects the promise immediately.
     */
    @ReactMethod
    public void downloadApk(String downloadUrl, String fileName, Promise promise) {
       try {
           showProgressBar();
           // Register BroadcastReceiver
           registerDownloadReceiver();

           // The millisecond suffix keeps names unique, so fileName "app" becomes something like
           // app_<millis>.apk in the public Downloads folder.
           File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                   fileName + "_" + System.currentTimeMillis() + ".apk");
           // Both receivers and sendNotification read this path after completion.
           DownloadReceiver.filePath = file.getAbsolutePath();
           Log.d("Download", "file==" + file.getAbsolutePath());
           // Set download request
           DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                   .setTitle("Downloading Update")
                   .setDescription("Downloading")
                   .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                   .setDestinationUri(Uri.fromFile(file))
                   .setAllowedOverMetered(true)
                   .setAllowedOverRoaming(true);

           DownloadManager downloadManager = (DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE);
           // This id is what both receivers compare incoming broadcast ids against.
           DownloadReceiver.downloadId = downloadManager.enqueue(request);

           // Each call replaces the stored promise with the newest one.
           DownloadReceiver.promise = promise;  // Store the promise for later resolution or rejection
       } catch (Exception e) {
           e.printStackTrace();
           hideProgressBar();
           promise.reject("Download failed", e);
       }
    }

    @ReactMethod
    public void exitApp() {
        // Finishes the current activity together with the activities below it that share its task
        // affinity.
        ActivityCompat.finishAffinity(reactContext.getCurrentActivity());
    }

    @ReactMethod
    public void apiEndPoint(String apiUrl, String s3Url) {
        Log.e("url", apiUrl + " " + s3Url);
        // Both URLs go to MainApplication together and then separately through the individual
        // setters.
        MainApplication.getInstance().setApiDomain(apiUrl, s3Url);
        MainApplication.getInstance().setApiUrl(apiUrl);
        MainApplication.getInstance().setS3Url(s3Url);
    }

    @ReactMethod
    public void killApp() {
        // Finishes only the current activity; the rest of the task stays.
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void sendToSetting(String from) {
        if (MainApplication.getInstance() == null)
            return;
        // "1" opens this app's details screen, "2" opens location settings, and any other value
        // does nothing.
        if (from.equalsIgnoreCase("1")) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + MainApplication.getInstance().getPackageName()));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            MainApplication.getInstance().startActivity(intent);
        } else if (from.equalsIgnoreCase("2")) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            MainApplication.getInstance().startActivity(intent);
        }
    }

    @ReactMethod
    public void openAPK(String path) {
        try {
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(reactContext, reactContext.getPackageName() + ".provider", file);
                Intent install = new Intent(Intent.ACTION_VIEW, apkUri);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // CLEAR_TASK together with NEW_TASK starts the installer in a freshly cleared
                // task.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                reactContext.startActivity(install);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void sendNotification(String downloadedFilePath, String message) {
        try {
            // Uses the same "<package>.provider" authority as DownloadReceiver, so the same path
            // restrictions apply.
            Uri apkUri = FileProvider.getUriForFile(reactContext, reactContext.getApplicationContext().getPackageName() + ".provider", new File(downloadedFilePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // With request code 0 and FLAG_UPDATE_CURRENT, a later notification reuses this
            // PendingIntent and updates it to point at the newer file.
            PendingIntent pendingIntent = PendingIntent.getActivity(reactContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Resolves the "notification" mipmap by name at runtime; an unknown name yields 0.
            int res = reactContext.getResources().getIdentifier("notification", "mipmap", reactContext.getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, CHANNEL_ID).setSmallIcon(res).setContentTitle("APK Downloaded").setContentText(message).setTicker("APK Downloaded").setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true).setSubText(message).setVibrate(new long[]{0, 300}).setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Notify
            NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created before notify, and recreating an existing channel id leaves a
            // single channel.
            createChannel(notificationManager);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createChannel(NotificationManager notificationManager) {
        // Notification channels exist only from Android O; older versions skip this step and
        // ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Download Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel for download notifications");
            notificationManager.createNotificationChannel(channel);
        }
    }

    @ReactMethod
    public void getVersionName(Promise promise) {
        WritableMap resultMap = Arguments.createMap();
        // Fixed values returned to JavaScript rather than read from the installed package.
        resultMap.putString("versionName", "1.0");
        resultMap.putInt("versionCode", 1);
        promise.resolve(resultMap);
    }
}
