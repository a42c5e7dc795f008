package unnamed;

import android.os.Build;

public final class SdkVersion {
    /**
     * Any codename other than "REL" marks a pre-release build.
     */
    private static final boolean IS_RELEASE_BUILD = Build.VERSION.CODENAME.equals("REL");

    /** Pre-release builds count as the next API level. */
    public static final int EFFECTIVE_SDK_INT = IS_RELEASE_BUILD ? Build.VERSION.SDK_INT :
        Build.VERSION.SDK_INT + 1;

    public static final int VERSION_CODES_LXX = 21;
}
