/*
 * Keeps a locale, a sentence-start flag and the suggestions in a set ordered by the comparator
 * below.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

/** The dictionaries' suggestions for one request, best score first. */
public class SuggestionResultSet extends TreeSet<SuggestedWords.Suggestion> {
    public final Locale mLocale;
    public final ArrayList<SuggestedWords.Suggestion> mRawSuggestions = null;
    public final boolean mIsBeginningOfSentence;

    public SuggestionResultSet(Locale locale, boolean isBeginningOfSentence) {
        super(new Comparator<SuggestedWords.Suggestion>() {
            @Override
            public int compare(SuggestedWords.Suggestion a, SuggestedWords.Suggestion b) {
                // A higher score sorts first.
                if (a.score != b.score) {
                    return a.score > b.score ? -1 : 1;
                }
                // When scores are equal, the shorter word comes first, then alphabetical order:
                // "cat" before "cart". A second suggestion with the same score and word compares
                // as equal, and the set does not add it.
                int byLength = a.word.length() - b.word.length();
                return byLength != 0 ? byLength : a.word.compareTo(b.word);
            }
        });
        mLocale = locale;
        mIsBeginningOfSentence = isBeginningOfSentence;
    }
}
