/*
 * Holds one font's name, style, category, file path and source app, with a display label fixed at
 * construction and a semicolon-separated serialized form.
 */
package com.pelvozo.launcher.database;

public final class FontRecord {
	public String displayText = null;
	public String fontName = null;
	public String fontStyle = null;
	public String fontCategory = null;
	public String fontPath = null;
	public String appName = null;

	public FontRecord(String fontName, String fontStyle, String fontCategory,
			String fontPath, String appName) {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontCategory = fontCategory;
		this.fontPath = fontPath;
		this.appName = appName;
		// The label joins the path, then the app and the style each in brackets, skipping null
		// parts; path a.ttf with app X and no style gives a.ttf[X].
		StringBuffer sb = new StringBuffer();
		if (this.fontPath != null)
			sb.append(this.fontPath);
		if (appName != null)
			sb.append("[").append(appName).append("]");
		if (fontStyle != null)
			sb.append("[").append(fontStyle).append("]");
		this.displayText = sb.toString();
	}

	@Override
	public final String toString() {
		return this.displayText;
	}

	/**
	 * Style is written only when present, so the field count varies: a.ttf, app X, name F,
	 * category p, no style gives a.ttf;X;F;p;.
	 */
	public final String serialize() {
		StringBuffer sb = new StringBuffer();
		if (this.fontPath != null)
			sb.append(this.fontPath);
		sb.append(";");
		sb.append(this.appName);
		if (this.fontStyle != null)
			sb.append(";").append(this.fontStyle);
		sb.append(";").append(this.fontName).append(";")
				.append(this.fontCategory).append(";");
		return sb.toString();
	}

}
