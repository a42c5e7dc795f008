package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

/** The suggestions shown in the strip: the typed word first, then the dictionaries' words. */
public class SuggestedWords {
    public static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<Suggestion>(),
            null, false, false, false, 0, 0);

    private final ArrayList<Suggestion> words;
    /** The top dictionary word replaces the typed word when a separator is typed. */
    public final boolean willAutoCorrect;

    /** rawSuggestions, typedWordValid, punctuation, style and sessionId are not kept: nothing reads them. */
    public SuggestedWords(ArrayList<Suggestion> words, ArrayList<Suggestion> rawSuggestions,
            boolean typedWordValid, boolean willAutoCorrect, boolean isPunctuationSuggestions, int style, int sessionId) {
        this.words = words;
        this.willAutoCorrect = willAutoCorrect;
    }

    public int size() {
        return words.size();
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public Suggestion getWord(int index) {
        return words.get(index);
    }

    /** One suggested word (kind 0 typed, 2 completion, 3 whitelist, 7 shortcut, 8 prediction). */
    public static class Suggestion {
        public final String word;
        public final int score;
        public final int kind;
        public final String sourceDictionary;
        public final int secondWordIndex;
        public final int firstWordConfidence;

        public Suggestion(String word, int score, int kind, String sourceDictionary, int secondWordIndex,
                int firstWordConfidence) {
            this.word = word;
            this.score = score;
            this.kind = kind;
            this.sourceDictionary = sourceDictionary;
            this.secondWordIndex = secondWordIndex;
            this.firstWordConfidence = firstWordConfidence;
        }

        public boolean isKindOf(int kind) {
            return (this.kind & 0xFF) == kind;
        }

        /**
         * Keeps the first of equal words and drops the typed word from the list; true when the typed
         * word was among them.
         */
        public static boolean removeDuplicates(String typedWord, ArrayList<Suggestion> list) {
            boolean typedWordFound = false;
            HashSet<String> seen = new HashSet<String>();
            for (int i = 0; i < list.size(); i++) {
                String word = list.get(i).word;
                boolean isTyped = !TextUtils.isEmpty(typedWord) && typedWord.equals(word);
                typedWordFound |= isTyped;
                if (isTyped || !seen.add(word)) {
                    list.remove(i--);
                }
            }
            return typedWordFound;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
