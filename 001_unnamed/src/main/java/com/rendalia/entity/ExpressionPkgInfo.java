/*
 * Describes one expression package, or a sub-package of one, with the items it holds, and serves
 * both as a greenDAO entity and as a Gson-mapped JSON object. Static tables map package types and
 * emoji sub-package ids to string resources and to default emoji arrays. getMItems loads items
 * from the express table by pkgID and caches them in datas until resetDatas clears them; a
 * collection package also gets an add tile at index 0. The localised title comes from JSON or from
 * the language string, and getName falls back to name.
 */
package com.rendalia.entity;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.rendalia.ime.latin.R;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.EmojiTable;
import unnamed.LocalizedStrings;
import unnamed.LanguageUtils;

/**
 * 支持多语言方案
 */

public class ExpressionPkgInfo {
	/**
	 * Emoji package and sub-package ids; EMOJI_DEFALUT_ID and EMOJI_SUB_PEOPLE_ID share the value
	 * "0".
	 */
	public static final String			EMOJI_DEFALUT_ID				= "0";
	public static final String			EMOTIONS_DEFAULT_ID				= "06";	// (normal)
	public static final String			EMOJI_SUB_PEOPLE_ID				= "0";
	public static final String			EMOJI_SUB_NATURE_ID				= "02";
	public static final String			EMOJI_SUB_OBJECT_ID				= "03";
	public static final String			EMOJI_SUB_PLACES_ID				= "04";	// (place)
	public static final String			EMOJI_SUB_SYMBOL_ID				= "05";	// (symbols)
	public static final String []		EMOJI_SUB_TYPES					= { EMOJI_SUB_PEOPLE_ID, EMOJI_SUB_NATURE_ID,
			EMOJI_SUB_OBJECT_ID, EMOJI_SUB_PLACES_ID, EMOJI_SUB_SYMBOL_ID };
	/**
	 * Ids of the recent and collection packages; COLLECT_DEFALUT_ID also has a title entry in
	 * mEmojiCIDToResID.
	 */
	public static final String			RECENT_DEFALUT_ID				= "1";
	public static final String			COLLECT_DEFALUT_ID				= "2";
	public static final String			GIF_DEFAULT_ID					= "07";
	public static final String			IMG_DEFAULT_ID					= "08";

	/** 0 emoji */
	public static final int	TYPE_EXP_EMOJI			= 0;
	/** 1 gif */
	public static final int	TYPE_EXP_GIF			= 1;
	/** 2 symbole */
	public static final int	TYPE_EXP_SYMOBLE		= 2;
	/** 3 image(png) */
	public static final int	TYPE_EXP_PNG			= 3;
	/** 4 recent */
	public static final int	TYPE_S_RECENT			= 4;
	/** 5 collect */
	public static final int	TYPE_S_COLLECT			= 5;
	
	public static final int	TYPE_EXP_CUSTOM			= 100;	// 自定义

	/** ==============Begin 获取资源相关 ===================== **/
	public static SparseIntArray							mID2ResID		= new SparseIntArray();
	/**
	 * mID2ResID is keyed by type constant, while this map is keyed by package id string; both
	 * yield string resource ids.
	 */
	public static HashMap<String,Integer>					mEmojiCIDToResID		= new HashMap<String,Integer>();

	/**
	 * Package type constants in a fixed order, starting with collection; TYPE_S_RECENT is not
	 * among them.
	 */
	public static Integer []								mShowSortID		= new Integer[] { TYPE_S_COLLECT,TYPE_EXP_EMOJI,
		TYPE_EXP_GIF, TYPE_EXP_SYMOBLE, TYPE_EXP_PNG};
	/**
	 * Maps each of the five emoji sub-package ids to its default code array from EmojiTable.
	 */
	public static final HashMap<String, Integer []>			EMOJI_DEFAULT_SUB_DATA	= new HashMap<String, Integer []>();
	static {
		EMOJI_DEFAULT_SUB_DATA.put(EMOJI_SUB_PEOPLE_ID, EmojiTable.facesAndPeople);
		EMOJI_DEFAULT_SUB_DATA.put(EMOJI_SUB_NATURE_ID, EmojiTable.animalsAndNature);
		EMOJI_DEFAULT_SUB_DATA.put(EMOJI_SUB_OBJECT_ID, EmojiTable.objectsAndActivities);
		EMOJI_DEFAULT_SUB_DATA.put(EMOJI_SUB_SYMBOL_ID, EmojiTable.symbols);
		EMOJI_DEFAULT_SUB_DATA.put(EMOJI_SUB_PLACES_ID, EmojiTable.places);
	}

