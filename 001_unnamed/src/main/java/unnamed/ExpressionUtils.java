package unnamed;

public class ExpressionUtils {

    /** An emoji item's code is its Unicode code point. */
    public static String codeToText(Integer code) {
        return code == null ? null : new String(Character.toChars(code));
    }
}
