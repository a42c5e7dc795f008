package unnamed;

import android.content.Intent;

public final class IntentExtras {
    /** Null for a null intent, or when the extras cannot be unparcelled. */
    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
