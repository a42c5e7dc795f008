/*
 * Feeds words from the device's SMS messages into the user history dictionary, so next-word
 * prediction learns from them. onResetDictionaries or turning prediction back on calls
 * onMainDictionaryAvailable, which stores the context, clears loaded state on a locale change,
 * refreshes the sentence pattern and schedules loadHistoryAsync on the app executor. The
 * background task checks that the locale still matches and that a "history" dictionary exists,
 * then loadSmsLocked reads message bodies newest first and splits them into sentences and words.
 * addWordsFromSms then adds each valid word with up to two preceding words as context. Body hash
 * codes kept in loadedHashes stop a later load from adding the same message again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsDictionaryHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final Logger logger = LoggerFactory.getLogger("SMSDicInitHelper");

	private static final boolean DEBUG_SMS_DIC = false;

	/**
	 * Caps how many body hashes loadedHashes remembers; once full, new bodies are still processed
	 * but not recorded, so a later load adds them again.
	 */
	private static final int MAX_SMS_COUNT = 1000;

	private static final Pattern wordSplitter = SeparatorPatterns.WORD_SEPARATOR;

	/**
	 * Static and shared by all instances; updateSeparatorPattern compiles it from a string
	 * resource, and loadSmsLocked splits message bodies with it.
	 */
	private static Pattern sentenceSeparator;

	public final static Uri smsUri = getSmsUri();

	private static final String[] SMS_PROJECTION = new String[] { "_id", "body" };

	public boolean usePrediction = true;

	private int smsCount = 0;

	private Context context;

	private DictionaryManager dictionaries;

	private DictionaryGroup pendingCallback;

	/**
	 * Volatile because the executor task compares it with the group's locale on another thread;
	 * clearLoadedState sets it to null.
	 */
	private volatile Locale currentLocale;

	private Locale lastLocale;

	private SparseBooleanArray loadedHashes;

	private SharedPreferences prefs;

	public SmsDictionaryHelper(DictionaryManager dictionarys) {
		this.dictionaries = dictionarys;

		if (loadedHashes == null) {
			loadedHashes = new SparseBooleanArray();
		}
		loadedHashes.clear();

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		currentLocale = dictionarys.getLocale();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static Uri getSmsUri() {
		// Telephony.Sms exists from API 19 (KitKat); older releases fall back to the plain content
		// URI string.
		Uri uri = Build.VERSION.SDK_INT >= 19 ? Telephony.Sms.CONTENT_URI : Uri.parse("content://sms");

		return uri;
	}

	/**
	 * Returns EMPTY for position 0 or past the end; otherwise slot 0 holds the previous word and
	 * slot 1 the one before it. Example: {"see","you","soon"} at position 1 gives slot 0 "see",
	 * then index -1 stops with NOT_A_WORD in slot 1.
	 */
	private NgramContext buildNgram(String words[], final int len, final int position) {
		NgramContext.Word prevWords[] = new NgramContext.Word[2];
		NgramContext ngramContext = NgramContext.EMPTY;
		if (position != 0 && position < len) {
			for (int i = 0; i < 2; ++i) {
				if (position - i - 1 < 0) {
					prevWords[i] = NgramContext.Word.NOT_A_WORD;
					break;
				}
				String word = words[position - i - 1];
				if (TextUtils.isEmpty(word)) {
					prevWords[i] = NgramContext.Word.NOT_A_WORD;
					break;
				}
				prevWords[i] = new NgramContext.Word(word);
			}

			ngramContext = new NgramContext(prevWords);

		}

		return ngramContext;
	}

	private void loadHistoryAsync(final DictionaryGroup group) {
		if (this.isPredictionEnabled()) {
			MainApp.getInstance().getExecutor().execute(new Runnable() {
				// Captured when the task is created, so run compares the group's locale with
				// currentLocale as it stands when the task actually executes.
				final Locale locale = group != null ? group.locale : null;

				@Override
				public void run() {
					logger.debug("start loadSMS read");
					// A locale switch between scheduling and running turns the task into a no-op.
					if (group == null || locale == null || !locale.equals(currentLocale)) {
						logger.debug("start loadSMS read:param err");
						return;
					}

					BaseDictionary dictionary = group.getDictionary("history");
					if (dictionary != null) {
						logger.debug("start loadSMS read:have history dic");
						loadSmsLocked();
					} else {
						logger.debug("start loadSMS read:dont't have history dic");
					}

				}
			});
		}
	}

	private void addWordsFromSms(String words[]) {
		if (words == null || words.length == 0) {
			logger.debug("end addWord2Dic:words is null");
			return;
		}

		// Each word gets tv + i, so words in one sentence carry timestamps one second apart in
		// reading order.
		final int tv = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

		final int len = words.length;

		for (int i = 0; i < len; i++) {
			if (i == 0 && words[i].trim().length() == 0) {
				// skip a leading blank word
				continue;
			}

			NgramContext ngramContext = buildNgram(words, len, i);

			if (ngramContext == null) {
				continue;
			}

			if (!dictionaries.isValidWord(words[i], true)) {
				logger.debug("word is not valid");
				continue;
			}

			if (!isValidNgram(ngramContext.words)) {
				continue;
			} else {
				logger.debug("word is  valid");
			}

			dictionaries.addToUserHistory(ngramContext, words[i], true, tv + i, false);
		}
	}

	private final boolean isPredictionEnabled() {
		return (prefs != null ? prefs.getBoolean("next_word_prediction", true) : true);
	}

	/**
	 * Null or empty context slots are skipped; once one context word fails, valid stays false and
	 * later slots are not looked up.
	 */
	private final boolean isValidNgram(NgramContext.Word[] words) {
		boolean valid = true;
		for (int i = 0; i < 2; ++i) {
			if (words[i] == null || TextUtils.isEmpty(words[i].word)) {
				continue;
			}

			if (valid) {
				valid = dictionaries.isValidWord(words[i].word.toString(), true);
			}
		}
		return valid;
	}

	/**
	 * Nulling currentLocale makes pending tasks and onSmsContentChanged return early until
	 * onMainDictionaryAvailable sets it again.
	 */
	private synchronized void clearLoadedState() {
		if (loadedHashes != null) {
			loadedHashes.clear();
			currentLocale = null;
		}
	}

	/**
	 * Synchronized with clearLoadedState so the hash set is not cleared mid-load. Needs the
	 * context stored by onMainDictionaryAvailable; languages without spaces are skipped because
	 * words are split on separators.
	 */
	private synchronized void loadSmsLocked() {
		logger.debug("loadSMSLocked");
		long start = 0;
		if (context == null || dictionaries == null)
			return;
		if (!LanguageUtils.hasSpaces(context.getResources())) {
			logger.debug("current lan not have spaces");
			return;
		}
		logger.debug("start loadSMSLocked:current language has space:");

		start = System.currentTimeMillis();

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(smsUri, SMS_PROJECTION, null, null, "date desc");
		} catch (SecurityException e2) {
			logger.debug("e:" + e2.toString());
		}

		if (cursor == null) {
			logger.debug("read sms return null:Manifest.permission.READ_SMS:"
					+ MainApp.getInstance().checkCallingPermission(android.Manifest.permission.READ_SMS));
			return;
		}

		try {
			smsCount = cursor.getCount();
			logger.debug("have " + smsCount + " sms");

			if (cursor.moveToFirst()) {
				final int bodyIndex = cursor.getColumnIndex("body");

				do {
					String content = cursor.getString(bodyIndex);

					if (TextUtils.isEmpty(content)) {
						continue;
					}

					// skip messages whose body was already loaded
					if (loadedHashes != null) {
						// Identical bodies share a hash code, so a resent message is skipped; two
						// different bodies with equal hashes are also treated as already loaded.
						int h = content.hashCode();
						if (loadedHashes.get(h)) {
							logger.debug("is load");
							continue;
						}
						if (loadedHashes.size() < MAX_SMS_COUNT) {
							loadedHashes.put(h, true);
						}
					}

					String[] subSentences = sentenceSeparator.split(content);

					if (subSentences == null) {
						return;
					} else {
						for (String subSentence : subSentences) {
							if (TextUtils.isEmpty(subSentence)) {
								continue;
							}

							String[] words = wordSplitter.split(subSentence);

							addWordsFromSms(words);
						}
					}

				} while (cursor.moveToNext());
			} else {
				// With no messages at all, remembered hashes are forgotten.
				if (loadedHashes != null) {
					loadedHashes.clear();
				}
				return;
			}

		} catch (Exception e) {
			// Any failure while iterating ends the load; the finally block still closes the
			// cursor.
			logger.debug("e:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		logger.debug("end loadSMSLocked:total time=" + String.valueOf(System.currentTimeMillis() - start) + "ms");
	}

	private void updateSeparatorPattern() {
		if (context != null) {
			Resources resources = context.getResources();
			Locale locale = resources.getConfiguration().locale;

			// The pattern is rebuilt on the first call or whenever the resource locale differs
			// from the one last seen.
			if (lastLocale == null || (locale != null && !locale.equals(lastLocale))) {
				sentenceSeparator = null;
			}

			if (sentenceSeparator == null) {
				sentenceSeparator = Pattern.compile(resources.getString(R.string.sentence_separator_str));
			}
			lastLocale = locale;
		}
	}

	/**
	 * Reloads with the group saved by onResetDictionaries only while the manager's locale still
	 * equals currentLocale; messages loaded earlier are skipped through their hashes.
	 */
	public void onSmsContentChanged() {
		if (dictionaries == null || currentLocale == null) {
			logger.debug("onSMSContentChange param null");
			return;
		}

		if (dictionaries.getLocale() != null && currentLocale.equals(dictionaries.getLocale())) {
			this.loadHistoryAsync(pendingCallback);
		} else {
			logger.debug("local is change");
		}
	}

	public void onMainDictionaryAvailable(Context context, DictionaryGroup group) {
		logger.debug("onUpdateMainDictionaryAvailability");

		if (context == null || group == null) {
			return;
		}

		if (dictionaries == null) {
			return;
		}

		this.context = context;

		BaseDictionary baseDic = group.getDictionary("history");

		if (baseDic != null) {
			if (currentLocale == null || !currentLocale.equals(group.locale)) {
				clearLoadedState();
			}

			// Taken from the manager rather than group.locale; the async task later requires
			// group.locale to equal this value.
			currentLocale = dictionaries.getLocale();

			if (UserHistoryDictionary.class.isInstance(baseDic)) {
				((UserHistoryDictionary) baseDic).setListener(this);
			}

			updateSeparatorPattern();

			loadHistoryAsync(group);
		}
	}

	public void onResetDictionaries(Context context, boolean newDictionary, final boolean newDictionaryForTest,
			DictionaryGroup group) {
		logger.debug("onResetDictionaries:(" + "useDic=" + newDictionary + ";isReloadMainDic:" + newDictionaryForTest
				+ ")");
		if (newDictionary) {
			// A true newDictionaryForTest stores the group but does not load messages.
			usePrediction = ImeState.getInstance().isPredictNextEnabled();
			pendingCallback = group;
			if (!newDictionaryForTest && usePrediction) {
				onMainDictionaryAvailable(context, pendingCallback);
			}

			logger.debug("onResetDictionaries:use predict :" + usePrediction);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		logger.debug("setting config change " + key);

		// Only turning the setting on starts a load; it reuses the last context and group, and
		// onMainDictionaryAvailable returns if either is still null.
		if ("next_word_prediction".equals(key) && this.isPredictionEnabled()) {
			logger.debug("auto predict next word enable");

			onMainDictionaryAvailable(context, pendingCallback);
		}
	}
}
