package com.pelvozo.launcher.importer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies another launcher's favorites and screens into memory, then replaces this launcher's
 * tables with them. Call readFavorites, then readScreens or buildScreenRanks, before save.
 */
public final class LayoutImporter {
	
	public static final Uri workspaceScreensUri = Uri.parse("content://com.pelvozo.launcher.settings/workspaceScreens?notify=true");
	/**
	 * Inserts use the notify=false URIs so each row insert does not send a change notification;
	 * deletes use notify=true.
	 */
	public static final Uri workspaceScreensInsertUri = Uri.parse("content://com.pelvozo.launcher.settings/workspaceScreens?notify=false");
	public static final Uri favoritesUri = Uri.parse("content://com.pelvozo.launcher.settings/favorites?notify=true");
	public static final Uri favoritesInsertUri = Uri.parse("content://com.pelvozo.launcher.settings/favorites?notify=false");
	
	private String idColumn = "_id";
	private String itemTypeColumn = "itemType";
	private String containerColumn = "container";
	private String screenColumn = "screen";
	private String cellXColumn = "cellX";
	private String cellYColumn = "cellY";
	private String spanXColumn = "spanX";
	private String spanYColumn = "spanY";
	private String titleColumn = "title";
	private String intentColumn = "intent";
	private String iconTypeColumn = "iconType";
	private String iconPackageColumn = "iconPackage";
	private String iconResourceColumn = "iconResource";
	private String iconColumn = "icon";
	private String hotseatRankColumn = "hotseatRank";
	
	
	/**
	 * One favorites row copied from the source launcher.
	 */
	private final class ImportedItem {
		public long id;
		public int itemType;
		public int container;
		/**
		 * Not hotseat shortcut icon's screen is desktop screen index, otherwise the rank.
		 */
		public int screen;
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
		public String title;
		public String intent;
		public int iconType;
		public String iconPackage;
		public String iconResource;
		public byte[] icon;
	}
	private List<ImportedItem> importedItems = new ArrayList<ImportedItem>();
	
	private final class ImportedScreen {
		public long screenId;
		public int screenRank;
	}
	private List<ImportedScreen> importedScreens = new ArrayList<ImportedScreen>();
	
