/*
 * Records typed words and word pairs into a per-locale history dictionary, and forwards SMS
 * content changes to a listener. getDictionary builds the instance through the factory and
 * registers a content observer on the SMS URI. A SecurityException there is swallowed, leaving the
 * dictionary without an observer. The observer calls whichever listener is current at each change,
 * and close unregisters it before the base close runs. Registration and close are synchronized and
 * check the field, so at most one observer is held.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.rendalia.ime.annotations.UsedForTesting;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserHistoryDictionary extends SharedDictionary {
	private static final Logger log = LoggerFactory.getLogger("UserHistoryDictionary");
	
    static final String NAME = "UserHistoryDictionary";
    
    /**
     * Read on every change, so it can be set or replaced after the observer is registered; while
     * it is null, changes are dropped.
     */
    private SmsDictionaryHelper listener;
    private ContentObserver observer;

    UserHistoryDictionary(final Context context, final Locale locale) {
        super(context, buildFileName(NAME, locale, null), locale, "history",
                null);
    }

    private synchronized void registerObserver(Context context) {
        if (observer == null) {
        	log.debug("registerObserver");
            // The true flag also reports changes under descendant URIs. With a null Handler,
            // onChange runs on the thread that delivers it instead of being posted to a Looper.
            context.getContentResolver().registerContentObserver(SmsDictionaryHelper.smsUri, true, observer = new ContentObserver(null) {
            	
                @Override
                public void onChange(boolean selfChange) {
                	if (listener != null) {
                		listener.onSmsContentChanged();
                	}
                }
                
            });
        }
    }
    
    /**
     * ngramContext.words must have at least one element. Words over 48 characters, or an
     * over-long previous word, are not recorded at all.
     */
    public static void addSuggestion(final BaseDictionary dictionary,
            NgramContext ngramContext,
            final String wordString, boolean performNextWordLookup, int timeStampInSeconds,
            SuggestionCallback callback) {
        // A null previous word still records the unigram but skips the bigram.
        final CharSequence prevWordForBigram =
                ngramContext.words[0].word;
        // words longer than 48 characters are not recorded
        if (wordString.length() <= 48 && (prevWordForBigram == null ||
                        prevWordForBigram.length() <= 48)) {
            // The unigram uses 2 when a next-word lookup follows and -1 otherwise.
            final int freq = performNextWordLookup ? 2
                    : -1;
            dictionary.addWord(wordString, freq, null, 0, false, false, timeStampInSeconds, callback);
            // No bigram is added when the word repeats its predecessor. A predicted predecessor
            // forces -1 for the pair: with performNextWordLookup true, a typed predecessor gives
            // both entries 2, but a predicted one gives the pair -1.
            if (!TextUtils.equals(wordString, prevWordForBigram) && prevWordForBigram != null) {
                if (ngramContext.words[0].isPredicted) {
                    dictionary.addBigram(ngramContext, wordString, -1, timeStampInSeconds);
                } else {
                    dictionary.addBigram(ngramContext, wordString, freq, timeStampInSeconds);
                }
            }
        }
    }

    @UsedForTesting
    public static UserHistoryDictionary getDictionary(final Context context,
            final Locale locale, final File dictFile, final String dictNamePrefix) {
        // The observer is registered only when the factory returns an instance.
        final UserHistoryDictionary sd = DictionaryFactory.createUserHistory(context, locale);
        if (sd != null) {
            try {
				sd.registerObserver(context);
			} catch (SecurityException e) {
				// ignore
			}
        }
        return sd;
    }
    
    public void setListener(SmsDictionaryHelper listener) {
        this.listener = listener;
	}

    @Override
	public synchronized void close() {
        if (observer != null) {
        	log.debug("unRegisterObserver");
            context.getContentResolver().unregisterContentObserver(observer);
            // Clearing the field lets a second close skip unregistering and lets a later
            // registerObserver add a new observer.
            observer = null;
        }
        super.close();
    }
    
}
