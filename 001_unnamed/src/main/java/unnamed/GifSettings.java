package unnamed;

import android.os.Build;

/** Whether the palette offers the GIF tab: GIFs are sent as content, which editors take from API 25. */
public class GifSettings {
    public static final GifSettings instance = new GifSettings();

    public boolean isGifSupported() {
        return Build.VERSION.SDK_INT >= 25;
    }
}
