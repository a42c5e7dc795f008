package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

/** The dictionaries' suggestions for one request, best score first. */
public class SuggestionResultSet extends TreeSet<SuggestionResult2.Suggestion> {
    public final Locale mLocale;
    public final ArrayList<SuggestionResult2.Suggestion> mRawSuggestions = null;
    public final boolean mIsBeginningOfSentence;

    public SuggestionResultSet(Locale locale, boolean isBeginningOfSentence) {
        super(new Comparator<SuggestionResult2.Suggestion>() {
            @Override
            public int compare(SuggestionResult2.Suggestion a, SuggestionResult2.Suggestion b) {
                if (a.score != b.score) {
                    return a.score > b.score ? -1 : 1;
                }
                int byLength = a.word.length() - b.word.length();
                return byLength != 0 ? byLength : a.word.compareTo(b.word);
            }
        });
        mLocale = locale;
        mIsBeginningOfSentence = isBeginningOfSentence;
    }
}
