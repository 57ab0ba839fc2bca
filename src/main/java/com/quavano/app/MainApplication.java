/*
 * Sets up the React Native host for the process and keeps a static reference to the application,
 * which onCreate assigns. The host runs without developer support, registers three packages (core,
 * splash screen and the app's own native package) and loads the JS entry module "index". onCreate
 * initialises SoLoader before anything can load native libraries. The API and S3 URLs sit in
 * package-private mutable fields that setApiDomain writes, so same-package code such as the tests
 * reads them directly.
 */
package com.quavano.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.quavano.app.custom_module.MyNativePackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Null until onCreate has run, so getInstance returns null before that.
     */
    private static MainApplication instance;
    String apiUrl;
    String s3Url;

    private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off the host does not look for a packager server and runs the
            // packaged bundle.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Arrays.asList gives a fixed-size list, so adding a package means editing this call
            // rather than appending to the result.
            return Arrays.asList(new MainReactPackage(), new SplashScreenReactPackage(), new MyNativePackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
        } catch (IOException e) {
            // A failed native-library init is rethrown unchecked, which stops application start-up
            // instead of leaving React Native half-initialised.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores both values as given, with no check, so null or malformed URLs are kept unchanged.
     */
    public void setApiDomain(String apiUrl, String s3Url) {
        setApiUrl(apiUrl);
        setS3Url(s3Url);
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }
}