	/**
	 * Clears and refills importedItems, always closing the cursor once reading starts. A null
	 * cursor leaves earlier items untouched. A missing required column throws before the try, so
	 * the exception reaches the caller. An error while reading a row stops the loop and keeps the
	 * rows read so far.
	 */
	public final void readFavorites(Context context, Cursor cursor, LauncherInfo info) {
		if (null == cursor) {
			return;
		}
		
		final int idIndex = cursor.getColumnIndexOrThrow(idColumn);
		final int intentIndex = cursor.getColumnIndexOrThrow(intentColumn);
		final int titleIndex = cursor.getColumnIndexOrThrow(titleColumn);
		final int iconTypeIndex = cursor.getColumnIndexOrThrow(iconTypeColumn);
		final int iconIndex = cursor.getColumnIndexOrThrow(iconColumn);
		final int iconPackageIndex = cursor.getColumnIndexOrThrow(iconPackageColumn);
		final int iconResourceIndex = cursor.getColumnIndexOrThrow(iconResourceColumn);
		final int containerIndex = cursor.getColumnIndexOrThrow(containerColumn);
		final int itemTypeIndex = cursor.getColumnIndexOrThrow(itemTypeColumn);
		final int screenIndex = cursor.getColumnIndexOrThrow(screenColumn);
		final int cellXIndex = cursor.getColumnIndexOrThrow(cellXColumn);
		final int cellYIndex = cursor.getColumnIndexOrThrow(cellYColumn);
		final int spanXIndex = cursor.getColumnIndexOrThrow(spanXColumn);
		final int spanYIndex = cursor.getColumnIndexOrThrow(spanYColumn);
		
		// Optional column. It is -1 when the source has no hotseatRank, and then screen is used
		// for every item.
		final int hotseatRankIndex = cursor.getColumnIndex(hotseatRankColumn);
		
		try {
			importedItems.clear();
			while (cursor.moveToNext()) {
				ImportedItem importedItem = new ImportedItem();
				importedItem.cellX = cursor.getInt(cellXIndex);
				importedItem.cellY = cursor.getInt(cellYIndex);
				importedItem.container = cursor.getInt(containerIndex);
				importedItem.icon = cursor.getBlob(iconIndex);
				importedItem.iconPackage = cursor.getString(iconPackageIndex);
				importedItem.iconResource = cursor.getString(iconResourceIndex);
				importedItem.iconType = cursor.getInt(iconTypeIndex);
				importedItem.id = cursor.getLong(idIndex);
				importedItem.intent = cursor.getString(intentIndex);
				importedItem.itemType = cursor.getInt(itemTypeIndex);
				// Replaced with 0 when the intent names a component that resolves to an activity.
				importedItem.itemType = resolveItemType(context, importedItem.itemType, importedItem.intent);
				importedItem.spanX = cursor.getInt(spanXIndex);
				importedItem.spanY = cursor.getInt(spanYIndex);
				importedItem.title = cursor.getString(titleIndex);
				
				// -101 is the hotseat container
				if (hotseatRankIndex == -1 || importedItem.container != -101) {
					importedItem.screen = cursor.getInt(screenIndex);
				} else {
					importedItem.screen = cursor.getInt(hotseatRankIndex);
				}
				
				// ADW's hotseat processing logic
				if (info instanceof AdwLauncherInfo) {
					if (importedItem.container == -200) {
						importedItem.container = -101;
						if (importedItem.cellY == -1) {
							importedItem.cellY = 0;
						}
						importedItem.cellX++;
						if (importedItem.cellX == 5) {
							importedItem.cellX = 0;
						}
						if (importedItem.screen == -1 && importedItem.cellX != -1) {
							importedItem.screen = importedItem.cellX;
						}
					}
				}
				
				// Skip hotseat items at cellX 2
				if (importedItem.container == -101
						&& importedItem.cellX == 2) {
					continue;
				}
				
				importedItems.add(importedItem);
			}
		} catch (Exception e) {
			return;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Returns 0 when the intent has an explicit component that some activity resolves. Otherwise
	 * the source type is kept, including when the URI cannot be parsed.
	 */
	private static int resolveItemType(Context context, int itemType, String intentUri) {
		int result = itemType;
		try {
			Intent intent = Intent.parseUri(intentUri, 0);
			if (intent.getComponent() != null) {
				List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(intent, 0);
				if (resolveList.size() > 0) {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Replaces importedScreens with one entry per row of the cursor, and always closes the
	 * cursor. A read error keeps the rows read so far. A null cursor leaves the list unchanged.
	 */
	public final void readScreens(Cursor cursor) {
		if (null == cursor) {
			return;
		}
		
		try {
			importedScreens.clear();
			final int idIndex = cursor.getColumnIndexOrThrow(idColumn);
			final int screenRankIndex = cursor.getColumnIndexOrThrow("screenRank");
			while (cursor.moveToNext()) {
				ImportedScreen importedScreen = new ImportedScreen();
				importedScreen.screenId = cursor.getLong(idIndex);
				importedScreen.screenRank = cursor.getInt(screenRankIndex);
				importedScreens.add(importedScreen);
			}
		} catch (Exception e) {
			return;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Gives desktop screens ranks in first-seen order. For example, items on screens 2, 0, 2, 1
	 * yield ids 2, 0, 1 with ranks 0, 1, 2. With no items at all, importedScreens is left
	 * unchanged.
	 */
	public final void buildScreenRanks() {
		if (importedItems.size() <= 0) {
			return;
		}
		
		List<Integer> screenIndexes = new ArrayList<Integer>();
		importedScreens.clear();
		
		// Desktop items (container -100)
		for (ImportedItem item : importedItems) {
			if (item.container != -100) {
				continue;
			}
			
			if (!screenIndexes.contains(item.screen)) {
				screenIndexes.add(item.screen);
			}
		}
		
		// Generate screen rank values.
		int size = screenIndexes.size();
		for (int i = 0; i < size; i++) {
			// The int screen index is widened to a long id.
			long screen = screenIndexes.get(i);
			ImportedScreen importedScreen = new ImportedScreen();
			importedScreen.screenId = screen;
			importedScreen.screenRank = i;
			importedScreens.add(importedScreen);
		}
	}
	
	/**
	 * Favorites are replaced only when items were read, and screens only when any exist, so an
	 * empty import leaves that table as it was. Each table is deleted, then filled row by row.
	 */
	public final void save(Context context, ContentResolver resolver) {
		if (importedItems.size() > 0) {
			resolver.delete(LayoutImporter.favoritesUri, null, null);
			for (ImportedItem item : importedItems) {
				ContentValues values = new ContentValues();
				values.put(idColumn, item.id);
				values.put(itemTypeColumn, item.itemType);
				values.put(containerColumn, item.container);
				if (item.container == -100) {
					// Desktop screen numbers are stored one higher, e.g. source screen 0 becomes
					// 1. Hotseat ranks are stored as read.
					values.put(screenColumn, item.screen + 1);
				} else {
					values.put(screenColumn, item.screen);
				}
				values.put(cellXColumn, item.cellX);
				values.put(cellYColumn, item.cellY);
				values.put(spanXColumn, item.spanX);
				values.put(spanYColumn, item.spanY);
				// Null strings are left out of the row instead of being put as null.
				if (item.title != null) {
					values.put(titleColumn, item.title);
				}
				if (item.intent != null) {
					values.put(intentColumn, item.intent);
				}
				values.put(iconTypeColumn, item.iconType);
				if (item.iconPackage != null) {
					values.put(iconPackageColumn, item.iconPackage);
				}
				if (item.iconResource != null) {
					values.put(iconResourceColumn, item.iconResource);
				}
				values.put(iconColumn, item.icon);
				resolver.insert(LayoutImporter.favoritesInsertUri, values);
			}
			
			// Set only after favorites were replaced.
			SharedPreferences sp = context.getSharedPreferences("com.pelvozo.launcher.prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("LOAD_FIRST_PAGE_AFTER_IMPORT", true);
			editor.commit();
		}
		
		if (importedScreens.size() > 0) {
			resolver.delete(LayoutImporter.workspaceScreensUri, null, null);
			for (ImportedScreen importedScreen : importedScreens) {
				ContentValues values = new ContentValues();
				// One higher, like the desktop items' screens above.
				values.put("_id", importedScreen.screenId + 1);
				values.put("screenRank", importedScreen.screenRank);
				resolver.insert(workspaceScreensInsertUri, values);
			}
		}
	}
}
