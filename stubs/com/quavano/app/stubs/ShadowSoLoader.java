// Stand-in for React Native's native libraries, which load only on a device: under Robolectric
// SoLoader.init(context, mapping) puts SoLoader in its own test mode, so that loadLibrary loads nothing.
package com.quavano.app.stubs;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, ExternalSoMapping externalSoMapping) {
        SoLoader.setInTestMode();
    }
}
