/*
 * Static helpers that handle null input: equality checks, a single form for locale codes, digit
 * and email checks, progress text, substring cutting, stream reading and class names.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // A null equals only another null.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Both md5 values must be present; hex case does not matter. */
    public static boolean isSameMd5(String a, String b) {
        // Two null or two empty values give false, because a missing md5 never counts as a match.
        return !isEmpty(a) && a.equalsIgnoreCase(b);
    }

    /** Locale code in one form: "EN-us" becomes "en_us". */
    public static String canonical(String locale) {
        // Lower-casing with Locale.US keeps "I" turning into "i" whatever the device's locale is.
        return locale == null ? null : locale.trim().replace('-', '_').toLowerCase(Locale.US);
    }

    public static boolean isSameLanguage(String a, String b) {
        return isEqual(canonical(a), canonical(b));
    }

    /** A blank code or any English code ("en", "en_AU") is looked up under the EN_US layouts. */
    public static boolean needsEnglishFallback(String lang) {
        String c = canonical(lang);
        // "en_us" and "en" match, but "eng" does not, because only "en" itself or a code that
        // starts with "en_" counts.
        return isEmpty(c) || c.equals("en") || c.startsWith("en_");
    }

    /** Digits only, e.g. a bitmap index or a timestamp file name. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Only ASCII digits pass, so "12a" and "-1" give false.
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Whole percent, truncated: 300 of 1200 gives "25%". */
    public static String formatProgress(long done, long total) {
        // done * 100 is worked out in long before dividing, and a total of zero or less gives "0%"
        // instead of dividing by zero.
        return (total <= 0 ? 0 : (int) (done * 100 / total)) + "%";
    }

    /** The whole string when the separator is missing. */
    public static String substringBefore(String s, String separator) {
        if (s == null || separator == null) {
            return s;
        }
        int pos = s.indexOf(separator);
        return pos < 0 ? s : s.substring(0, pos);
    }

    /** Null when either bound is missing. */
    public static String substringBetween(String s, String open, String close) {
        if (s == null || open == null || close == null) {
            return null;
        }
        int start = s.indexOf(open);
        if (start < 0) {
            return null;
        }
        // The search for close starts after open, so "[x]" with "[" and "]" gives "x".
        int end = s.indexOf(close, start + open.length());
        return end < 0 ? null : s.substring(start + open.length(), end);
    }

    public static String valueOf(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Reads to the end without closing the stream. */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out);
        // The charset is looked up by name; an unknown name throws an IOException.
        return new String(out.toByteArray(), charset);
    }

    public static String getClassName(Class<?> cls) {
        return cls.getName();
    }

    public static String packageOf(Class<?> cls) {
        String name = cls.getName();
        int pos = name.lastIndexOf('.');
        // "a.b.C" gives "a.b"; a class with no package gives "".
        return pos < 0 ? "" : name.substring(0, pos);
    }

    public static String capitalizeFirstCodePoint(String s, Locale locale) {
        if (isEmpty(s)) {
            return s;
        }
        // The first code point may be two chars (a surrogate pair), and both are upper-cased
        // together.
        int end = s.offsetByCodePoints(0, 1);
        return s.substring(0, end).toUpperCase(locale) + s.substring(end);
    }

    public static int getTrailingSingleQuotesCount(CharSequence s) {
        int i = s.length() - 1;
        while (i >= 0 && s.charAt(i) == '\'') {
            i--;
        }
        // For "it''" the loop stops at index 1, giving 4 - 1 - 1 = 2; an empty sequence gives 0.
        return s.length() - 1 - i;
    }
}
