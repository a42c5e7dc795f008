package unnamed;

/** Decides whether the top suggestion is sure enough to replace the typed word. */
public final class AutoCorrectionUtils {
    /** Highest score a dictionary word gets (a frequency of 255). */
    static final int MAX_SCORE = 255;

    /**
     * The score scaled to [0, 1] and lowered by the letters the suggestion changes in the typed
     * word (edit distance, case ignored); true when it reaches the threshold.
     */
    public static boolean exceedsThreshold(SuggestedWords.Suggestion suggestion, String typedWord, float threshold) {
        int distance = editDistance(typedWord.toLowerCase(), suggestion.word.toLowerCase());
        float normalized = Math.min(1f, suggestion.score / (float) MAX_SCORE)
                * typedWord.length() / (typedWord.length() + distance);
        return normalized >= threshold;
    }

    static int editDistance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
