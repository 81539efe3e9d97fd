package com.elmemex.lockscreenphoto;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow refers to an SDK 36 class and fails at sdk 35;
 * this empty shadow lets the real SDK 35 code run instead.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerSdk35 {
}
