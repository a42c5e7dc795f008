/*
 * Manages the keyboard's language packages and the current input language. It parses input-method
 * subtypes from an XML resource into a map keyed by upper-cased locale, copies bundled dictionary
 * packages from assets into a private directory, merges the server's package list into a database,
 * and keeps every known record sorted by locale priority. init stores the context and loads the
 * subtypes, then schedules a repeating task that syncs packages, rebuilds the layout lists,
 * restores the saved language and may start a download for the system locale. languagePacks is the
 * downloaded-and-checked subset, and currentIndex points into it. Download callbacks unzip
 * archives, record local paths, broadcast progress and results, and then select the downloaded
 * language asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Xml;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import unnamed.PackageDownloadManager.DownloadItem;
import unnamed.PackageDownloadManager.DownloadListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageManager implements AnalyticsTracker2 {
	/**
	 * Key in the PREF store for the current language, written by saveCurrentLanguage as an
	 * upper-cased locale key and read back by getSavedLanguage.
	 */
	static final String KEY_CURRENT_LANGUAGE = "current_language";
	/**
	 * Prefix joined with a raw subtype locale to form the LAYOUT_PREF key that holds a subtype's
	 * whole extra-value string; saveLayout writes it and loadSubtypesFromXml reads it.
	 */
	static final String KEY_LANGUAGE_LAYOUT = "language_layout_";
	/**
	 * Prefix of the layout entry inside a subtype extra value, as in "KeyboardLayoutSet=qwerty".
	 */
	static final String KEY_LAYOUT_TAG = "KeyboardLayoutSet=";
	static final String LAYOUT_PREF = "language_layout";
	static final String PREF = "language";
	private static final String TAG_METHOD = "input-method";
	private static final String TAG_SUBTYPE = "subtype";
	/**
	 * Rebuilt by initLayouts with toLocaleKey keys; several locales share one list instance, so
	 * mutating a list from getLayouts affects all of them.
	 */
	private final Map<String, List<String>> layoutsByLocale = new HashMap<String, List<String>>();
	/**
	 * Last locale tried by getDefaultSubtype before the fallback subtype, and the value
	 * getLanguageCode uses for a null code.
	 */
	private static final String DEFAULT_LOCALE = "en_US";
	/**
	 * Download type that links the listener registered in init to the downloads started by
	 * downloadPackage.
	 */
	public static final int DOWNLOAD_TYPE_LANGUAGE = 1;

	// Maps a package id to the full locale it stands for
	private static final HashMap<String, String> countryLocaleMap = new HashMap<String, String>();;
	static {
		countryLocaleMap.put("FR", "FR_FR");
		countryLocaleMap.put("IT", "IT_IT");
		countryLocaleMap.put("DE", "DE_DE");
		countryLocaleMap.put("ES", "ES_ES");
		countryLocaleMap.put("HI", "HI_IN");
		countryLocaleMap.put("IN", "IN_ID");
	}

	/**
	 * Serialises for log lines only: null becomes the literal "null", and if Gson throws, the
	 * object's own toString is used instead.
	 */
	static String toJsonString(Object o) {
		String jsonStr;
		try {
			jsonStr = o == null ? "null" : new Gson().toJson(o);
		} catch (Throwable e) {
			jsonStr = o.toString();
		}
		return jsonStr;
	}

	/**
	 * Builds the download key passed to PackageDownloadManager, e.g. id "FR" gives "language_FR".
	 */
	public static String getLanguageKey(String id) {
		return "language_" + id;
	}

	final static Logger logger = LoggerFactory.getLogger("LanguageMgr");
	/**
	 * Null until the first restore runs; getCurrentSubtype treats null as "not restored yet" and
	 * reads the saved language instead of currentIndex.
	 */
	private List<LanguagePackageRecord> languagePacks;

	/**
	 * Returns a new sorted copy, null for null input, and an unsorted copy when there is no
	 * default locale. Each record gets a weight with separate digit tiers: a full locale match
	 * adds 10^12, a language match 10^9, a country match 10^6, the language's priority times 1000,
	 * and the record's reversed list position. The list is then sorted by descending weight.
	 */
	public static List<LanguagePackageRecord> sortByLocalePriority(final List<LanguagePackageRecord> items) {
		List<LanguagePackageRecord> sorted = null;
		if (items == null) {
		} else {
			sorted = new ArrayList<LanguagePackageRecord>();
			sorted.addAll(items);

			// try to prioritize by current locale
			Locale curLocale = Locale.getDefault();
			if (curLocale == null) {
			} else {
				String myLocale = StringUtils.canonical(curLocale.toString());
				String myLangCode = StringUtils.canonical(curLocale.getLanguage());
				String mCountryCode = StringUtils.canonical(curLocale.getCountry());

				Map<String, Long> langCodesMap = new HashMap<String, Long>();
				final Map<LanguagePackageRecord, Long> lanIndexMap = new HashMap<LanguagePackageRecord, Long>();
				for (LanguagePackageRecord item : items) {
					if (item != null) {
						// Reversed position, so in a list of three the first item gets 2 and the
						// last gets 0; earlier items win when everything else is equal. indexOf
						// finds the first equal element, so equal duplicates share one value.
						long itemIndex = items.size() - items.indexOf(item) - 1;
						lanIndexMap.put(item, itemIndex);
						if (item.getLang() != null) {
							String[] locales = StringUtils.canonical(item.getLang()).split("_");
							if (locales != null && locales.length > 0) {
								String lang2Code = locales[0];
								// Only the first record of each language code sets its priority,
								// so every package of that language shares the largest index,
								// taken from its earliest entry.
								if (!langCodesMap.containsKey(lang2Code)) {
									langCodesMap.put(lang2Code, itemIndex);
								}
							}
						}
					}
				}

				final Map<LanguagePackageRecord, Long> weights = new HashMap<LanguagePackageRecord, Long>();
				for (LanguagePackageRecord item : items) {
					if (item != null) {
						if (item.getLang() == null) {
							weights.put(item, 0L);
							continue;
						}
						String[] locales = StringUtils.canonical(item.getLang()).split("_");
						if (locales == null || locales.length <= 0) {
							weights.put(item, 0L);
						} else {
							long weight = 0;
							String lang2Code = locales[0];
							// A lang without a country part keeps "", which counts as a country
							// match whenever the default locale has no country either.
							String country2Code = "";
							if (locales.length >= 2) {
								country2Code = locales[1];
							}
							Long priority = langCodesMap.get(lang2Code);
							Long indexInList = lanIndexMap.get(item);
							// Worked example with default fr_FR and items [en_US, fr_CA, fr_FR]:
							// fr_FR gets 10^12+10^9+10^6+1*1000+0 = 1,001,001,001,000; fr_CA gets
							// 10^9+1000+1 = 1,000,001,001; en_US gets 2*1000+2 = 2002. The
							// resulting order is fr_FR, fr_CA, en_US.
							long wholeLocaleEqual = lang2Code.equalsIgnoreCase(myLangCode)
									&& country2Code.equalsIgnoreCase(mCountryCode) ? 1 : 0;
							weight += wholeLocaleEqual * 1000 * 1000 * 1000 * 1000;
							long languageEqual = lang2Code.equalsIgnoreCase(myLangCode) ? 1 : 0;
							weight += languageEqual * 1000 * 1000 * 1000;
							long countryEqual = country2Code.equalsIgnoreCase(mCountryCode) ? 1 : 0;
							weight += countryEqual * 1000 * 1000;
							// bigger = better
							weight += (priority != null ? priority : 0) * 1000;
							// bigger = better
							weight += indexInList != null ? indexInList : 0;
							weights.put(item, weight);
						}
					}
				}
				// Higher weight sorts first; Collections.sort is stable, so records with equal
				// weights keep their input order.
				Collections.sort(sorted, new Comparator<LanguagePackageRecord>() {
					@Override
					public int compare(LanguagePackageRecord lhs, LanguagePackageRecord rhs) {
						long lw = weights.get(lhs);
						long rw = weights.get(rhs);
						return lw == rw ? 0 : (lw > rw ? -1 : 1);
					}
				});
			}
		}
		return sorted;
	}

	/**
	 * Keeps only the server items whose upper-cased locale has a parsed subtype, so
	 * loadSubtypesFromXml must have filled subtypesByLocale first; init does this before
	 * scheduling the sync.
	 */
	private Vector<LanguagePackageInfo> filterSupportedSubtypes(final Vector<LanguagePackageInfo> serverItems) {
		Vector<LanguagePackageInfo> resItems = new Vector<LanguagePackageInfo>(ListUtils.size(serverItems));
		final Set<String> subTypes = subtypesByLocale.keySet();
		for (LanguagePackageInfo dictionaryInfo : serverItems) {
			String locale = toLocaleKey(dictionaryInfo.getLocale());
			if (!subTypes.contains(locale)) {
				logger.info("filterLocalLanguage not supported:" + locale);
				continue;
			}
			resItems.add(dictionaryInfo);
		}
		return resItems;
	}

	/**
	 * Handles three layouts on disk. A non-zip path is used directly. For a zip, the sibling
	 * "<path>.dir" written by onPostProcess is used if it is a valid dictionary directory;
	 * otherwise the first "<lang>.dict" found under it is used. A header that fails isValid is
	 * closed and null is returned, and null is also returned when nothing is found.
	 */
	public static DictionaryData loadDictionary(String localPath, String lang) {
		DictionaryData dictionaryHeader = null;
		File file = new File(localPath);
		if (!FileUtils.isZipFile(file)) {
			dictionaryHeader = new DictionaryData(file.getAbsolutePath(), 0, file.length(), false, Locale.getDefault(), "cell");
		} else {
			File extractedDir = new File(localPath + ".dir");
			if (DictionaryManager.isValidDictionaryDir(extractedDir)) {
				dictionaryHeader = new DictionaryData(extractedDir.getAbsolutePath(), 0, extractedDir.length(), false, Locale.getDefault(), "cell");
			} else {
				File[] dicts = FileUtils.findFiles(extractedDir, lang.toString() + ".dict");
				if (dicts != null && dicts.length > 0) {
					dictionaryHeader = new DictionaryData(dicts[0].getAbsolutePath(), 0, dicts[0].length(), false, Locale.getDefault(), "cell");
				}
			}
		}
		if (dictionaryHeader != null && !dictionaryHeader.isValid()) {
			logger.error("loadDictionary:error: localPath:" + localPath + " locale:" + lang);
			IoUtils.closeQuietly(dictionaryHeader);
			dictionaryHeader = null;
		}
		return dictionaryHeader;
	}

	public static LanguageManager getInstance() {
		// State lives on the object the application's component registry hands out, not in
		// statics, apart from the constants and the country map.
		return MainApp.getInstance().getComponent(LanguageManager.class);
	}

	/**
	 * Broadcast actions are prefixed with the app's package name; they are evaluated during class
	 * initialisation, which needs MainApp's instance to exist already.
	 */
	public static final String ACTION_LANGUAGE_INITED = AppUtils.getPackageName(MainApp.getInstance()) + ".LANGUAGE_INITED";
	public static final String ACTION_LANGUAGE_UPDATE = AppUtils.getPackageName(MainApp.getInstance()) + ".LANGUAGE_UPDATE";
	public static final String ACTION_LANGUAGE_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".LANGUAGE_CHANGED";
	public static final String ACTION_LANGUAGE_REMOVED = AppUtils.getPackageName(MainApp.getInstance()) + ".LANGUAGE_REMOVED";
	public static final String ACTION_LANGUAGE_STATE_CHANGED =
			AppUtils.getPackageName(MainApp.getInstance()) + ".LANGUAGE_STATE_CHANGED";
	public static final String ACTION_LANGUAGE_DOWNLOAD_PROGRESS = AppUtils.getPackageName(MainApp.getInstance())
			+ ".ACTION_LANGUAGE_DOWNLOAD_PROGRESS";
	public static final String ACTION_LANGUAGE_DOWNLOAD_SUCCESS = AppUtils.getPackageName(MainApp.getInstance())
			+ ".ACTION_LANGUAGE_DOWNLOAD_SUCCESS";
	public static final String ACTION_LANGUAGE_DOWNLOAD_FAILED = AppUtils.getPackageName(MainApp.getInstance())
			+ ".ACTION_LANGUAGE_DOWNLOAD_FAILED";
	/**
	 * Set in init; any method that touches resources, preferences paths or broadcasts needs init
	 * to have run first.
	 */
	Context context;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keys are toLocaleKey values such as "EN_US"; setLayout replaces entries in place, and a
	 * reload clears the whole map.
	 */
	private Map<String, InputMethodSubtype> subtypesByLocale = new HashMap<String, InputMethodSubtype>();
	/**
	 * Replaced as a whole under the object lock by updateAllPackages; callers that need to iterate
	 * should take the copy from getPackages.
	 */
	List<LanguagePackageRecord> allLanguagePacks = new ArrayList<LanguagePackageRecord>();
	/**
	 * Index into languagePacks. It is -1 only transiently inside a restore, or after
	 * switchLanguage is given a record not in the list, in which case getCurrentSubtype falls back
	 * to the default subtype.
	 */
	private int currentIndex = 0;
	final SerialExecutor taskRunner = new SerialExecutor("LanguageMgr", 1);
	private String pendingLanguage = null;
	private LoadedDictionary currentDictionary = null;

	/**
	 * Expects a root input-method tag with only subtype children. The map is cleared first, and
	 * any other child tag throws, leaving just the subtypes read so far. Exceptions are printed,
	 * not rethrown. A later subtype with the same upper-cased locale overwrites an earlier one.
	 */
	private void loadSubtypesFromXml(int xmlId) {
		subtypesByLocale.clear();
		XmlResourceParser parser = null;
		try {
			final Resources res = context.getResources();
			parser = res.getXml(xmlId);
			if (parser == null) throw new XmlPullParserException("resource : " + xmlId + " can't find");
			AttributeSet attrs = Xml.asAttributeSet(parser);
			int type;
			// Parse the first tag
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
					&& type != XmlPullParser.START_TAG) {
			}
			if (!TAG_METHOD.equals(parser.getName())) {
				throw new XmlPullParserException("resource : " + xmlId + " does not start with "
						+ TAG_METHOD + " tag");
			}

			// Parse subtypes in input-method tag.
			final int depth = parser.getDepth();
			// Reads until the end tag at the root's depth, so nested end tags inside a subtype do
			// not stop the loop early.
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (!TAG_SUBTYPE.equals(parser.getName())) {
					throw new XmlPullParserException("resource : " + xmlId + " in " + TAG_METHOD
							+ " does not start with " + TAG_SUBTYPE + " tag");
				}
				final TypedArray a = res.obtainAttributes(attrs, R.styleable.InputMethod_Subtype);
				// A layout string saved earlier for this raw locale takes precedence over the
				// XML's persistent layout attribute, so a choice made through setLayout survives a
				// reload.
				InputMethodSubtype subtype = SubtypeFactory.create(a.getResourceId(0 /* nameId */, 0),
						a.getResourceId(1 /* iconId */, 0), a.getString(2 /* locale */),
						a.getString(3 /* mode */),
						getLayoutSetting(a.getString(2 /* locale */), a.getString(7 /* persistentKbLayout */)),
						a.getBoolean(4 /* isAuxiliary */, false),
						a.getBoolean(5 /* overridesImplicitlyEnabledSubtype */, false),
						a.getInt(8 /* subtypeId */, 0));
				// The TypedArray must be recycled once its values have been read.
				a.recycle();
				String locale = toLocaleKey(subtype.getLocale());
				subtypesByLocale.put(locale, subtype);
				if (logger.isDebugEnabled()) {
					logger.debug("parseSubtype:" + locale);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(parser);
		}
	}

	private void initLocalPackages(DbUtils db) throws DbException, IOException {
		AssetManager assetManager = context.getResources().getAssets();
		Locale curLocale = Locale.getDefault();
		String curLocal = StringUtils.canonical(curLocale.toString());
		String curLang = StringUtils.canonical(curLocale.getLanguage());

		String assetsDicPath = null;
		List<LanguagePackageRecord> records = DownloadableItem.loadAll(db, LanguagePackageRecord.class);
		final ListUtils.KeyExtractor<LanguagePackageRecord, String> locKey = new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
			@Override
			public String getKey(LanguagePackageRecord item) {
				return item != null ? item.getId() : null;
			}
		};
		for (String name : assetManager.list("langs")) {
			if (StringUtils.isEmpty(name)) {
				continue;
			}
			String[] split = name.split("--");
			if (split == null || split.length < 2) {
				continue;
			}
			String md5 = split[0].toLowerCase(Locale.US);
			String locale = split[1].toUpperCase(Locale.US);
			assetsDicPath = "langs/" + name;
			// Bundled packages use the upper-cased locale as their record id, which is why the id
			// lookup takes a locale.
			LanguagePackageRecord record = ListUtils.findByKey(records, locale, locKey);
			if (record != null && record.isDownloaded()) {
				continue;
			}
			{
				boolean localExisted = StringUtils.equalsIgnoreCase(locale, LanguageConstants.Defaults.LOCALE);
				localExisted = localExisted || StringUtils.equalsIgnoreCase(locale, curLocal)
						|| StringUtils.equalsIgnoreCase(locale, curLang);
				if (localExisted) {
					String localLanguagePackage = getLocalPackagePath(md5);
					// local file
					File outFile = new File(localLanguagePackage);
					// Copies into a ".tmp" file and renames it afterwards, so an interrupted copy
					// never leaves a partial file at the final path that the exists() check would
					// accept next time.
					File targetFile = new File(outFile.getPath() + ".tmp");
					// Stays 0 when the file was already present, so the header then records a size
					// of 0.
					long fileSize = 0;
					if (!outFile.exists()) {
						InputStream input = null;
						FileOutputStream output = null;
						try {
							input = assetManager.open(assetsDicPath);
							output = new FileOutputStream(targetFile);
							fileSize = IoUtils.copy(input, output, 32768);
							targetFile.renameTo(outFile);
							logger.info("initLocalLanguagePackages copy file:" + assetsDicPath);
						} finally {
							IoUtils.closeQuietly(input);
							IoUtils.closeQuietly(output);
						}
					}
					String url = "assets://" + assetsDicPath;
					DictionaryHeader header = new DictionaryHeader("0", url, md5, fileSize, System.currentTimeMillis(), 0);
					LanguagePackageInfo dl = new LanguagePackageInfo(0, locale,
							LanguageConstants.Defaults.nameOf(locale),
							ConfigStatus.ENABLED.getValue(), 0, header);
					Vector<LanguagePackageInfo> localRecords = new Vector<LanguagePackageInfo>(1);
					localRecords.add(dl);
					DownloadableItem.mergeAndSave(db, localRecords, records,
							LanguagePackageInfo.class, LanguagePackageRecord.class, localExisted);
					logger.info("initLocalLanguagePackages updateRecordList:" + toJsonString(dl));
					// Reloads so the record updated below is the one read back from the database
					// after the merge, not the stale list.
					records = DownloadableItem.loadAll(db, LanguagePackageRecord.class);
					LanguagePackageRecord newlyAdded = ListUtils.findByKey(records, locale, locKey);
					if (newlyAdded != null) {
						if (localExisted) {
							newlyAdded.setChecked(true);
						}
						newlyAdded.updateLocalPath(db, getLocalPackagePath(newlyAdded.getMd5()));
						logger.info("initLocalLanguagePackages onPackageDownloadSuccess:" + toJsonString(newlyAdded));
					}
				}
			}
		}
	}

	/**
	 * A null list is ignored and the previous list kept; otherwise the list is stored in
	 * locale-priority order.
	 */
	private synchronized void updateAllPackages(List<LanguagePackageRecord> packages) {
		if (packages != null) {
			allLanguagePacks = sortByLocalePriority(packages);
		}
	}

	/**
	 * Before the first restore, the subtype comes from the saved language key. An empty list or an
	 * out-of-range index gives the default subtype, as does a record without a lang. Otherwise the
	 * subtype comes from the current record's upper-cased lang. The result can be null when no
	 * subtype was parsed for that locale.
	 */
	public InputMethodSubtype getCurrentSubtype() {
		InputMethodSubtype subtype = null;
		if (languagePacks == null && subtypesByLocale != null && getSavedLanguage() != null) {
			subtype = subtypesByLocale.get(getSavedLanguage());
		} else if (currentIndex < 0 || languagePacks == null || languagePacks.size() == 0
				|| currentIndex >= languagePacks.size()) {
			subtype = getDefaultSubtype();
		} else if (languagePacks.get(currentIndex).getLang() == null) {
			subtype = getDefaultSubtype();
		} else {
			subtype = subtypesByLocale.get(toLocaleKey(languagePacks.get(currentIndex).getLang()));
		}
		return subtype;
	}

	/**
	 * Returns null when nothing is saved or the preference read throws.
	 */
	String getSavedLanguage() {
		String language = null;
		try {
			language = PreferenceUtils.getString(PREF, KEY_CURRENT_LANGUAGE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return language;
	}

	/**
	 * Returns defaultValue when no layout string is saved for the locale, and null if the read
	 * throws.
	 */
	public String getLayoutSetting(String locale, String defaultValue) {
		String layout = null;
		try {
			layout = PreferenceUtils.getString(LAYOUT_PREF, KEY_LANGUAGE_LAYOUT + locale, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	public Collection<InputMethodSubtype> getSubtypes() {
		return subtypesByLocale == null ? null : subtypesByLocale.values();
	}

	/**
	 * Copies under the lock, so callers can iterate while a sync replaces allLanguagePacks.
	 */
	public synchronized List<LanguagePackageRecord> getPackages() {
		return ListUtils.copyOf(allLanguagePacks);
	}

	/**
	 * Rebuilds languagePacks from the downloaded and checked packages and selects the first one
	 * whose lang equals the argument, ignoring case; with no match it takes index 0. The chosen
	 * lang is persisted only when the list is non-empty.
	 */
	private synchronized void restoreLanguage(String languageToSelect) {
		languagePacks = DownloadableItem.getDownloadedAndChecked(getPackages());
		currentIndex = -1;
		if (languagePacks != null && languageToSelect != null) {
			for (int i = 0; i < languagePacks.size(); i++) {
				String lang = languagePacks.get(i).getLang();
				if (lang != null && lang.equalsIgnoreCase(languageToSelect)) {
					currentIndex = i;
					break;
				}
			}
		}
		if (currentIndex == -1) {
			currentIndex = 0;
		}
		if (ListUtils.size(languagePacks) > 0) {
			saveCurrentLanguage(languagePacks.get(currentIndex).getLang());
		}
	}

	/**
	 * Same as restoreLanguage, but the target is the language saved in preferences, so the
	 * selection survives restarts and package list refreshes.
	 */
	private synchronized void restoreSavedLanguage() {
		languagePacks = DownloadableItem.getDownloadedAndChecked(getPackages());
		String prevLang = getSavedLanguage();
		currentIndex = -1;
		if (languagePacks != null && prevLang != null) {
			for (int i = 0; i < languagePacks.size(); i++) {
				String lang = languagePacks.get(i).getLang();
				if (lang != null && lang.equalsIgnoreCase(prevLang)) {
					currentIndex = i;
					break;
				}
			}
		}
		if (currentIndex == -1) {
			currentIndex = 0;
		}
		if (ListUtils.size(languagePacks) > 0) {
			saveCurrentLanguage(languagePacks.get(currentIndex).getLang());
		}
	}

	public List<String> getLayouts(String locale) {
		return layoutsByLocale.get(toLocaleKey(locale));
	}

	/**
	 * Upper-cases with Locale.US so the key does not depend on the device locale's casing rules,
	 * e.g. "en_us" becomes "EN_US"; null stays null.
	 */
	static String toLocaleKey(String locale) {
		return locale == null ? null : locale.toUpperCase(Locale.US);
	}

	/**
	 * Loads the dictionary of the first downloaded record in priority order whose lang equals the
	 * argument, ignoring case. Returns null for a null argument, no match, or an invalid file.
	 */
	LoadedDictionary findDictionary(String localeString) {
		LoadedDictionary dictionaryHeader = null;
		if (localeString == null) {
		} else {
			if (ListUtils.size(allLanguagePacks) > 0) {
				for (LanguagePackageRecord lang : allLanguagePacks) {
					if (lang != null && lang.isDownloaded()
							&& localeString.equalsIgnoreCase(lang.getLang())) {
						dictionaryHeader = loadDictionary(lang.getLocalPath(), localeString);
						break;
					}
				}
			}
		}
		return dictionaryHeader;
	}

	/**
	 * Tries the full locale first, then only the language, so "fr_CA" falls back to a "fr"
	 * package.
	 */
	public LoadedDictionary getDictionary(Locale locale) {
		LoadedDictionary dictionaryHeader = findDictionary(locale.toString());
		return dictionaryHeader == null ? findDictionary(locale.getLanguage()) : dictionaryHeader;
	}

	/**
	 * Runs the restore on the app executor with no delay, so languagePacks is not yet updated when
	 * this returns.
	 */
	public synchronized void refreshLanguages() {
		MainApp.getInstance().getExecutor().schedule(new Runnable() {
			@Override
			public void run() {
				restoreSavedLanguage();
			}
		}, 0);
	}

	@Override
	public void init(final Context srcContext) {
		context = srcContext;
		loadSubtypesFromXml(R.xml.method_local);
		MainApp.getInstance().getExecutor().scheduleAtFixedRate(new Runnable() {
			// Belongs to this Runnable only, so ACTION_LANGUAGE_INITED is sent once, after the
			// first sync, and later runs skip it.
			boolean initialized = false;

			@Override
			public void run() {
				syncPackages();
				initLayouts();
				restoreSavedLanguage();
				if (!initialized) {
					BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_LANGUAGE_INITED);
					initialized = true;
				}
				// Runs last, once packages are loaded; otherwise onConfigurationChanged returns
				// early on an empty list.
				onConfigurationChanged(context.getResources().getConfiguration());
			}
		}, 0, 6 * 3600 * 1000);// 6 hours
		PackageDownloadManager.getInstance().addListener(DOWNLOAD_TYPE_LANGUAGE,
				new DownloadListener() {
					@Override
					public void onStart(DownloadItem item) {
						BroadcastUtils.sendBroadcast(context, mainHandler,
							DownloadableItem.withProgress(null, item.tag, 0, item.length),
							ACTION_LANGUAGE_DOWNLOAD_PROGRESS);
						StatsTracker.featureEvents.logLangDownloadStart(item.tag instanceof LanguagePackageRecord ?
								((LanguagePackageRecord) item.tag).getId() : "");
					}

					@Override
					public void onProgress(DownloadItem item, long offset) {
						BroadcastUtils.sendBroadcast(context, mainHandler,
							DownloadableItem.withProgress(null, item.tag, offset, item.length),
							ACTION_LANGUAGE_DOWNLOAD_PROGRESS);
					}

					@Override
					public boolean onPostProcess(DownloadItem item) {
						boolean ret = true;
						StatsTracker.featureEvents.logLangDownloadOk(item.tag instanceof LanguagePackageRecord ?
								((LanguagePackageRecord) item.tag).getId() : "");
						// extract an archived package next to the download
						File file = new File(item.localPath);
						if (FileUtils.isZipFile(file)) {
							File targetFile = new File(item.localPath + ".dir");
							boolean succ = FileUtils.unzip(file, targetFile);
							if (!succ) ret = false;
						}
						if (ret) {
							logger.debug("onPostProcess:updateDbOnSuccess");
							updateDbOnSuccess(item);
						}
						return ret;
					}

					@Override
					public void onSuccess(DownloadItem owner) {
						try {
							if (owner.tag instanceof LanguagePackageRecord) {
								LanguagePackageRecord record = (LanguagePackageRecord) owner.tag;
								// allLanguagePacks is guarded by this object's lock, so the
								// sibling update holds it as well.
								synchronized (LanguageManager.this) {
									record.propagateToSiblings(allLanguagePacks);
								}
								ImeServiceClient.getInstance().sendStat(ResourceKeys.LANGUAGE, record.getId());
								BroadcastUtils.sendBroadcast(context, mainHandler,
									DownloadableItem.withItemId(null, owner.tag),
									ACTION_LANGUAGE_DOWNLOAD_SUCCESS);
								// Selects by record id; restoreLanguage compares it with each
								// record's lang, ignoring case.
								selectLanguageAsync(record.getId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinished(DownloadItem owner, boolean cancelled, String err) {
						// Broadcasts ACTION_LANGUAGE_DOWNLOAD_FAILED together with the cancelled
						// flag and error text, and logs a failure event.
						BroadcastUtils.sendBroadcast(context, mainHandler,
							DownloadableItem.withResult(null, owner.tag, cancelled, err),
							ACTION_LANGUAGE_DOWNLOAD_FAILED);
						StatsTracker.featureEvents.logLangDownloadFail(owner.tag instanceof LanguagePackageRecord ?
								((LanguagePackageRecord) owner.tag).getId() : "", cancelled);
					}

					void updateDbOnSuccess(DownloadItem item) {
						try {
							if (item.tag instanceof LanguagePackageRecord) {
								LanguagePackageRecord record = (LanguagePackageRecord) item.tag;
								record.updateLocalPath(DatabaseHolder.getInstance().getDbUtils(), item.localPath);
								logger.info("updateDbOnSuccess: id:" + record.getId() + " localPath:" + item.localPath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Acts only when packages are known, a locale is set and Wi-Fi or mobile data is connected.
	 * The built-in default locale is never downloaded. Otherwise it finds a record whose mapped id
	 * equals the upper-cased locale, falling back to one whose lang equals the upper-cased
	 * language, and starts its download if it is not already downloaded. Example: locale fr_FR
	 * gives key "FR_FR", which matches id "FR" through countryLocaleMap.
	 */
	public void onConfigurationChanged(Configuration configuration) {
		if (allLanguagePacks == null || allLanguagePacks.size() == 0) {

		} else if (configuration != null && configuration.locale != null
				&& (NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context))) {
			Locale locale = configuration.locale;
			String key;
			// An empty locale string falls back to the default key and so never triggers a
			// download.
			if (TextUtils.isEmpty(locale.toString())) {
				key = LanguageConstants.Defaults.LOCALE;
			} else {
				key = locale.toString().toUpperCase(Locale.US);
			}
			if (TextUtils.equals(key, LanguageConstants.Defaults.LOCALE)) {
				logger.info("onConfigOrNetChange: Lang is default:" + locale);
			} else {
				final List<LanguagePackageRecord> langList = getPackages();
				LanguagePackageRecord record = ListUtils.findByKey(langList, key,
						new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
							@Override
							public String getKey(LanguagePackageRecord item) {
								return item != null ? (countryLocaleMap.get(item.getId()) == null ?
										item.getId() : countryLocaleMap.get(item.getId()))
										: null;
							}
						});
				if (record == null) {
					final String langLocale = TextUtils.isEmpty(locale.getLanguage()) ?
							LanguageConstants.Defaults.LOCALE : locale.getLanguage().toUpperCase(Locale.US);
					record = ListUtils.findByKey(langList, langLocale,
							new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
								@Override
								public String getKey(LanguagePackageRecord item) {
									return item.getLang();
								}
							});
				}
				if (record != null && !record.isDownloaded()) {
					logger.info("onConfigOrNetChange: Lang start downloading:" + locale);
					getInstance().startDownload(record.getId());
				} else {
					logger.info("onConfigOrNetChange: Lang is not support or downloaded:" + locale);
				}
			}
		}
	}

	/**
	 * Wraps at the ends: with three packages, index 2 plus 1 gives 0 and index 0 minus 1 gives 2.
	 * Offsets that go further past an end also land on 0 or the last index rather than wrapping
	 * modularly. The index moves in every case, but saving, notifying the IME and broadcasting
	 * happen only when the resulting subtype differs.
	 */
	public void switchLanguageByOffset(LatinIME latinIme, int offset) {
		if (languagePacks != null) {
			// start from the current language in the enabled languages
			int i = currentIndex;
			// try to switch, wrapping around at both ends
			i = i + offset < languagePacks.size() ? (i + offset >= 0 ? (i + offset) : languagePacks
					.size() - 1) : 0;
			InputMethodSubtype oldSubtype = getCurrentSubtype();
			currentIndex = i;
			InputMethodSubtype subtype = getCurrentSubtype();
			if (subtype != null && !subtype.equals(oldSubtype)) {
				StatsTracker.logKbChangeLang(subtype.getLocale());
				StatsTracker.featureEvents.logSwitchLanguage(subtype.getLocale());
				saveCurrentLanguage(subtype.getLocale());
				latinIme.onCurrentInputMethodSubtypeChanged(subtype);
				
				BroadcastUtils.sendBroadcast(context, mainHandler, new Intent(), ACTION_LANGUAGE_CHANGED);
			}
		}
	}

	/**
	 * Finds the record with indexOf, so it relies on record equality. A record not in
	 * languagePacks sets the index to -1 and makes the default subtype current.
	 */
	public void switchLanguage(LatinIME latinIme, LanguagePackageRecord record) {
		if (languagePacks != null && record != null) {
			InputMethodSubtype oldSubtype = getCurrentSubtype();
			currentIndex = languagePacks.indexOf(record);
			final InputMethodSubtype newSubtype = getCurrentSubtype();
			if (newSubtype != null && !newSubtype.equals(oldSubtype)) {
				StatsTracker.logKbChangeLang(newSubtype.getLocale());
				StatsTracker.featureEvents.logSwitchLanguage(newSubtype.getLocale());
				saveCurrentLanguage(newSubtype.getLocale());
				if (latinIme != null) {
					latinIme.onCurrentInputMethodSubtypeChanged(newSubtype);
				}
				BroadcastUtils.sendBroadcast(context, mainHandler, new Intent(), ACTION_LANGUAGE_CHANGED);
			}
		}
	}

	/**
	 * Takes the stored layout preference first. Without one it uses the subtype's
	 * KeyboardLayoutSet entry, then the first layout listed for the locale, and gives "" when
	 * there is no subtype or no layout list. Example: extra
	 * "KeyboardLayoutSet=azerty,AsciiCapable" gives "azerty".
	 */
	String getLayoutForLanguage(String locale) {
		String selectedLayout = PreferenceUtils.getLayout(toLocaleKey(locale), null);
		if (StringUtils.isEmpty(selectedLayout)) {
			InputMethodSubtype subtype = subtypesByLocale.get(toLocaleKey(locale));
			List<String> layouts = getLayouts(locale);
			if (subtype == null || layouts == null || layouts.size() <= 0) {
				selectedLayout = "";
			} else {
				String extraValue = subtype.getExtraValue();
				if (extraValue != null && !extraValue.equals("")) {
					String[] split = extraValue.split(",");
					String layoutSet = "";
					for (String item : split) {
						if (!item.contains("KeyboardLayoutSet")) continue;
						layoutSet = item;
						break;
					}
					split = layoutSet.split("=");
					if (split.length > 1) return split[1];
				}
				selectedLayout = layouts.get(0);
			}
		}
		return selectedLayout;
	}

	/**
	 * Rebuilds the per-locale layout lists, then writes a chosen layout for each of those locales;
	 * getLayoutForLanguage returns any stored choice first, so existing user selections are
	 * rewritten unchanged.
	 */
	public void initLayouts() {
		layoutsByLocale.clear();

		List<String> typicalLayouts = new ArrayList<String>();
		typicalLayouts.add("qwerty");
		typicalLayouts.add("qwertz");
		typicalLayouts.add("azerty");

		layoutsByLocale.put(toLocaleKey("en_US"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("en_GB"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("en_IN"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("pt_PT"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("pt_BR"),typicalLayouts);

		List<String> spanishLayouts = new ArrayList<String>();
		// List order matters, because getLayoutForLanguage falls back to the first entry; Spanish
		// locales therefore default to "spanish".
		spanishLayouts.add("spanish");
		spanishLayouts.addAll(typicalLayouts);
		layoutsByLocale.put(toLocaleKey("es_US"),spanishLayouts);
		layoutsByLocale.put(toLocaleKey("es_419"),spanishLayouts);
		layoutsByLocale.put(toLocaleKey("es"),spanishLayouts);

		List<String> germanLayouts = new ArrayList<String>();
		germanLayouts.add("swiss");
		germanLayouts.addAll(typicalLayouts);
		layoutsByLocale.put(toLocaleKey("de"),germanLayouts);
		layoutsByLocale.put(toLocaleKey("de_CH"),germanLayouts);

		layoutsByLocale.put(toLocaleKey("fr"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("fr_CA"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("fr_CH"),typicalLayouts);

		layoutsByLocale.put(toLocaleKey("it"),typicalLayouts);
		layoutsByLocale.put(toLocaleKey("it_CH"),typicalLayouts);


		List<String> qwetz = new ArrayList<String>();
		qwetz.add("qwerty");
		qwetz.add("qwertz");
		List<String> czechLayouts = new ArrayList<String>();
		czechLayouts.addAll(qwetz);
		czechLayouts.add("czech");
		layoutsByLocale.put(toLocaleKey("cs"), czechLayouts);

		List<String> croatianLayouts = new ArrayList<String>();
		croatianLayouts.add("croatian");
		croatianLayouts.addAll(qwetz);
		layoutsByLocale.put(toLocaleKey("hr"), croatianLayouts);

		List<String> turkLayouts = new ArrayList<String>();
		turkLayouts.add("qwerty");
		turkLayouts.add("turk");
		layoutsByLocale.put(toLocaleKey("tr"), turkLayouts);

		List<String> arLayouts = new ArrayList<String>();
		arLayouts.add("arabic");
		arLayouts.add("arabic_pc");
		layoutsByLocale.put(toLocaleKey("ar"), arLayouts);

		// One pair for each locale key put above; keys are upper-cased to match the lookup in
		// getLayoutForLanguage.
		PreferenceUtils.putLayouts(new Pair<String, String>(toLocaleKey("en_US"),
				getLayoutForLanguage("en_US")), new Pair<String, String>(toLocaleKey("en_GB"),
				getLayoutForLanguage("en_GB")), new Pair<String, String>(toLocaleKey("en_IN"),
				getLayoutForLanguage("en_IN")), new Pair<String, String>(toLocaleKey("pt_PT"),
				getLayoutForLanguage("pt_PT")), new Pair<String, String>(toLocaleKey("pt_BR"),
				getLayoutForLanguage("pt_BR")), new Pair<String, String>(toLocaleKey("es_US"),
				getLayoutForLanguage("es_US")), new Pair<String, String>(toLocaleKey("es_419"),
				getLayoutForLanguage("es_419")), new Pair<String, String>(toLocaleKey("es"),
				getLayoutForLanguage("es")), new Pair<String, String>(toLocaleKey("de"),
				getLayoutForLanguage("de")), new Pair<String, String>(toLocaleKey("de_CH"),
				getLayoutForLanguage("de_CH")), new Pair<String, String>(toLocaleKey("fr"),
				getLayoutForLanguage("fr")), new Pair<String, String>(toLocaleKey("fr_CA"),
				getLayoutForLanguage("fr_CA")), new Pair<String, String>(toLocaleKey("fr_CH"),
				getLayoutForLanguage("fr_CH")),new Pair<String, String>(toLocaleKey("it"),
				getLayoutForLanguage("it")), new Pair<String, String>(toLocaleKey("it_CH"),
				getLayoutForLanguage("it_CH")),new Pair<String, String>(toLocaleKey("hr"),
				getLayoutForLanguage("hr")), new Pair<String, String>(toLocaleKey("cs"),
				getLayoutForLanguage("cs")), new Pair<String, String>(toLocaleKey("tr"),
				getLayoutForLanguage("tr")), new Pair<String, String>(toLocaleKey("ar"),
				getLayoutForLanguage("ar")));
	}

	/**
	 * Runs restoreLanguage on the app executor with no delay; the selection is applied after this
	 * returns.
	 */
	public synchronized void selectLanguageAsync(final String languageToSelect) {
		MainApp.getInstance().getExecutor().schedule(new Runnable() {
			@Override
			public void run() {
				restoreLanguage(languageToSelect);
			}
		}, 0);
	}

	/**
	 * The language must have a parsed subtype. Rebuilds its extra value with the KeyboardLayoutSet
	 * entry first and drops any existing KeyboardLayoutSet entry, keeping the other entries.
	 * "KeyboardLayoutSet=qwerty,AsciiCapable" with "azerty" becomes
	 * "KeyboardLayoutSet=azerty,AsciiCapable".
	 */
	public void setLayout(String lang, String layout) {
		InputMethodSubtype subtype = subtypesByLocale.get(toLocaleKey(lang));
		String extraValue = subtype.getExtraValue();
		StringBuilder builder = new StringBuilder();
		builder.append(KEY_LAYOUT_TAG).append(layout);
		for (String entry : extraValue.split(",")) {
			if (!entry.startsWith(KEY_LAYOUT_TAG)) {
				builder.append(",").append(entry);
			}
		}
		// Saved under the subtype's raw locale, the same key getLayoutSetting reads in
		// loadSubtypesFromXml, so the layout is reapplied when subtypes are parsed again.
		saveLayout(subtype.getLocale(), builder.toString());
		// Replaces the map entry so that getCurrentSubtype and getKeyboardLayout return the new
		// layout right away.
		subtypesByLocale.put(
			toLocaleKey(lang),
			SubtypeFactory.create(subtype.getNameResId(), subtype.getIconResId(), subtype.getLocale(),
				subtype.getMode(), builder.toString(), subtype.isAuxiliary(),
				subtype.overridesImplicitlyEnabledSubtype(), /* id */0));
	}

	public boolean hasLanguages() {
		// False both before the first restore (null list) and when no package is downloaded and
		// checked.
		return ListUtils.size(languagePacks) >= 1;
	}

	public synchronized boolean startDownload(String lang) {
		return downloadPackage(lang, null);
	}

	boolean saveLayout(String locale, String layoutPreference) {
		// Returns false when the preference write throws.
		boolean ret;
		try {
			ret = PreferenceUtils.putString(LAYOUT_PREF, KEY_LANGUAGE_LAYOUT
					+ locale, layoutPreference);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Stores the language upper-cased, matching the keys of subtypesByLocale so getCurrentSubtype
	 * can look it up directly.
	 */
	boolean saveCurrentLanguage(String language) {
		boolean ret;
		try {
			ret = PreferenceUtils.putString(PREF, KEY_CURRENT_LANGUAGE,
					toLocaleKey(language));
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Matches the argument against each record's lang, ignoring case, and returns the English
	 * localized name of the first match, or "" when there is no match or the argument is null.
	 */
	public String getLanguageDisplayName(String packageId) {
		String dispName = "";
		if (packageId != null) {
			List<LanguagePackageRecord> langs = getPackages();
			for (LanguagePackageRecord lang : langs) {
				if (packageId.equalsIgnoreCase(lang.getLang())) {
					dispName = lang.getLocalizedString("en");
					break;
				}
			}
		}
		return dispName;
	}

	/**
	 * Returns false when the id is unknown or the record has no deserialized info or header.
	 * Otherwise it requests a download into the private file named by the header's md5, with the
	 * record as the tag that the listener callbacks cast back. True means the download was
	 * requested, not that it completed.
	 */
	public synchronized boolean downloadPackage(String packageId, DownloadListener downloadListener) {
		boolean ret = true;
		final LanguagePackageRecord dict = ListUtils.findByKey(allLanguagePacks, packageId,
				new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
					@Override
					public String getKey(LanguagePackageRecord item) {
						return item != null ? item.getId() : null;
					}
				});
		if (dict == null || dict.getDeserialized() == null) {
			ret = false;
		} else {
			DictionaryHeader header = dict.getDeserialized().getHeader();
			if (header == null) {
				ret = false;
			} else {
				PackageDownloadManager.getInstance()
						.startDownloadFromRequest(getLanguageKey(packageId), DOWNLOAD_TYPE_LANGUAGE,
								getLocalPackagePath(header.getMd5()), header, dict, downloadListener);
			}
		}
		return ret;
	}

	/**
	 * Returns false only for an unknown id. A failed database write is printed, yet the in-memory
	 * flag stays changed, the state broadcast is sent and a refresh is scheduled.
	 */
	public synchronized boolean setPackageChecked(String packageId, boolean checked) {
		LanguagePackageRecord record = ListUtils.findByKey(allLanguagePacks, packageId,
				new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
					@Override
					public String getKey(LanguagePackageRecord item) {
						return item != null ? item.getId() : null;
					}
				});
		boolean ret;
		if (record == null) {
			ret = false;
		} else {
			try {
				record.setChecked(checked);
				record.updateChecked(DatabaseHolder.getInstance().getDbUtils());
			} catch (Exception e) {
				e.printStackTrace();
			}
			BroadcastUtils.sendBroadcast(context, mainHandler,
				DownloadableItem.withItemId(null, record),
				ACTION_LANGUAGE_STATE_CHANGED);
			refreshLanguages();
			ret = true;
		}
		return ret;
	}

	/**
	 * Tries the system configuration locale first, then en_US, then the fallback subtype from
	 * KeyboardSettings.
	 */
	public InputMethodSubtype getDefaultSubtype() {
		Locale locale = context.getResources().getConfiguration().locale;
		InputMethodSubtype subtype = subtypesByLocale.get(toLocaleKey(locale.toString()));
		if (subtype == null) subtype = subtypesByLocale.get(toLocaleKey(DEFAULT_LOCALE));
		return subtype == null ? KeyboardSettings.getInstance().getFallbackSubtype() : subtype;
	}

	/**
	 * Returns null when the current subtype has no extra value or no KeyboardLayoutSet entry.
	 * Example: "AsciiCapable,KeyboardLayoutSet=qwertz" gives "qwertz".
	 */
	public String getKeyboardLayout() {
		String kbLayout = null;
		InputMethodSubtype subtype = getCurrentSubtype();
		String extraValue = subtype.getExtraValue();
		if (extraValue == null || extraValue.equals("")) {
		} else {
			String[] extraValuePair = extraValue.split(",");
			String layoutFound = "";
			for (String string : extraValuePair) {
				if (string.contains("KeyboardLayoutSet")) {
					layoutFound = string;
					break;
				}
			}
			String[] split = layoutFound.split("=");
			if (split.length > 1) {
				kbLayout = split[1];
			}
		}
		return kbLayout;
	}

	public String getLocalPackagePath(String md5) {
		// Package files sit in the app's private "languages" directory under their md5 name;
		// loadDictionary looks for "<path>.dir" beside them for archives.
		return context.getDir("languages", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5;
	}

	/**
	 * Keeps the order of languagePacks and skips packages whose locale has no parsed subtype, so
	 * the result can be shorter than the package list.
	 */
	public List<InputMethodSubtype> getEnabledSubtypes() {
		List<InputMethodSubtype> list = new ArrayList<InputMethodSubtype>();
		int index = 0;
		if ((index = ListUtils.size(languagePacks)) > 0) {
			for (int i = 0; i < index; ++i) {
				InputMethodSubtype subtype = subtypesByLocale.get(toLocaleKey(languagePacks.get(i).getLang()));
				if (subtype != null) {
					list.add(subtype);
				}
			}
		}
		return list;
	}

	/**
	 * Installs bundled packages, loads records from the database when none are in memory yet, then
	 * fetches the server list, filters it to supported subtypes and merges it into the database.
	 * The finally block always reloads the records and broadcasts ACTION_LANGUAGE_UPDATE,
	 * including after an early return on a bad status or a thrown exception.
	 */
	public void syncPackages() {
		DbUtils db = DatabaseHolder.getInstance().getDbUtils();
		try {
			initLocalPackages(db);
		} catch (Exception e) {
			logger.warn("initLocalLanguagePackages: ", e);
		}
		// Fills the in-memory list before the network call, so readers have data while the request
		// is running.
		if (ListUtils.size(allLanguagePacks) <= 0) {
			updateAllPackages(DownloadableItem.loadAll(db, LanguagePackageRecord.class));
		}
		try {
			LanguagePackageRequest request = new LanguagePackageRequest(
					ImeApiUtils.buildCommonParams(), null);
			LanguagePackageInfos packageInfos = ImeServiceClient.getInstance().loadLanguagePackageInfos(request);
			if (ImeApiUtils.getStatusCode(packageInfos) != ConfigStatus.SUCCESS.getValue()
					|| packageInfos.getItems() == null) {
				return;
			}
			StatsTracker.syncFlags.markLangSynced();
			Vector<LanguagePackageInfo> serverItems = packageInfos.getItems();
			List<LanguagePackageRecord> records = DownloadableItem.loadAll(db,
					LanguagePackageRecord.class);
			serverItems = filterSupportedSubtypes(serverItems);
			DownloadableItem.mergeAndSave(db, serverItems, records, LanguagePackageInfo.class,
					LanguagePackageRecord.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			updateAllPackages(DownloadableItem.loadAll(db, LanguagePackageRecord.class));
			BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_LANGUAGE_UPDATE);
		}
	}

	/**
	 * Returns false for an unknown id or a record without a local path. It deletes the local
	 * files, sets the checked flag to true and clears the download state in the database, then
	 * broadcasts the removal and schedules a refresh so languagePacks drops the package.
	 */
	public synchronized boolean removePackage(String packageId) {
		LanguagePackageRecord record = ListUtils.findByKey(allLanguagePacks, packageId,
				new ListUtils.KeyExtractor<LanguagePackageRecord, String>() {
					@Override
					public String getKey(LanguagePackageRecord item) {
						return item != null ? item.getId() : null;
					}
				});
		boolean ret;
		if (record == null || StringUtils.isEmpty(record.getLocalPath())) {
			ret = false;
		} else {
			try {
				record.clearLocalFiles();
				record.setChecked(true);
				record.clearDownload(DatabaseHolder.getInstance().getDbUtils());
			} catch (Exception e) {
				e.printStackTrace();
			}
			BroadcastUtils.sendBroadcast(context, mainHandler,
				DownloadableItem.withItemId(null, record),
				ACTION_LANGUAGE_REMOVED);
			refreshLanguages();
			ret = true;
		}
		return ret;
	}

	public String getCurrentLanguageShortName() {
		String languageShortName = "";
		// Example: "English (US)" gives "US" from inside the parentheses, "English US" gives
		// "English", and a name without either is returned whole.
		String displayLanguageName = getLanguageDisplayName(getCurrentSubtype().getLocale());
		if (displayLanguageName == null) {
			languageShortName = "";
		} else {
			if (displayLanguageName.contains("(")) {
				languageShortName = displayLanguageName.split("\\(")[1].split("\\)")[0];
			} else if (displayLanguageName.contains(" ")) {
				languageShortName = displayLanguageName.split(" ")[0];
			} else
				languageShortName = displayLanguageName;
		}
		return languageShortName;
	}

	public String getLanguageCode(String langCode) {
		// Returns the upper-cased language part, e.g. "pt_BR" gives "PT" and null gives "EN"; ""
		// splits into one empty part and returns "".
		String[] locales = (langCode == null ? DEFAULT_LOCALE : langCode).split("_");
		return locales.length > 0 ? toLocaleKey(locales[0]) : "";
	}

	public List<LanguagePackageRecord> getPackagesOrLoad() {
		// Before the first restore it computes the downloaded and checked subset on the fly
		// without storing it.
		return languagePacks != null ? languagePacks : DownloadableItem.getDownloadedAndChecked(getPackages());
	}

}
