/*
 * Drives MyNativeModule through the same registry path the bridge uses and checks its side effects
 * with Robolectric shadows. Each test builds the resumed MainActivity and the module in setUp,
 * then calls module methods and inspects the started activities, broadcasts, notifications,
 * dialogs and promise calls. The download tests use download() to enqueue and fix a status, then
 * complete() to broadcast the finish, and must call them in that order. State is carried between
 * module and receiver through DownloadReceiver's static fields.
 */
package com.quavano.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.quavano.app.custom_module.MyNativeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Calls MyNativeModule as the bridge does, on the module that MainApplication's host's packages create. */
@RunWith(RobolectricTestRunner.class)
public class MyNativeModuleTest {

    /**
     * Absolute path under the build directory, so every test and the FileProvider resolve the same
     * root.
     */
    private static final Path STORAGE = Paths.get("target", "external-storage").toAbsolutePath();
    /**
     * The cast fails at construction if the manifest names another Application class.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * A mock, so tests can check which of resolve or reject was called and with what.
     */
    private final Promise promise = mock(Promise.class);
    private Activity activity;
    private MyNativeModule module;

    @Before
    public void setUp() {
        // one external storage for all tests, public Downloads in it, as on a device (FileProvider keeps its roots)
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
        // The full lifecycle runs so the activity can later serve as the host's current activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        BridgeReactContext context = new BridgeReactContext(app);
        NativeModuleRegistryBuilder registry = new NativeModuleRegistryBuilder(context, manager);
        // Feeding every package of the host's instance manager into the registry is how
        // MyNativePackage's module gets built, exactly as at runtime.
        manager.getPackages().forEach(registry::processPackage);
        // Looked up by the name the module reports; a different name makes getModule return null
        // and every test fail with a NullPointerException.
        module = (MyNativeModule) registry.build().getModule("MyNativeModule");
        // Resuming makes the activity current for the context, which the methods that show
        // dialogs, start activities or finish rely on.
        context.onHostResume(activity);
    }

    /**
     * Enqueues a download and forces its status, returning the id DownloadReceiver holds.
     */
    private long download(int status) {
        module.downloadApk("http://localhost/app.apk", "app", promise);
        // Runs work the module posted to the main thread, such as showing the spinner, before the
        // request is inspected.
        shadowOf(getMainLooper()).idle();
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        // Depends on downloadApk having stored the enqueued id in DownloadReceiver.downloadId; the
        // status set here is what the receiver later reads when it queries the download.
        shadowOf(shadowOf(downloadManager).getRequest(DownloadReceiver.downloadId)).setStatus(status);
        return DownloadReceiver.downloadId;
    }

    private void complete(long id) {
        // Sends the same broadcast DownloadManager sends on finish; an id that differs from the
        // stored one should be ignored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the receiver run before the test asserts anything.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The APK must be handed out through the app's FileProvider as a content URI with the
     * package-archive MIME type, not as a file path.
     */
    private static void assertApkUri(Intent intent) {
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.quavano.app.provider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void downloadApkEnqueuesRequestToDownloadsUnderSpinner() {
        // A running status keeps the download pending, so only the enqueue-time effects are
        // checked.
        download(DownloadManager.STATUS_RUNNING);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(DownloadReceiver.downloadId);
        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(request).getUri());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The name is the given prefix, an underscore, digits and .apk, for example app_42.apk.
        assertTrue(file.getName().matches("app_\\d+\\.apk"));
        assertEquals(file.getAbsolutePath(), DownloadReceiver.filePath);
        // The same promise object is handed to the receiver so completion can settle the caller's
        // promise.
        assertSame(promise, DownloadReceiver.promise);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadCompleteStartsInstallerResolvesAndNotifies() {
        // A successful status drives the full completion path: installer, broadcast, resolve,
        // spinner hidden and notification.
        complete(download(DownloadManager.STATUS_SUCCESSFUL));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertApkUri(installer);
        // A broadcast with the plain action "download" is also expected on success.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "download".equals(intent.getAction())));
        ArgumentCaptor<ReadableMap> result = ArgumentCaptor.forClass(ReadableMap.class);
        verify(promise).resolve(result.capture());
        assertEquals(DownloadReceiver.filePath, result.getValue().getString("filePath"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The completion notification uses id 1.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("APK Downloaded", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void downloadCompleteOfAnotherIdIsIgnored() {
        // An id one past the enqueued one must leave everything untouched, so the spinner is still
        // showing and the promise is untouched.
        complete(download(DownloadManager.STATUS_SUCCESSFUL) + 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        verifyNoInteractions(promise);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void failedDownloadRejectsAndHidesSpinner() {
        complete(download(DownloadManager.STATUS_FAILED));
        // Both code and message are the same text on a failed status, and no notification follows.
        verify(promise).reject("Download failed", "Download failed");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void downloadApkOfMalformedUrlRejectsAndHidesSpinner() {
        // Without an http or https scheme DownloadManager.Request throws IllegalArgumentException,
        // which the module rejects with while hiding the spinner.
        module.downloadApk("localhost/app.apk", "app", promise);
        shadowOf(getMainLooper()).idle();
        verify(promise).reject(eq("Download failed"), any(IllegalArgumentException.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openApkStartsInstallerOnProviderUri() {
        // The file need not exist; openAPK uses ACTION_VIEW rather than ACTION_INSTALL_PACKAGE but
        // the same provider URI.
        module.openAPK(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.apk").getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertApkUri(install);
    }

    @Test
    public void sendNotificationOpensInstallerOnTap() {
        // The notification uses id 1 on channel download_channel, which must exist by then, and
        // tapping it opens the same content URI as the installer.
        module.sendNotification(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.apk").getPath(), "ready");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("download_channel", notification.getChannelId());
        assertTrue(manager.getNotificationChannel("download_channel") != null);
        assertEquals(R.mipmap.notification, notification.getSmallIcon().getResId());
        // The PendingIntent's saved intent is what the tap would start.
        assertApkUri(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void sendToSettingOpensAppDetailsOrLocationElseNothing() {
        // "1" opens this package's app-details page, "2" location settings, and any other value,
        // such as "3", starts nothing.
        module.sendToSetting("1");
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.quavano.app"), details.getData());
        module.sendToSetting("2");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        module.sendToSetting("3");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apiEndPointKeepsUrlsOnApplication() {
        // Goes through to the application's setters, so the fields on app change.
        module.apiEndPoint("https://api.test", "https://s3.test");
        assertEquals("https://api.test", app.apiUrl);
        assertEquals("https://s3.test", app.s3Url);
    }

    @Test
    public void getVersionNameResolvesManifestVersion() throws Exception {
        // The map built here comes from ShadowArguments, so its values can be read back in the
        // test.
        module.getVersionName(promise);
        ArgumentCaptor<ReadableMap> result = ArgumentCaptor.forClass(ReadableMap.class);
        verify(promise).resolve(result.capture());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, result.getValue().getString("versionName"));
        // The manifest values the test build uses are version 1.0 and code 1.
        assertEquals("1.0", result.getValue().getString("versionName"));
        assertEquals(1, result.getValue().getInt("versionCode"));
    }

    @Test
    public void exitAppFinishesAffinity() {
        // Both exitApp and killApp are checked only by the resumed activity starting to finish.
        module.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void killAppFinishesActivity() {
        module.killApp();
        assertTrue(activity.isFinishing());
    }
}
