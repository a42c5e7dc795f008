package unnamed;

import java.util.Locale;

public final class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** 1024-based, one decimal from KB on: 1536 gives "1.5KB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }

    /** done / total, 0 when total is not positive. */
    public static float computeRatio(long total, long done) {
        return total <= 0 ? 0f : (float) done / total;
    }
}
