package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this class of SDK 36, which android-all 15
 * lacks; without it no wallpaper can be set under SDK 35.
 */
public class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
