/*
 * Host gap, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in
 * its method signatures, and the SDK 35 framework lacks it, so WallpaperManager cannot load
 * without a class of this name. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