	static {
		mID2ResID.put(TYPE_S_RECENT, R.string.recent);
		mID2ResID.put(TYPE_S_COLLECT, R.string.collection);
		mID2ResID.put(TYPE_EXP_EMOJI, R.string.emotion);
		mID2ResID.put(TYPE_EXP_SYMOBLE, R.string.normal);
		mID2ResID.put(TYPE_EXP_GIF, R.string.gif);
		mID2ResID.put(TYPE_EXP_PNG, R.string.image);

		mEmojiCIDToResID.put(EMOJI_SUB_PEOPLE_ID, R.string.people);
		mEmojiCIDToResID.put(EMOJI_SUB_NATURE_ID, R.string.nature);
		mEmojiCIDToResID.put(EMOJI_SUB_OBJECT_ID, R.string.object);
		mEmojiCIDToResID.put(EMOJI_SUB_PLACES_ID, R.string.places);
		mEmojiCIDToResID.put(EMOJI_SUB_SYMBOL_ID, R.string.symbol);

		mEmojiCIDToResID.put(COLLECT_DEFALUT_ID, R.string.collection);
		mEmojiCIDToResID.put(EMOTIONS_DEFAULT_ID, R.string.normal);
	}

	/***** End **/

	public int								hSpace;
	public int								space;
	public int								vSpace;
	private HashMap<String, String>			mName;

	@Expose
	@SerializedName("subpkg")
	protected List<ExpressionPkgInfo>	subDatas;
	/**
	 * 与 code 一样,对应唯一一个 id
	 */
	@Expose
	@SerializedName("id")
	protected String			pkgID;
	/**
	 * 多语言标题
	 */
	@Expose
	@SerializedName("title")
	protected HashMap<String, String>			title;
	/* 显示的 key, */
	protected String			key;
	/**
	 * 备用的 名字
	 */
	@Expose
	@SerializedName("name")
	protected String		name;
	/*  savepath */
	protected String		savepath;
	/** 添加时间 */
	protected Long			addtime			= System.currentTimeMillis();
	/**
	 * 图标信息
	 */
	@Expose
	@SerializedName("icon")
	protected String		icon;
	protected Integer		isDelete;
	/**
	 * 包包含的大小
	 */
	protected Integer		size;
	/**
	 * 包类型
	 */
	@Expose
	@SerializedName("category")
	protected Integer		type;
	protected Integer		expOrder;
	/**
	 * 保存多种语言的描述
	 */
	protected String		language;

	protected Integer		line;
	protected Integer		row;

	// [start] to many
	@Expose
	@SerializedName("res")
	protected List<ExpressionItem>	datas;

	/** Used to resolve relations */
	private transient DaoSession		daoSession;

	/** Used for active entity operations. */
	private transient ExpressionPkgInfoDao	myDao;
	/**
	 * Built in getName from title, or in setLanguage; it stays null until one of them runs.
	 */
	LocalizedStrings		i18n	= null;
	Gson					gson	= new Gson();

	public ExpressionPkgInfo() {
		super();
	}

	public ExpressionPkgInfo(String pkgID) {
		super();
		this.pkgID = pkgID;
	}

	public ExpressionPkgInfo(String pkgID, String key, String name, String savepath, Long addtime, String icon, Integer isDelete, Integer size, Integer type,
			Integer expOrder, String language, Integer line, Integer row) {
		super();
		this.pkgID = pkgID;
		this.key = key;
		this.name = name;
		this.savepath = savepath;
		this.addtime = addtime;
		this.icon = icon;
		this.isDelete = isDelete;
		this.size = size;
		this.type = type;
		this.expOrder = expOrder;
		this.language = language;
		this.line = line;
		this.row = row;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// With a null session myDao becomes null too, so delete, refresh and update then throw
		// DaoException.
		myDao = daoSession != null ? daoSession.getExpressionPkgInfoDao() : null;
	}

	/**
	 * The collection keeps its add tile at index 0, so new items go in at index 1. For a
	 * collection whose datas is still empty, new items go in at index 0. type must be non-null,
	 * because the comparison unboxes it.
	 */
	public void addDatas(List<ExpressionItem> old) {
		// A package whose items were never loaded gets a fresh list, so old becomes its whole
		// content, and getMItems will not query the database for it.
		if (datas == null) {
			this.datas = new ArrayList<ExpressionItem>();
		}
		if(this.getExpType()==TYPE_S_COLLECT){
			this.datas.addAll(Math.min(1, this.datas.size()),old);
		} else {
			this.datas.addAll(0,old);
		}
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (myDao == null)
			throw new DaoException("Entity is detached from DAO context");
		myDao.delete(this);
	}

