/*
 * Holds one downloadable package as a database row: remote metadata, the local download path and
 * status, a checked flag, timestamps and the serialized package bytes. The bytes are decoded
 * lazily through the subclass's deserialize and cached in a transient field, which setData clears.
 * Static helpers load a table into records and merge a fresh package list into stored rows,
 * inserting unknown ids and updating the data of known ones. Others filter lists by download state
 * and put id, progress and result extras into Intents. Instance methods write chosen columns
 * through DbUtils and manage the files under localPath.
 */
package unnamed;

import android.content.Intent;

import com.rendalia.util.FieldUnobfuscatable;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class DownloadableItem<T extends PackageData> implements FieldUnobfuscatable {

	/** 主键Id */
	@Id(column = "id")
	@NotNull
	@NoAutoIncrement
	String id;

	/**
	 * This field and the four below hold remote metadata copied from the decoded package header.
	 * populateFrom, updateLocalPath and propagateToSiblings copy it, and clearDownload resets it
	 * to null or 0.
	 */
	@Column(column = "url")
	String url;

	@Column(column = "md5")
	String md5;

	@Column(column = "length")
	long length;

	@Column(column = "updateTime")
	long updateTime;

	@Column(column = "downloads")
	int downloads;

	/** 本地路径 */
	@Column(column = "localPath")
	String localPath;

	/** 下载状态 */
	@Column(column = "localStatus")
	int localStatus;

	/**
	 * Serialized package as written by JsonUtils.serialize. It is the source that getDeserialized
	 * decodes, so it must stay in step with the cached object.
	 */
	@Column(column = "data")
	byte[] data;

	/**
	 * New rows get the checked argument of mergeAndSave. getDownloadedAndChecked filters on this
	 * flag.
	 */
	@Column(column = "checked")
	boolean checked;

	@Column(column = "createAt")
	long createAt;

	/**
	 * Both timestamps are milliseconds from System.currentTimeMillis, set in populateFrom. Each
	 * partial update below writes updateAt along with its own columns.
	 */
	@Column(column = "updateAt")
	long updateAt;

	/**
	 * Not stored. It is filled on the first getDeserialized call or directly by populateFrom, and
	 * reset by setData.
	 */
	@Transient
	T deserialized;
	
	//同ID实体共享下载次数
	@Transient
	int localDownloads;

	/**
	 * Defaults to 0 for a null Intent or a missing extra.
	 */
	public static long getProgressExtra(Intent intent) {
		return intent != null ? intent.getLongExtra("progress", 0) : 0;
	}

	/**
	 * Returns the given Intent, or a new one when null. It adds the id only if item is a
	 * DownloadableItem with a non-null id; any other item leaves the Intent unchanged.
	 */
	public static <R extends DownloadableItem<?>> Intent withItemId(Intent intent, Object item) {
		intent = intent != null ? intent : new Intent();
		if (item instanceof DownloadableItem) {
			final DownloadableItem<?> downloadableItem = (DownloadableItem<?>) item;
			if (downloadableItem.getId() != null) {
				intent.putExtra("id", downloadableItem.getId());
			}
		}
		return intent;
	}

	/**
	 * Progress and length are written whenever item is a DownloadableItem, even if its id is null.
	 * Receivers read them back with getProgressExtra and getLengthExtra.
	 */
	public static <R extends DownloadableItem<?>> Intent withProgress(Intent intent, Object item, long progress, long length) {
		intent = intent != null ? intent : new Intent();
		if (item instanceof DownloadableItem) {
			final DownloadableItem<?> downloadableItem = (DownloadableItem<?>) item;
			if (downloadableItem.getId() != null) {
				intent.putExtra("id", downloadableItem.getId());
			}
			intent.putExtra("progress", progress);
			intent.putExtra("length", length);
		}
		return intent;
	}

	/**
	 * Receivers read these extras with getCancelledExtra, which defaults to true, and getMsgExtra.
	 */
	public static <R extends DownloadableItem<?>> Intent withResult(Intent intent, Object item, boolean cancelled, String msg) {
		intent = intent != null ? intent : new Intent();
		if (item instanceof DownloadableItem) {
			final DownloadableItem<?> downloadableItem = (DownloadableItem<?>) item;
			if (downloadableItem.getId() != null) {
				intent.putExtra("id", downloadableItem.getId());
			}
			intent.putExtra("cancelled", cancelled);
			intent.putExtra("msg", msg);
		}
		return intent;
	}

	public static String getIdExtra(Intent intent) {
		// A null Intent yields an empty string, but an Intent without the extra yields null, so
		// callers see both.
		return intent == null ? "" : intent.getStringExtra("id");
	}

	/** 读取db中该类型的所有记录 */
	public static <E extends DownloadableItem<?>> List<E> loadAll(DbUtils dbUtils, Class<E> clazz) {
		List<E> items;
		// The labeled block lets a successful read skip the fallback. If findAll throws, or
		// returns null so that the loop throws, the catch falls through to an empty list; the
		// method therefore never returns null.
		OUTERMOST: {
			try {
				items = dbUtils.findAll(clazz);
				for (E item : items) {
					if (item != null) {
						// Decodes data now so the cache is warm, then seeds localDownloads from
						// the header's download count, which is 0 when there is no header.
						item.getDeserialized();
						item.setLocalDownloads(item.getPackageInfoDownloads());
					}
				}
				break OUTERMOST;
			} catch (Exception e) {
			}
			items = new ArrayList<E>();
		}
		return items;
	}

	/** 合并列表并保存 */
	public static <P extends PackageData, R extends DownloadableItem<P>> List<R> mergeAndSave(DbUtils dbUtils, List<P> items, List<R> result,
			Class<P> clazz, Class<R> resultClazz) throws DbException {
		// New records default to checked.
		return mergeAndSave(dbUtils, items, result, clazz, resultClazz, true);
	}

	public static <P extends PackageData, R extends DownloadableItem<P>> List<R> mergeAndSave(DbUtils dbUtils, List<P> items, List<R> result,
			Class<P> clazz, Class<R> resultClazz, boolean checked) throws DbException {
		// Returns null when items, clazz or resultClazz is null. Otherwise it returns every newly
		// built record, whether it was inserted or updated.
		List<R> newRecords = null;
		if (items != null && clazz != null && resultClazz != null) {
			newRecords = new ArrayList<R>(items.size());
			for (P data : items) {
				// Entries of other types are skipped, as are those create cannot build: null data
				// or a failed instantiation.
				if (clazz.isInstance(data)) {
					R created = create(data, resultClazz);
					if (created != null) {
						newRecords.add(created);
					}
				}
			}
			ListUtils.KeyExtractor<R, String> idExtractor = new ListUtils.KeyExtractor<R, String>() {
				/** 通过取id来判断元素是否存在 */
				@Override
				public String getKey(R item) {
					return item == null ? null : item.getId();
				}
			};
			for (R item : newRecords) {
				// result holds the stored records and is searched linearly by id. The update
				// writes only updateAt and data from the new object, so the stored checked and
				// localPath values survive. Example: with stored ids 1 and 2 and incoming ids 2
				// and 3, record 2 is updated and record 3 is saved with the checked argument.
				R record = ListUtils.findByKey(result, idExtractor.getKey(item), idExtractor);
				if (record != null) {
					item.updateData(dbUtils);//已有记录只更新data字段
				} else {
					item.setChecked(checked);
					item.save(dbUtils);
				}
			}
		}
		return newRecords;
	}

	/* 已下载的 */
	public static <R extends DownloadableItem<?>> List<R> getAvailable(List<R> list) {
		List<R> result = new ArrayList<R>();
		if (list != null) {
			for (R item : list) {
				if (item != null && item.isDownloaded()) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null for null data, or if newInstance or populateFrom throws. newInstance needs an
	 * accessible no-argument constructor in the subclass.
	 */
	public static <P extends PackageData, R extends DownloadableItem<P>> R create(P data, Class<R> clazz) {
		R result;
		try {
			if (data == null) {
				result = null;
			} else {
				result = clazz.newInstance();
				result.populateFrom(data);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static boolean getCancelledExtra(Intent intent) {
		// A missing Intent or extra counts as cancelled, so any Intent not filled by withResult
		// reads as a cancellation.
		return intent != null ? intent.getBooleanExtra("cancelled", true) : true;
	}

	public static long getLengthExtra(Intent intent) {
		return intent != null ? intent.getLongExtra("length", 0) : 0;
	}

	public static String getMsgExtra(Intent intent) {
		// Same null rules as getIdExtra: empty for a null Intent, null for a missing extra.
		return intent == null ? "" : intent.getStringExtra("msg");
	}

	/** 已下载且被选中的 */
	public static <R extends DownloadableItem<?>> List<R> getDownloadedAndChecked(List<R> list) {
		List<R> result = new ArrayList<R>();
		if (list != null) {
			for (R item : list) {
				if (item != null && item.isDownloaded() && item.isChecked()) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/** 未下载的 */
	public static <R extends DownloadableItem<?>> List<R> getNotDownloaded(List<R> list) {
		List<R> result = new ArrayList<R>();
		if (list != null) {
			for (R item : list) {
				// Hidden packages are dropped only in this filter; getAvailable and
				// getDownloadedAndChecked keep them.
				if (item != null && !item.isDownloaded()) {
					if (!item.hasExtra(DictionaryExtras.HIDDEN)) { // 是否隐藏
						result.add(item);
					}
				}
			}
		}
		return result;
	}

	/* 反序列化 */
	public abstract T deserialize(byte[] data);

	/**
	 * Empty when the decoded package has no localized info. Otherwise it looks up
	 * defaultLanguageId, with an empty fallback.
	 */
	public String getLocalizedString(String defaultLanguageId) {
		final LocalizedStrings info = ImeApiUtils.getRequestInfo(getDeserialized());
		return info == null ? "" : LanguageUtils.lookupLocalized(info, defaultLanguageId, "");
	}

	/** 用T类型数据初始化字段 */
	public void populateFrom(T deserialized) {
		// A null argument leaves every field unchanged. The id comes from
		// ImeApiUtils.extractInteger, and a null result there would throw on toString.
		if (deserialized != null) {
			setChecked(false);
			setCreateAt(System.currentTimeMillis());
			setUpdateAt(System.currentTimeMillis());
			setId(ImeApiUtils.extractInteger(deserialized).toString());
			final DictionaryHeader packageInfo = ImeApiUtils.getSubInfo(deserialized);
			// Without a header, the remote metadata fields keep their previous values.
			if (packageInfo != null) {
				setUrl(packageInfo.getUrl());
				setMd5(packageInfo.getMd5());
				setLength(packageInfo.getLength());
				setUpdateTime(packageInfo.getUpdateTime());
				setDownloads(packageInfo.getDownloads());
			}
			// setData clears the cache, so it has to run before setDeserialized. Reversing the two
			// calls would drop the given object and force a decode on the next access.
			setData(JsonUtils.serialize(deserialized));
			setDeserialized(deserialized);
		}
	}

	public void save(DbUtils dbUtils) throws DbException {
		dbUtils.save(this);
	}

	/**
	 * Copies header metadata and stores localPath. Without a header nothing changes, localPath
	 * included, and no row is written.
	 */
	public void updateLocalPath(DbUtils dbUtils, String localPath) throws DbException {
		final DictionaryHeader packageInfo = ImeApiUtils.getSubInfo(getDeserialized());
		if (packageInfo != null) {
			setUrl(packageInfo.getUrl());
			setMd5(packageInfo.getMd5());
			setLength(packageInfo.getLength());
			setUpdateTime(packageInfo.getUpdateTime());
			setDownloads(packageInfo.getDownloads());
			setLocalPath(localPath);
			dbUtils.update(this, "updateAt", "url", "md5", "length", "updateTime", "downloads", "localPath");
		}
	}

	/**
	 * Every entry in all with this id, this object included, gets this object's localDownloads
	 * plus 1. The other entries with the same id also copy its remote metadata, but not localPath,
	 * and nothing is written to the database. Example: localDownloads 4 and two entries with this
	 * id leave both at 5.
	 */
	public <E extends DownloadableItem<?>> void propagateToSiblings(List<E> all) {
		if (all != null && id != null) {
			final int newCount = getLocalDownloads() + 1;
			for (E item : all) {
				if (item != null && id.equals(item.getId())) {
					item.setLocalDownloads(newCount);
				}
				if (item != null && item != this && id.equals(item.getId())) {
					item.setUrl(getUrl());
					item.setMd5(getMd5());
					item.setLength(getLength());
					item.setUpdateTime(getUpdateTime());
					item.setDownloads(getDownloads());
				}
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * True when getExtra and the flag's value share any set bit.
	 */
	public boolean hasExtra(DictionaryExtras e) {
		return (getExtra() & e.getValue()) != 0;
	}

	public void updateData(DbUtils dbUtils) throws DbException {
		dbUtils.update(this, "updateAt", "data");
	}

	/**
	 * True once localPath is non-empty, even if the file has since been removed; existsLocally
	 * checks the disk.
	 */
	public boolean isDownloaded() {
		return !StringUtils.isEmpty(localPath);
	}

	public void updateChecked(DbUtils dbUtils) throws DbException {
		dbUtils.update(this, "updateAt", "checked");
	}

	public boolean existsLocally() {
		return StringUtils.isEmpty(localPath) ? false : new File(localPath).exists();
	}

	/**
	 * Resets remote metadata and localPath in memory and in the row. Files on disk stay until
	 * clearLocalFiles runs.
	 */
	public void clearDownload(DbUtils dbUtils) throws DbException {
		setUrl(null);
		setMd5(null);
		setLength(0);
		setUpdateTime(0);
		setDownloads(0);
		setLocalPath(null);
		dbUtils.update(this, "updateAt", "url", "md5", "length", "updateTime", "downloads", "localPath");
	}

	public boolean isMd5Valid() {
		final DictionaryHeader packageInfo = ImeApiUtils.getSubInfo(getDeserialized());
		// False without a header or with an empty stored md5, and also when the header's md5
		// differs from the stored one.
		return packageInfo != null && !StringUtils.isEmpty(this.md5) && StringUtils.isEqual(this.md5, packageInfo.getMd5());
	}

	/* 是否有本地文件 */
	public boolean hasLocalFiles() {
		boolean result;
		if (StringUtils.isEmpty(localPath)) {
			result = false;
		} else {
			File file = new File(localPath);
			// Any file in localPath's parent whose name starts with this base name counts, so
			// files written beside the download also match.
			final String prefix = FileUtils.getBaseName(file.getName());
			result = FileUtils.anyFileMatches(file.getParentFile(), new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(prefix);
				}

			});
		}
		return result;
	}

	/** Deletes the download and the "<localPath>.dir" folder it was unpacked to. */
	public void clearLocalFiles() {
		if (!StringUtils.isEmpty(localPath)) {
			FileUtils.deleteFile(new File(localPath));
			FileUtils.deleteFile(new File(localPath + ".dir"));
		}
	}

	public long getCreateAt() {
		return createAt;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The first call decodes data through the subclass and caches it. A null result is not cached,
	 * so decoding is retried on every later call.
	 */
	public T getDeserialized() {
		if (this.deserialized == null) {
			this.deserialized = this.deserialize(this.data);
		}
		return this.deserialized;
	}

	public int getDownloads() {
		return downloads;
	}

	/**
	 * Bit mask that hasExtra tests, read from the decoded package.
	 */
	public int getExtra() {
		return ImeApiUtils.extractLimit(getDeserialized());
	}

	public String getId() {
		return id;
	}

	public long getLength() {
		return length;
	}

	public int getLocalDownloads() {
		return localDownloads;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getLocalStatus() {
		return localStatus;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		final LocalizedStrings requestInfo = ImeApiUtils.getRequestInfo(getDeserialized());
		// Empty when there is no localized info.
		return requestInfo == null ? "" : LanguageUtils.getLocalizedString(requestInfo);
	}

	/**
	 * This getter and the getPackageInfo getters below return null or 0 when there is no decoded
	 * package or header.
	 */
	public DictionaryHeader getPackageInfo() {
		final T t = getDeserialized();
		return t == null ? null : ImeApiUtils.getSubInfo(t);
	}

	public int getPackageInfoDownloads() {
		final DictionaryHeader packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.getDownloads();
	}

	public long getPackageInfoLength() {
		final DictionaryHeader packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.getLength();
	}

	public String getPackageInfoMd5() {
		final DictionaryHeader packageInfo = getPackageInfo();
		return packageInfo == null ? null : packageInfo.getMd5();
	}

	public long getPackageInfoUpdateTime() {
		final DictionaryHeader packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.getUpdateTime();
	}

	public String getPackageInfoUrl() {
		final DictionaryHeader packageInfo = getPackageInfo();
		return packageInfo == null ? null : packageInfo.getUrl();
	}

	public int getSequence() {
		return ImeApiUtils.extractInt(getDeserialized());
	}

	public int getStatus() {
		return ImeApiUtils.extractOffset(getDeserialized());
	}

	public long getUpdateAt() {
		return updateAt;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getUrl() {
		return url;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setData(byte[] data) {
		this.data = data;
		// Clearing the cache makes the next getDeserialized decode the new bytes.
		this.deserialized = null;
	}

	public void setDeserialized(T deserialized) {
		this.deserialized = deserialized;
	}

	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setLocalDownloads(int localDownloads) {
		this.localDownloads = localDownloads;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setLocalStatus(int localStatus) {
		this.localStatus = localStatus;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setUpdateAt(long updateAt) {
		this.updateAt = updateAt;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
