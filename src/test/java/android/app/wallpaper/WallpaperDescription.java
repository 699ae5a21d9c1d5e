package android.app.wallpaper;

/**
 * Test-only placeholder for an SDK 36 class: Robolectric 4.18.1's ShadowWallpaperManager names it
 * in method signatures, so without it any WallpaperManager call fails under android-all 35.
 * Nothing creates or reads it.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