	public Long getAddtime() {
		return addtime;
	}

	public List<ExpressionItem> getDatas() {
		return datas;
	}

	public Integer getExpOrder() {
		return expOrder;
	}

	/**
	 * Returns the same value as getType; callers comparing it to int constants need a non-null
	 * type.
	 */
	public Integer getExpType() {
		return getType();
	}

	public String getIcon() {
		return icon;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public String getKey() {
		return key;
	}

	public String getLanguage() {
		return language;
	}

	public Integer getLine() {
		return line;
	}

	public List<ExpressionItem> getMItems() {
		// Loads only when datas is null; a list that was set or already loaded is returned as is,
		// so call resetDatas to pick up database changes.
		if (datas == null) {
			// Loading needs the session set by __setDaoSession; a detached entity with no cached
			// datas throws.
			if (daoSession == null)
				throw new DaoException("Entity is detached from DAO context");
			QueryBuilder<ExpressionItem> queryBuilder = daoSession.getExpressionItemDao().queryBuilder();
			queryBuilder.where(ExpressionItemDao.Properties.PkgID.eq(this.pkgID));
			// 非 emoji 包按添加时间排序
			if (this.getExpType() != TYPE_EXP_EMOJI) {
				queryBuilder.orderAsc(ExpressionItemDao.Properties.AddTime);
			}
			// The query runs outside the lock; the list is installed only if no other thread has
			// filled datas in the meantime.
			List<ExpressionItem> items = queryBuilder.list();
			synchronized (this) {
				if (datas == null) {
					datas = new ArrayList<ExpressionItem>(items);
				}
				if (datas == null) {
					datas = new ArrayList<ExpressionItem>();
				}
				if (this.getExpType() == TYPE_S_COLLECT) {
					// The add tile is created here in memory only, with the package's own pkgID;
					// it makes a loaded collection hold at least one item.
					ExpressionItem item = new ExpressionItem(ExpressionItem.EXP_TYPE_ADD, "drawable://my_sticker_add_default", this.pkgID, Long.MAX_VALUE);
					datas.add(0, item);
				}
			}
		}
		return datas == null ? new ArrayList<ExpressionItem>() : datas;
	}

	public String getName() {
		// i18n is built once from title; later calls reuse it.
		if (title != null && i18n==null) {
			i18n = new LocalizedStrings();
			Hashtable tmp = new Hashtable(title);
			i18n.setStrings(tmp);
		}
		String text = LanguageUtils.getLocalizedString(i18n);
		// Falls back to name whenever the localised lookup yields null or an empty string, for
		// example when there is no title at all.
		return TextUtils.isEmpty(text)?name:text;
	}

	public String getPkgID() {
		return pkgID;
	}

	public Integer getRow() {
		return row;
	}

	public String getSavepath() {
		return savepath;
	}

	public Integer getSize() {
		return size;
	}

	public List<ExpressionPkgInfo> getSubData() {
		return this.subDatas;
	}

	public HashMap<String,String> getTitle(){
		return this.title;
	}

	public Integer getType() {
		return type;
	}
	
	public boolean isEmpty(){
		// Looks only at the cached list and never triggers a load, so an unloaded package reads as
		// empty, while a loaded collection is never empty because of its add tile.
		return this.datas == null || this.datas.size() == 0;
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null)
			throw new DaoException("Entity is detached from DAO context");
		myDao.refresh(this);
	}

	public synchronized void resetDatas() {
		// The next getMItems call queries the database again.
		datas = null;
	}
	
	public void setAddtime(Long addtime) {
		this.addtime = addtime;
	}

	public void setDatas(List<ExpressionItem> items) {
		this.datas = items;
	}

	public void setExpOrder(Integer expOrder) {
		this.expOrder = expOrder;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLanguage(String language) {
		// The language string is parsed as a JSON map into title only when no title is set; any
		// failure during parsing is swallowed, and the raw string is still stored below.
		try {
			if(this.title == null){
				this.title = gson.fromJson(language, HashMap.class);
				i18n = new LocalizedStrings();
				Hashtable tmp = new Hashtable(title);
				i18n.setStrings(tmp);
			}
		} catch (Exception e) {

		}
		this.language = language;
	}

	public void setLine(Integer line) {
		this.line = line;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPkgID(String pkgID) {
		this.pkgID = pkgID;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (myDao == null)
			throw new DaoException("Entity is detached from DAO context");
		myDao.update(this);
	}
}
