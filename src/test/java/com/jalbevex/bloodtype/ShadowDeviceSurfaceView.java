package com.jalbevex.bloodtype;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part: a SurfaceView's holder hands out a surface, as on a phone, where Robolectric's
 * holder has none. The surface is not yet valid, so nothing starts drawing on its own.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    /**
     * One holder per shadow, so every getHolder call returns the same object.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            // A fresh Surface on each call, so callers cannot compare them by identity.
            return new Surface();
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
