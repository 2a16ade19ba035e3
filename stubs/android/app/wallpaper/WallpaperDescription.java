// Stand-in for SDK 36's android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's
// WallpaperManager shadow names but SDK 35 lacks; empty, on the test class path only.
package android.app.wallpaper;

/**
 * Unlike the SDK class, it has no fields, Builder or Parcelable support.
 */
public final class WallpaperDescription {}
