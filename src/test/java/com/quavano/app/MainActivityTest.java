/*
 * Starts the app the way the launcher would and checks that a splash dialog is shown over the
 * React root view. The activity class comes from the manifest's launcher intent, so the test
 * follows whatever activity the manifest declares. It checks the application class, that the
 * splash dialog is visible with the app colour as its background, and the JS module name the root
 * view loads.
 */
package com.quavano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsSplashOverReactRootView() throws Exception {
        // Feature flags must be set before any React class reads them, which happens while the
        // activity is built.
        ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with a NullPointerException if the manifest declares no launcher activity, since
        // launch is then null.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate and resume, so anything shown in onCreate is
        // already on screen.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        // The most recent dialog is taken to be the splash screen, so a later dialog opened during
        // start-up would break this.
        Dialog splash = ShadowDialog.getLatestDialog();
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(app instanceof MainApplication);
        assertTrue(splash.isShowing());
        ViewGroup splashContent = splash.findViewById(android.R.id.content);
        // The cast requires the splash layout's first child to have a plain colour background; a
        // drawable or gradient fails with ClassCastException.
        assertEquals(app.getColor(R.color.appColor), ((ColorDrawable) splashContent.getChildAt(0).getBackground()).getColor());
        // The exact string the root view is asked to run, kept as written.
        assertEquals("white1lable", root.getJSModuleName());
        System.out.println("Shown: " + activity.getClass().getSimpleName() + ", splash dialog "
                + app.getResources().getResourceEntryName(R.layout.launch_screen) + ", React root view " + root.getJSModuleName());
    }
}
