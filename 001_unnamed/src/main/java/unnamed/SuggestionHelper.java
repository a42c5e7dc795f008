package unnamed;

import android.text.TextUtils;

import com.rendalia.ime.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a list of suggestions for the word being composed, including corrections and
 * completions.
 */
public final class SuggestionHelper {
    public static final String TAG = SuggestionHelper.class.getSimpleName();

    public static final int SESSION_ID_TYPING = 0;
    public static final int SESSION_ID_GESTURE = 0;
    /**
     * Gesture suggestions scoring below this are dropped.
     */
    private static final int SUPPRESS_SUGGEST_THRESHOLD = -2000000000;
    private final DictionaryManager dictionaries;
    private final static boolean DBG=false;

    /*
     *  Scale passed to the auto-correction threshold check.
     */
    private float scale;

    private final static Logger logger= LoggerFactory.getLogger("LatinIME:Suggest");


    public SuggestionHelper(DictionaryManager dictionaries) {
        this.dictionaries = dictionaries;
    }

    public interface SuggestionCallback {
        /**
         * Called after SuggestionHelper has generated a list of suggestions.
         * @param results contains a list of suggestions and an auto-correction.
         */
        public void onSuggestionsReady(SuggestedWords results);
    }


    /**
     * Returns the word of the first suggestion if it is of kind 3, otherwise null.
     */
    private static String getTopCandidate(ArrayList<SuggestedWords.Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return null;
        }
        SuggestedWords.Suggestion firstSuggestion = suggestions.get(0);
        return firstSuggestion.isKindOf(3) ?
                firstSuggestion.word : null;
    }

	/**
	 * Transforms a Suggestion list to match the current user text input settings.
	 *
	 * @param session
	 *            the word being composed, which gives the capitalization state
	 * @param wordIt
	 *            the list of Words to be transformed
	 * @param trailingSingleQuotesCount
	 *            number of single quotes that end the typed word
	 * @return the transformed list of Suggestions
	 */
    private static ArrayList<SuggestedWords.Suggestion> transformSuggestions(
            WordComposer session, SuggestionResultSet wordIt, int trailingSingleQuotesCount) {
        // A resumed word is not treated as all upper case, so its suggestions keep their own case.
        final boolean allUpperCase = session.isAllUpperCase()
                && !session.isResumed();
        final boolean isOnlyFirstCharCapitalized = session.isOnlyFirstCharCapitalized();
        final ArrayList<SuggestedWords.Suggestion> list = new ArrayList<SuggestedWords.Suggestion>(wordIt);
        final int numWords = list.size();
        // Without capitalization or trailing quotes the copy is returned unchanged.
        if (isOnlyFirstCharCapitalized || allUpperCase || 0 != trailingSingleQuotesCount) {
            for (int i = 0; i < numWords; ++i) {
                list.set(i, transformSuggestion(list.get(i), wordIt.mLocale, allUpperCase,
                        isOnlyFirstCharCapitalized, trailingSingleQuotesCount));
            }
        }
        return list;
    }


	/**
	 * Transforms Suggestion to match the current user text input settings.
	 *
	 * @param suggestion
	 *            the Suggestions to transform
	 * @param locale
	 *            The in-use locale; this affects how capitalization is done
	 * @param allUpperCase
	 *            whether the text is entirely capitalized
	 * @param isOnlyFirstCharCapitalized
	 *            whether only the first letter of each word is set to
	 *            uppercase
	 * @param trailingSingleQuotesCount
	 *            number of single quotes that end the typed word
	 * @return the transformed Suggestion
	 */
    static SuggestedWords.Suggestion transformSuggestion(SuggestedWords.Suggestion suggestion,
			Locale locale, boolean allUpperCase, boolean isOnlyFirstCharCapitalized,
			int trailingSingleQuotesCount) {
		final StringBuilder sb = new StringBuilder(suggestion.word.length());
		if (allUpperCase) {
			sb.append(suggestion.word.toUpperCase(locale));
		} else if (isOnlyFirstCharCapitalized) {
			sb.append(StringUtils.capitalizeFirstCodePoint(suggestion.word, locale));
		} else {
			sb.append(suggestion.word);
		}
		final int SINGLE_QUOTE = "'".codePointAt(0);
		final boolean isEndsWithNonQuote = (-1 == suggestion.word.indexOf(SINGLE_QUOTE));
		// Appends trailingSingleQuotesCount quotes, one fewer when the suggestion already contains
		// a quote anywhere. With a count of 2, "dont" becomes "dont''" and "don't" becomes
		// "don't'".
		for (int i = trailingSingleQuotesCount - (isEndsWithNonQuote ? 0 : 1) - 1; i >= 0; --i) {
			sb.appendCodePoint(SINGLE_QUOTE);
		}
		return new SuggestedWords.Suggestion(sb.toString(), suggestion.score, suggestion.kind,
				suggestion.sourceDictionary, suggestion.secondWordIndex, suggestion.firstWordConfidence);
	}

    /**
     * Builds the suggestions for gesture input and passes them to the callback.
     */
    private void suggestForGesture(WordComposer session, NgramContext ngramContext,
            ProximityInfo prox, SuggestionSettings gestureInfo, int bestScoreSoFar, int sessionId,
            SuggestionCallback callback) {
        final SuggestionResultSet suggestions = dictionaries.getSuggestionResults(session, ngramContext, prox, gestureInfo,
                0);

        final ArrayList<SuggestedWords.Suggestion> list = new ArrayList<SuggestedWords.Suggestion>(suggestions);
        final int listSize = list.size();
        final boolean capitalizeFirstCharacter = session.isFirstCharShifted();
        final boolean capitalizeAll  = session.isAllUpperCase();
        // Gesture suggestions are never given trailing quotes, since the count passed is 0.
        if (capitalizeFirstCharacter || capitalizeAll) {
            for (int i = 0; i < listSize; ++i) {
                list.set(i, transformSuggestion(list.get(i), suggestions.mLocale,
                        capitalizeAll, capitalizeFirstCharacter, 0));
            }
        }
        final SuggestedWords.Suggestion userTypedWord = null;

        // A rejected first suggestion moves to the second place.
		if (list.size() > 1
				&& TextUtils.equals(list.get(0).word, session.getRejectedSuggestion())) {
			// With [a, b, c] and a rejected, the list becomes [b, a, c].
			final SuggestedWords.Suggestion suggestion = list.remove(0);
			list.add(1, suggestion);
        }
        userTypedWord.removeDuplicates(null, list);
        // Drop suggestions whose score is below the threshold.
        final int listCeil = list.size() - 1;
        // Walks backwards so that removing an entry does not skip the one after it.
        for (int i = listCeil; i >= 0; --i) {
            if (list.get(i).score < SUPPRESS_SUGGEST_THRESHOLD) {
                list.remove(i);
            }
        }
        // Gesture results always report the typed word as valid and no auto-correction candidate.
        callback.onSuggestionsReady(new SuggestedWords(list,
                suggestions.mRawSuggestions, true /* typedWordValid */,
                false /* hasAutoCorrectionCandidate */,
                false /* isPunctuationSuggestions */, bestScoreSoFar, sessionId));

    }

    /**
     * Builds the suggestions for typed input and passes them to the callback.
     */
    private void suggestForTyping(WordComposer session,
            NgramContext ngramContext, ProximityInfo prox, SuggestionSettings gestureInfo,
            int bestScoreSoFar, boolean isAutoCorrection, boolean involvesPredictions,
            int sessionId, SuggestionCallback callback) {
        final String typedWord = session.getTypedWord();
        // Trailing quotes are left out for the length and threshold checks; "rock''" is considered
        // as "rock" with a count of 2.
        final int trailingSingleQuotesCount = StringUtils.getTrailingSingleQuotesCount((CharSequence) typedWord);
        final String consideredWord = trailingSingleQuotesCount > 0 ? typedWord.substring(
                0, typedWord.length() - trailingSingleQuotesCount) : typedWord;

        final SuggestionResultSet suggestions = dictionaries.getSuggestionResults(session, ngramContext, prox, gestureInfo,
                0);
        final SuggestedWords.Suggestion userTypedWord = null;
        final ArrayList<SuggestedWords.Suggestion> list = transformSuggestions(session, suggestions,
                trailingSingleQuotesCount);
        final boolean typedWordValid = userTypedWord.removeDuplicates(session.getTypedWord(), list);

        final String suggestedWord = getTopCandidate(list);
        final boolean typedWordFirstOccurrenceWins =!session.isComposingWord();

        // Something is shown when the top suggestion is of kind 3, or when the word without
        // trailing quotes is longer than one character and is not valid.
        final boolean shouldShowSomethingToUser =  ( suggestedWord != null || consideredWord.length() > 1 && !typedWordValid );

        final boolean hasAutoCorrection;
        // Any of these conditions rules out auto-correction. The isEmpty check must stay ahead of
        // suggestions.first(), and the threshold test with scale runs only when none of them
        // holds.
        if (!isAutoCorrection || !shouldShowSomethingToUser || typedWordFirstOccurrenceWins
                || suggestions.isEmpty() || session.hasDigits() || session.isMostlyCaps()
                || session.isResumed() || !dictionaries.isMainDictionaryReady()
                || suggestions.first().isKindOf(7)) {
            hasAutoCorrection = false;
        } else {
            hasAutoCorrection = AutoCorrectionUtils.exceedsThreshold(suggestions.first(), consideredWord, scale);
        }
        if (!TextUtils.isEmpty(typedWord)) {
        	// The typed word is put first with the highest score only after the top candidate and
        	// auto-correction are decided, so it does not affect either.
        	list.add(0, new SuggestedWords.Suggestion(typedWord, Integer.MAX_VALUE, 0, LoadedDictionary.DICTIONARY_USER_TYPED, -1, -1));
        }

        // When no word is being composed the results are predictions: bestScoreSoFar is replaced
        // by 7 at the beginning of a sentence and by 6 otherwise, and without predictions an empty
        // result is delivered.
        if (typedWordFirstOccurrenceWins) {
        	// Prediction results: the style depends on whether a sentence begins.
        	bestScoreSoFar = suggestions.mIsBeginningOfSentence ? 7 : 6;
        	if (!involvesPredictions) {
        		callback.onSuggestionsReady(SuggestedWords.EMPTY);
        		return;
        	}
        }
        // The typed word is reported valid only while composing and when there is nothing to show.
        callback.onSuggestionsReady(new SuggestedWords(list, suggestions.mRawSuggestions,
        		!typedWordFirstOccurrenceWins && !shouldShowSomethingToUser,
        		hasAutoCorrection, false, bestScoreSoFar, sessionId));
    }

    public Locale getLocale() {
        return dictionaries.getLocale();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Builds the suggestions for the word being composed and passes them to the callback.
     */
    public void getSuggestions(WordComposer session,
            NgramContext ngramContext, ProximityInfo prox, SuggestionSettings gestureInfo,
            boolean isAutoCorrection, boolean involvesPredictions, int bestScoreSoFar, int sessionId,
            SuggestionCallback callback) {
        // Batch mode takes the gesture path; everything else is treated as typing.
        if (session.isBatchMode()) {
            suggestForGesture(session, ngramContext, prox, gestureInfo,
                    bestScoreSoFar, sessionId, callback);
        } else {
            suggestForTyping(session, ngramContext, prox, gestureInfo,
                    bestScoreSoFar, isAutoCorrection, involvesPredictions, sessionId, callback);
        }
    }
}
