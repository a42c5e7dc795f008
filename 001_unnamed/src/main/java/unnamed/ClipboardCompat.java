/*
 * Copies text to the system clipboard through one of two ClipboardApi implementations, picked once
 * in the constructor by API level. Below level 11 it uses the android.text.ClipboardManager type,
 * otherwise android.content.ClipboardManager; both come from the same CLIPBOARD_SERVICE lookup,
 * and setText simply forwards to the chosen one.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardCompat {
    private ClipboardApi impl;

    public ClipboardCompat(Context context) {
        // Level 10 and below get LegacyClipboard, level 11 and up get SystemClipboard, and the
        // choice stays fixed for this instance's lifetime.
        if (Build.VERSION.SDK_INT < 11) {
            impl = new LegacyClipboard(context);
        } else {
            impl = new SystemClipboard(context);
        }
    }

    public void setText(CharSequence text) {
        impl.setText(text);
    }

    public interface ClipboardApi {
        void setText(CharSequence text);
    }

    public static class SystemClipboard implements ClipboardApi {
        private ClipboardManager manager;

        public SystemClipboard(Context context) {
            manager = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence text) {
            manager.setText(text);
        }
    }

    public static class LegacyClipboard implements ClipboardApi {
        private android.text.ClipboardManager manager;

        public LegacyClipboard(Context context) {
            manager = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence text) {
            manager.setText(text);
        }
    }
}
