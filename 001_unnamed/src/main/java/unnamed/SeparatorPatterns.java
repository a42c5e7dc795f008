package unnamed;

import java.util.regex.Pattern;

/** Splits text into words: spaces and punctuation other than the apostrophe of "don't". */
public final class SeparatorPatterns {
    public static final Pattern WORD_SEPARATOR = Pattern.compile("[\\s\\p{Punct}&&[^'\\-]]+");
}
