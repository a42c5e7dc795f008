/*
 * Holds one expression entry, whose type is one of the EXP_TYPE constants, as stored in the
 * express table and as mapped from JSON by Gson; pkgID ties it to its package. The hint arrives
 * either as a JSON map under the key "hint" or, from the database, as a raw string. setHint turns
 * that string into the hints map and loads it into i18n, which getName reads for the localised
 * name.
 */
package com.rendalia.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Hashtable;

import unnamed.ExpressionUtils;
import unnamed.LocalizedStrings;
import unnamed.LanguageUtils;

public class ExpressionItem {
	/**
	 * Entry types stored in the TYPE column; the set continues at the end of the class with DEL 4,
	 * RETURN 5, ADD 6 and VIDEO 7.
	 */
	public static final int	EXP_TYPE_PNG	= 0;
	public static final int	EXP_TYPE_EMOJI	= 1;
	public static final int	EXP_TYPE_SYMBOL	= 2;
	public static final int	EXP_TYPE_GIF	= 3;

	@Expose
	@SerializedName("text")
	protected String		text;
	@Expose
	@SerializedName("path")
	protected String		path;
	/**
	 * JSON key "hint" fills this map directly; on the database path it is filled only through
	 * setHint, which parses hint1.
	 */
	@Expose
	@SerializedName("hint")
	protected HashMap<String, String>		hints;
	@Expose
	@SerializedName("code")
	protected Integer		code;
	@Expose
	@SerializedName("type")
	protected Integer		type;
	protected String		hint1;
	protected String		pkgID;
	protected Long			id;

	/**
	 * Defaults to the creation time; constructors without an addTime argument keep or reset that
	 * default.
	 */
	protected Long			addTime	= System.currentTimeMillis();

	LocalizedStrings		i18n	= new LocalizedStrings();
	Gson					gson	= new Gson();

	public ExpressionItem() {
		super();
		this.addTime = System.currentTimeMillis();
	}

	public ExpressionItem(int type, String path) {
		super();
		this.type = type;
		this.path = path;
	}

	public ExpressionItem(int type, String path, String pkgID,
			long addTime) {
		super();
		this.type = type;
		this.path = path;
		this.pkgID = pkgID;
		this.addTime = addTime;
	}

	public ExpressionItem(int type, String path, String pkgID) {
		super();
		this.type = type;
		this.path = path;
		this.pkgID = pkgID;
		this.addTime = System.currentTimeMillis();
	}

	/**
	 * Used by ExpressionItemDao.readEntity; it stores the hint string as is and does not parse it
	 * into hints.
	 */
	public ExpressionItem(Long id, String pkgID, Integer type, String path, String text, String hint1, Integer code,
			Long addTime) {
		super();
		this.id = id;
		this.pkgID = pkgID;
		this.type = type;
		this.path = path;
		this.text = text;
		this.hint1 = hint1;
		this.code = code;
		this.addTime = addTime;
	}

	public ExpressionItem(Long id) {
		super();
		this.id = id;
	}

	public ExpressionItem(String pkgID, String path, String hint1, String text, Integer code, Integer type,
			Long addTime) {
		super();
		this.pkgID = pkgID;
		this.path = path;
		this.hint1 = hint1;
		this.text = text;
		this.code = code;
		this.type = type;
		this.addTime = addTime;
	}
	public ExpressionItem(int code, int type, String pkgID) {
		super();
		this.code = code;
		this.type = type;
		this.pkgID = pkgID;
		this.addTime = System.currentTimeMillis();
	}
	
	public Long getAddTime() {
		return addTime;
	}

	public Integer getCode() {
		return code;
	}

	public String getHint() {
		return hint1;
	}
	public HashMap<String, String>	getHints() {
		return hints;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return LanguageUtils.getLocalizedString(i18n);
	}

	public String getPath() {
		return path;
	}

	public String getPkgID() {
		return pkgID;
	}

	/**
	 * Always derives the text from code, whatever the type.
	 */
	public String getShowText() {
		return ExpressionUtils.codeToText(code);
	}

	/**
	 * type must be non-null, because the comparison unboxes it; for EXP_TYPE_EMOJI the stored text
	 * is ignored and the code is converted instead.
	 */
	public String getText() {
		if (this.type == EXP_TYPE_EMOJI)
			return ExpressionUtils.codeToText(code);
		return text;
	}

	public Integer getType() {
		return type;
	}

	public void setAddTime(Long addTime) {
		this.addTime = addTime;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setHint(String hint) {
		this.hint1 = hint;
		// Parsing happens only while hints is still null, so a later call changes hint1 but leaves
		// the map and i18n as they were; a hint that Gson parses to null leaves both unset.
		if (hints == null) {
			this.hints = gson.fromJson(hint1, HashMap.class);
			if (hints != null) {
				Hashtable tmp = new Hashtable(hints);
				i18n.setStrings(tmp);
			}
		}
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPkgID(String pkgID) {
		this.pkgID = pkgID;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public static final int	EXP_TYPE_DEL	= 4;
	public static final int	EXP_TYPE_ADD	= 6;
	public static final int	EXP_TYPE_RETURN	= 5;
	public static final int	EXP_TYPE_VIDEO	= 7;
}
