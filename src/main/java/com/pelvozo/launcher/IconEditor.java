/*
 * Drives the dialog that edits the title and icon of a desktop shortcut (ComponentItemInfo), an
 * app entry (AppInfo) or a folder (FolderInfo). showEditDialog fills the form, and tapping the
 * preview opens showIconOptions. From there the user can reset to the default icon, which ends the
 * process, or start an image picker, a system crop or an icon-package activity with request codes
 * 14, 15 and 16. Their results are handled outside this class; cropAndSaveIcon, applyPickedImage
 * and applyImageBytes put the new bitmap in the preview and set iconChanged, and restoreDialog
 * rebuilds the form with those pending edits. The fields item, customBitmap, editedTitle,
 * useResourceIcon and the crop flags carry state between these calls, so one IconEditor must serve
 * the whole round trip. Confirming writes the changes to the views, the icon cache,
 * ChangedIconStore, the search index and the launcher database.
 */
package com.pelvozo.launcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.desktop.ChangeIconSelectActivity;
import com.pelvozo.launcher.desktop.ChangedIconStore;
import com.pelvozo.launcher.theme.ThemePickerDialog;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.util.IoUtils;
import com.pelvozo.launcher.util.PinyinHelper;
import com.pelvozo.launcher.util.Slog;
import com.kk.search.KeywordSplitter;
import com.kk.search.SearchDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 图标和标题编辑对话框.
 */
public final class IconEditor {
	private Launcher launcher;// Launcher
	/**
	 * Confirm casts this to BubbleTextView for shortcuts and to FolderIcon for folders, so it must
	 * be the view of the item being edited.
	 */
	private View targetView;// 被编辑图标所在的View
	private ItemInfo item;// 要编辑的对象的信息
	LayoutInflater inflater;

	/**
	 * Last bitmap accepted by applyBitmap. It outlives a dismissed dialog so showEditDialog can
	 * show it again, and for folders it stands in for a missing folderBitmap; the Cancel button
	 * clears it.
	 */
	private Bitmap customBitmap;// 添加的自定义图标的Bitmap
	AlertDialog dialog;
	/**
	 * Set on each showEditDialog call; confirm compares the typed text with it to compute
	 * titleChanged.
	 */
	private String originalTitle;// 编辑前的标题
	private boolean titleChanged;
	/**
	 * Set only by applyBitmap; neither cancel nor confirm sets it back to false.
	 */
	private boolean iconChanged;
	/**
	 * Mirrors the checkbox and is reset to false by cancel and by confirm. When true, icons go to
	 * ChangedIconStore with iconType 0 instead of being stored as bytes in the item's row.
	 */
	private boolean useResourceIcon;
	ImageView previewIcon;
	/**
	 * PNG path chosen by cropAndSaveIcon; applyPickedImage reads it back when called with a null
	 * uri.
	 */
	private String tempIconPath;
	/**
	 * Title saved when the preview is tapped, so a rebuilt dialog shows the typed text rather than
	 * the stored title.
	 */
	private String editedTitle;
	/**
	 * APPS_CUSTOMIZE hides the resource checkbox and makes applyTitle save to ChangedIconStore and
	 * refresh the apps pane.
	 */
	private Launcher.State mode = Launcher.State.WORKSPACE;

	private IconCache iconCache;
	/**
	 * Crop choice made in showIconOptions and read after the picker returns by applyPickedImage
	 * and cropAndSaveIcon. Both flags are reset each time the options are shown.
	 */
	private boolean cropAsCircle = false;
	private boolean cropAsSquare = false;

	/**
	 * Option rows come from add_list_item, whose root view must be a TextView because getView
	 * casts it directly.
	 */
	private final class IconOptionAdapter extends ArrayAdapter<String> {
		int layoutId = R.layout.add_list_item;

		public IconOptionAdapter(Context context, List<String> data) {
			super(context, R.layout.add_list_item, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused when the list offers one; only new rows are inflated.
			if (convertView == null) {
				view = inflater.inflate(layoutId, null);
			} else {
				view = convertView;
			}
			TextView textView = (TextView) view;
			if (textView != null)
				textView.setText(getItem(position));

			// Text is forced to black whatever color the layout sets.
			textView.setTextColor(Color.BLACK);

			return view;
		}

	}

	public IconEditor(Launcher launcher, View targetView, IconCache iconCache,
			Launcher.State mode) {
		this.launcher = launcher;
		this.targetView = targetView;
		this.mode = mode;
		inflater = (LayoutInflater) launcher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconCache = iconCache;
	}

	/**
	 * 展示可以编辑图标和标题的Dialog
	 */
	public final void showEditDialog(ItemInfo item) {
		showEditDialog(item, null);
	}

	/**
	 * 展示可以编辑图标和标题的Dialog
	 */
	public final void showEditDialog(ItemInfo item, Bitmap folderBitmap) {
		// A folder needs a preview bitmap. If none is passed, the last custom bitmap is reused,
		// and if that is gone or recycled no dialog is shown.
		if (item instanceof FolderInfo && folderBitmap == null) {
			if (customBitmap == null || customBitmap.isRecycled()) {
				return;
			}
			folderBitmap = customBitmap;
		}
		this.item = item;
		AlertDialog.Builder adb = new AlertDialog.Builder(launcher,
				R.style.HoloLightAlertDialog);
		adb.setTitle(R.string.quickmenu_edit_dialog_title);// 对话框标题
		ViewGroup dialogView = (ViewGroup) inflater.inflate(
				R.layout.edit_info_view, null);
		final EditText titleEditor = (EditText) dialogView
				.findViewById(R.id.info_edit_text);
		CheckBox resourceCheckBox = (CheckBox) dialogView
				.findViewById(R.id.checkbox);
		// The checkbox is hidden in the apps pane, for every folder (folderBitmap is non-null by
		// this point), for shortcuts without a component, and for items of itemType 1 that have a
		// component.
		if (mode == Launcher.State.APPS_CUSTOMIZE
				|| (item instanceof FolderInfo && folderBitmap != null)
				|| (item instanceof ComponentItemInfo && item.getIntent()
						.getComponent() == null)
				|| (this.item.itemType == 1 && item
						.getIntent().getComponent() != null)) {
			resourceCheckBox.setVisibility(View.GONE);
		}
		resourceCheckBox.setChecked(useResourceIcon);
		resourceCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						useResourceIcon = isChecked;
					}
				});
		previewIcon = (ImageView) dialogView.findViewById(R.id.info_icon);
		previewIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The typed title is kept before leaving, because restoreDialog later dismisses
				// and rebuilds this dialog.
				editedTitle = titleEditor.getText().toString();
				showIconOptions();
			}
		});

		if (item instanceof ComponentItemInfo) {
			ComponentItemInfo componentInfo = (ComponentItemInfo) item;
			// Pending edits take precedence over the item's stored title and icon. They count only
			// when a live bitmap has been applied and a title was saved from the preview tap.
			if (iconChanged && customBitmap != null
					&& !customBitmap.isRecycled() && editedTitle != null) {
				titleEditor.setText(editedTitle);
				previewIcon.setImageBitmap(customBitmap);
			} else {
				titleEditor.setText(componentInfo.title);
				previewIcon.setImageBitmap(componentInfo.getIcon(iconCache));
			}

		} else if (item instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) item;
			if (iconChanged && customBitmap != null
					&& !customBitmap.isRecycled() && editedTitle != null) {
				titleEditor.setText(editedTitle);
				previewIcon.setImageBitmap(customBitmap);
			} else {
				titleEditor.setText(appInfo.title);
				previewIcon.setImageBitmap(appInfo.iconBitmap);
			}

		} else if (item instanceof FolderInfo) {
			final FolderInfo fi = (FolderInfo) item;
			if (folderBitmap != null && !folderBitmap.isRecycled()) {
				previewIcon.setImageBitmap(folderBitmap);
			}
			titleEditor.setText(fi.title);
		}

		adb.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {// 取消编辑
						// Drops the pending bitmap, title and checkbox state so the next dialog
						// starts from the item's stored values.
						if (customBitmap != null) {
							customBitmap = null;
						}
						editedTitle = null;
						useResourceIcon = false;
						launcher.exitEditMode();
					}
				});
		adb.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {// 应用编辑
				String newTitle = titleEditor.getText().toString();
				// A null item title counts as "", so clearing an untitled item's text is not a
				// change.
				titleChanged = !originalTitle.equals(newTitle);
				if ((item instanceof ComponentItemInfo)
						|| (item instanceof AppInfo)) {
					applyTitle(newTitle);// 修改预览图片,标题
					// Rebuilds the search index for the package. Every row for it is deleted, then
					// one row is inserted for each keyword KeywordSplitter yields from the pinyin
					// form of the new title.
					if (useResourceIcon) {
						String pkgName = null;
						if (item instanceof ComponentItemInfo) {
							pkgName = ((ComponentItemInfo) item).getPackageName();
						}
						if (item instanceof AppInfo) {
							pkgName = ((AppInfo) item).componentName
									.getPackageName();
						}
						SearchDatabase.getInstance(launcher).deleteByPackage(pkgName);
						String input = PinyinHelper.getInstance().toPinyin(newTitle).toString().trim();
						ArrayList<String> input_py = KeywordSplitter.split(input);
						
						for(int i=0;i<input_py.size();i++){
							SearchDatabase.getInstance(launcher).insert(newTitle,pkgName,input_py.get(i));
						}
						
					}
				} else if (item instanceof FolderInfo) {
					if (item != null
							&& (titleChanged
									|| iconChanged)) {
						if (item instanceof FolderInfo) {
							if (iconChanged) {
								// The shown bitmap is copied as a mutable ARGB_8888 bitmap before
								// it becomes the folder's background, with 10px padding on each
								// side.
								BitmapDrawable previewDrawable = (BitmapDrawable) previewIcon
										.getDrawable();
								Bitmap previewBitmap = previewDrawable
										.getBitmap()
										.copy(Bitmap.Config.ARGB_8888, true);
								ImageView backImage = (ImageView) targetView
										.findViewById(R.id.preview_background);
								backImage.setPadding(10, 10, 10, 10);
								backImage.setImageBitmap(previewBitmap);
							}
							if (titleChanged) {
								// The new name goes to the item, the FolderIcon label and the open
								// folder's name field, so all three match.
								item.title = newTitle;
								((FolderIcon) targetView).setTitle(newTitle);
								((FolderIcon) targetView).folder.nameEditor
										.setText(newTitle);
							}
							ContentValues values = new ContentValues();
							if (titleChanged) {
								values.put("title", newTitle);
							}
							if (iconChanged) {
								BitmapDrawable drawable = (BitmapDrawable) previewIcon
										.getDrawable();
								if (drawable != null) {
									Bitmap convertedBitmap = drawable
											.getBitmap()
											.copy(Bitmap.Config.ARGB_8888, true);
									byte[] imageDataBase = ItemInfo
											.flattenBitmap(convertedBitmap);
									// A custom folder icon is stored as flattened bytes with
									// iconType 2. If flattening returns null, or the resource
									// option is on, iconType 0 is written and the custom flag is
									// cleared.
									if (!useResourceIcon && imageDataBase != null) {
										values.put("iconType",
												Integer.valueOf(2));
										values.put("icon", imageDataBase);
										((FolderInfo) item).hasCustomIcon = true;
										((FolderInfo) item).customIcon = convertedBitmap;
									} else {
										values.put("iconType",
												Integer.valueOf(0));
										((FolderInfo) item).hasCustomIcon = false;
									}
								}
							}
							LauncherModel.updateItemInDatabase(launcher, values, item);
						}
					} 
				}
				// Reset after every confirm, whichever branch ran.
				useResourceIcon = false;
				launcher.exitEditMode();
			}
		});
		// The item's stored title, so a title edited before an icon was picked still counts as
		// changed on a re-shown dialog.
		originalTitle = item.title == null ? "" : item.title.toString();
		adb.setView(dialogView);
		// Back or outside-touch only leaves edit mode. Unlike the Cancel button, it keeps the
		// pending bitmap and title.
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(DialogInterface dialog) {
				launcher.exitEditMode();
			}
		});
		dialog = adb.create();
		dialog.show();
	}

	/**
	 * 其他图标选项
	 */
	public final void showIconOptions() {
		final AlertDialog.Builder adb = new AlertDialog.Builder(launcher,
				R.style.HoloLightAlertDialog);
		adb.setTitle(R.string.select_other_launcher_icon);
		final List<String> menus = new ArrayList<String>(3);
		menus.add(launcher.getString(R.string.reset_default));
		menus.add(launcher.getString(R.string.crop_picture_as_circle));
		menus.add(launcher.getString(R.string.crop_picture_as_square));
		menus.add(launcher.getString(R.string.crop_picture_no_crop));
		menus.add(launcher.getString(R.string.icon_packages));
		adb.setAdapter(new IconOptionAdapter(launcher, menus), null);
		final AlertDialog ad = adb.create();
		ad.show();
		// Cleared each time so an earlier circle or square choice does not carry into a plain
		// pick.
		cropAsCircle = false;
		cropAsSquare = false;
		// The listener goes on the shown list because the adapter was set with a null click
		// listener. Each choice dismisses the options first.
		ad.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public final void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						ad.dismiss();
						switch (position) {
						case 0:
							ContentValues values = new ContentValues();
							if (item instanceof ComponentItemInfo) {// 恢复默认的图标
								ComponentItemInfo componentInfo = (ComponentItemInfo) item;
								ComponentName cn = componentInfo.getIntent().getComponent();
								String pkgName = "";
								String clsName = "";

								values.put("iconType",
										Integer.valueOf(0));
								LauncherModel.updateItemInDatabase(launcher, values, item);

								if(cn != null){
									pkgName = cn.getPackageName();
									clsName = cn.getClassName();
								}
								// Removes the stored replacement icon keyed by package and class;
								// a shortcut without a component uses empty strings for both keys.
								ChangedIconStore.getInstance(launcher)
								.removeIcon(pkgName, clsName);
							}else if(item instanceof FolderInfo){
								values.put("iconType",
										Integer.valueOf(0));
								LauncherModel.updateItemInDatabase(launcher, values, item);
							}
							// The process ends 200 ms after posting, so nothing held in memory
							// from before the reset outlives the database change.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Process
											.killProcess(Process
													.myPid());
								}
							}, 200);
							return;
						// Cases fall through on purpose. Position 1 sets cropAsCircle, then case 3
						// sets cropAsSquare = !true = false, then case 2 opens the picker.
						// Position 3 gives square only (cropAsCircle was reset), and position 2
						// gives neither.
						case 1:
							cropAsCircle = true;
						case 3:
							cropAsSquare = !cropAsCircle;
						case 2:
							// Before KitKat the chooser wraps ACTION_GET_CONTENT, and from KitKat
							// on ACTION_PICK. Either way request code 14 tags the result, and a
							// failure to start is ignored.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//KITKAT之前
								try {
									Intent intent = new Intent()
											.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									Intent ii = Intent.createChooser(intent,
											launcher.getString(R.string.select_image));
									launcher.startActivityForResult(ii, 14);
								} catch (Exception e) {
								}
							} else {//KITKAT之后
								try {
									Intent intent = new Intent()
											.setType("image/*");
									intent.setAction(Intent.ACTION_PICK);
									Intent ii = Intent.createChooser(intent,
											launcher.getString(R.string.select_image));
									launcher.startActivityForResult(ii, 14);

								} catch (Exception e) {
								}
							}
							return;
						case 4:
							ThemePickerDialog themePicker = new ThemePickerDialog();
							themePicker.showThemeApps();
							themePicker
									.show(
											launcher,
											new ThemePickerDialog.ThemeSelectionListener() {
												@Override
												public final void onSelected(Object obj) {
													ThemePickerDialog.ThemeItem item = (ThemePickerDialog.ThemeItem) obj;
													String packageName = item
															.getPackageName();
													String  themeNmae = item.getLabel();
													
													// Reports an analytics event with the theme label
													// and package; any exception from it is swallowed.
													try{
														HashMap<String,String> userIcon = new HashMap<String,String>();
														userIcon.put("type", themeNmae + " " +packageName);
														com.umeng.analytics.MobclickAgent.onEvent(launcher, "Theme_EditIcon", userIcon);
													}catch(Exception e){
														
													}
													 
													// Choosing the launcher's own package runs the same
													// reset as the first option, including ending the
													// process. In this listener, item is the chosen
													// ThemeItem and hides the editor's field, hence
													// IconEditor.this.item.
													if (packageName.equals("com.pelvozo.launcher")) {
														ContentValues values = new ContentValues();
														if (IconEditor.this.item instanceof ComponentItemInfo) {// 恢复默认的图标
															ComponentItemInfo componentInfo = (ComponentItemInfo) IconEditor.this.item;
															ComponentName cn = componentInfo.getIntent().getComponent();
															String pkgName = "";
															String clsName = "";
											
															values.put("iconType",
																	Integer.valueOf(0));
															LauncherModel.updateItemInDatabase(launcher, values, IconEditor.this.item);
											
															if(cn != null){
																pkgName = cn.getPackageName();
																clsName = cn.getClassName();
															}
															ChangedIconStore.getInstance(launcher)
															.removeIcon(pkgName, clsName);
														}else if(IconEditor.this.item instanceof FolderInfo){
															values.put("iconType",
																	Integer.valueOf(0));
															LauncherModel.updateItemInDatabase(launcher, values, IconEditor.this.item);
														}
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																Process
																		.killProcess(Process
																				.myPid());
															}
														}, 200);
														return;
													} else {
														// Any other package opens ChangeIconSelectActivity
														// for that theme under request code 16.
														Intent intent = new Intent(
																launcher,
																ChangeIconSelectActivity.class);
														intent.putExtra(
																"package_name",
																item
																		.getPackageName());
														intent.putExtra(
																"app_name",
																item.getLabel());
														Context context = launcher;
														if (context instanceof Launcher) {
															launcher
																	.startActivityForResult(
																			intent,
																			16);
														}
													}
												}
											});
							}
						}
					});
	}
	
	/**
	 * 将选取的图片应用为预览图标
	 */
	public final void applyPickedImage(Uri uri) {
		Bitmap selectedBitmap = null;
		// With a uri, the file at its path is decoded at app icon size and wrapped as an icon
		// bitmap. Without one, the PNG previously written to tempIconPath is decoded.
		if (uri != null) {
			Slog.log("change_icon","change_icon_01");
			final Bitmap bitmap;
			int size = (int) launcher.getResources().getDimension(R.dimen.app_icon_size);
			bitmap = BitmapUtils.decodeSampledBitmap(uri.getPath(),size, size);
			if (bitmap != null) {
				Slog.log("change_icon","change_icon_02");
				selectedBitmap = BitmapUtils.createIconBitmap(new BitmapDrawable(launcher.getResources(), bitmap), launcher);
			}else{
				Slog.log("change_icon","change_icon_03");
			}
		
		}else{
			Slog.log("change_icon","change_icon_04");
			selectedBitmap = BitmapUtils.decodeFile(tempIconPath);
		}
		
		// An unreadable image shows a toast and leaves the preview and iconChanged untouched.
		if (selectedBitmap == null) {
			Slog.log("change_icon","change_icon_05");
			Toast.makeText(launcher, R.string.invalid_file, Toast.LENGTH_SHORT).show();
			return;
		}
		// If the circle crop returns null, the image is dropped without a message.
		if (cropAsCircle) {
			selectedBitmap = BitmapUtils.cropToCircle(selectedBitmap);
			if (selectedBitmap != null) {
				applyBitmap(selectedBitmap);
			}
		} else {
			applyBitmap(selectedBitmap);
		}

	}

	public final void applyImageBytes(byte[] imageData) {
		// decodeByteArray returns null for undecodable data, and applyBitmap then does nothing.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length);
		applyBitmap(bitmap);
	}

	/**
	 * 应用此Bitmap到预览图片
	 */
	private void applyBitmap(Bitmap bitmap) {
		// Only the three editable item kinds accept a bitmap, and a null bitmap changes nothing.
		if (bitmap != null
				&& ((item instanceof ComponentItemInfo)
						|| (item instanceof AppInfo) || item instanceof FolderInfo)) {
			this.previewIcon.setImageBitmap(bitmap);
			iconChanged = true;
			customBitmap = bitmap;
		}
	}

	/**
	 * 应用名称编辑和图标编辑(更新预览和桌面和本地数据).
	 */
	public final void applyTitle(String newTitle) {
		Bitmap bitmap = null;
		// Nothing happens unless the title or icon changed or the resource option is on. A
		// shortcut's new icon is a mutable ARGB_8888 copy of the preview drawable.
		if (item != null
				&& (titleChanged || iconChanged || useResourceIcon)) {
			if (item instanceof ComponentItemInfo) {// 图标或标题有改变
				if (iconChanged || useResourceIcon) {
					ComponentItemInfo componentInfo = (ComponentItemInfo) item;
					BitmapDrawable d = (BitmapDrawable) previewIcon
							.getDrawable();
					Bitmap convertedIcon = d.getBitmap().copy(
							Bitmap.Config.ARGB_8888, true);
					componentInfo.setIcon(convertedIcon);
					bitmap = convertedIcon;
				}
				// Only a shortcut shown as a BubbleTextView gets its label, icon and database row
				// updated here.
				if(targetView != null && targetView instanceof BubbleTextView){
					item.title = newTitle;
					BubbleTextView targetBubbleTextView = (BubbleTextView) targetView;
					targetBubbleTextView.applyFromItemInfo((ComponentItemInfo)item, null);
					String pkgName = ((ComponentItemInfo) item).getPackageName();
					String clsName = ((ComponentItemInfo) item).getClassName();
					// setIconPath's result decides whether title and icon changes go into this
					// row's values.
					boolean hasChangedIcon = ChangedIconStore.getInstance(launcher)
					.setIconPath(pkgName, clsName, newTitle);
					// A shortcut with no package or class also counts as changed when its data
					// uri's scheme or host equals the launcher's package name, or its scheme is
					// tel.
					if (pkgName.equals("") && clsName.equals("")) {
						boolean isCustomShortcut = false;
						Uri shortcutUri = item.getIntent().getData();
						if (shortcutUri != null) {
							String scheme = shortcutUri.getScheme();
							String host = shortcutUri.getHost();
							if (TextUtils.equals(scheme, launcher.getPackageName()) || TextUtils.equals(host, launcher.getPackageName())) {
								isCustomShortcut = true;
							}
							// 电话拖拽到桌面图标
							if (TextUtils.equals(scheme, "tel")) {
								isCustomShortcut = true;
							}
						}
						if(isCustomShortcut){
							hasChangedIcon = true;
						}
					}
					ContentValues values = new ContentValues();
					// Example: a renamed shortcut with hasChangedIcon false and the option off
					// gets no title in values. With the option on, the title and icon are always
					// added.
					if ((hasChangedIcon && titleChanged) ||useResourceIcon) {
						values.put("title", newTitle);
					}
					if ((hasChangedIcon && iconChanged) ||useResourceIcon) {
						BitmapDrawable drawable = (BitmapDrawable) previewIcon
								.getDrawable();
						if (drawable != null) {
							Bitmap convertedBitmap = drawable
									.getBitmap().copy(
											Bitmap.Config.ARGB_8888, true);
							// The bitmap is saved to ChangedIconStore only when the option is on
							// or the edit started in the apps pane.
							if(useResourceIcon || mode == Launcher.State.APPS_CUSTOMIZE)
								ChangedIconStore.saveIconBitmap(convertedBitmap, pkgName, clsName);
							byte[] imageDataBase = ItemInfo
									.flattenBitmap(convertedBitmap);
							// Icon bytes are stored in the row with iconType 1. Otherwise iconType
							// 0 is written to this row and to each desktop view with the same
							// intent; views whose tag is not a ComponentItemInfo are skipped by
							// the catch.
							if (!useResourceIcon
									&& imageDataBase != null) {
								values.put("iconType",
										Integer.valueOf(1));
								values.put("icon", imageDataBase);
							} else {
								values.put("iconType",
										Integer.valueOf(0));
								List<View> allShortcuts = Launcher.getCurrentWorkspace().findViewsByIntent(item.getIntent());
								for(int index=0;index<allShortcuts.size();index++){
									try{
										ComponentItemInfo itemInfo = (ComponentItemInfo)allShortcuts.get(index).getTag();
										LauncherModel.updateItemInDatabase(launcher, values, itemInfo);
									}catch(Exception e){};
								}
							}
						}
					}
					LauncherModel.updateItemInDatabase(launcher, values, item);
					// Clears any highlight left on the edited view.
					if(targetBubbleTextView.isHighlighted()){
						targetBubbleTextView.setHighlighted(false,null);
					}
				}
			} else if (item instanceof AppInfo) {
				if (iconChanged || useResourceIcon) {
					BitmapDrawable d = (BitmapDrawable) previewIcon
							.getDrawable();
					bitmap = d.getBitmap()
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				// App entries store their icon through ChangedIconStore by component rather than
				// in a row of their own.
				applyIconForComponent(((AppInfo) item).componentName
						.getPackageName(), ((AppInfo) item).componentName
						.getClassName(), newTitle);
			}
			// cn is null for shortcuts without a component; it keys the icon cache and apps pane
			// updates.
			ComponentName cn = item.getIntent().getComponent();
			// App entries always refresh, and shortcuts only with the resource option. The icon
			// cache and every desktop BubbleTextView with the same intent are updated; bitmap
			// stays null when only the title changed.
			if ((item instanceof ComponentItemInfo && useResourceIcon)
					|| item instanceof AppInfo) {
				iconCache.updateIcon(cn,
						bitmap,newTitle);
				List<View> allShortcuts = Launcher.getCurrentWorkspace().findViewsByIntent(item.getIntent());
				for(int index=0;index<allShortcuts.size();index++){
					if(allShortcuts.get(index) != null && allShortcuts.get(index) instanceof BubbleTextView){
						BubbleTextView tagetBubbleTextView =  (BubbleTextView) allShortcuts.get(index);
						tagetBubbleTextView.updateIconAndTitle(bitmap,newTitle);
					}
				}
			}
			// The apps pane is updated and reloaded when the resource option is on or the edit
			// came from that pane.
			if (useResourceIcon
					|| mode == Launcher.State.APPS_CUSTOMIZE) {
				launcher.getAppsCustomizePane().updateAppIcon(cn, bitmap,newTitle);
				launcher.reloadAppsCustomize();
			}
		}
	}

	/**
	 * 将图标保存到ChangedIconStore并更新桌面上对应快捷方式的数据
	 */
	private void applyIconForComponent(String packageName, String className,
			String changedName) {
		// Here an empty package and class never count as a changed icon, unlike the shortcut path.
		// When the icon counts, or the option is on, the preview is saved to ChangedIconStore and
		// each matching desktop shortcut's row gets iconType 0.
		boolean hasChangedIcon = ChangedIconStore.getInstance(launcher)
				.setIconPath(packageName, className, changedName);
		if (packageName.equals("") && className.equals("")) {
			hasChangedIcon = false;
		}
		ContentValues values = new ContentValues();
		if ((hasChangedIcon && iconChanged) || useResourceIcon) {
			BitmapDrawable drawable = (BitmapDrawable) previewIcon
					.getDrawable();
			if (drawable != null) {
				ChangedIconStore.saveIconBitmap(drawable
						.getBitmap().copy(Bitmap.Config.ARGB_8888,
								true), packageName,
						className);
				values.put("iconType",
						Integer.valueOf(0));
				List<View> allShortcuts = Launcher.getCurrentWorkspace().findViewsByIntent(item.getIntent());
				for(int index=0;index<allShortcuts.size();index++){
					try{
						ComponentItemInfo itemInfo = (ComponentItemInfo)allShortcuts.get(index).getTag();
						LauncherModel.updateItemInDatabase(launcher, values, itemInfo);
					}catch(Exception e){};
				}
			}
		}
	}

	/**
	 * 关闭正在显示的编辑对话框并重新显示
	 */
	public final void restoreDialog() {
		// Acts only while the dialog is showing. The rebuilt dialog picks up the bitmap and title
		// set since then through showEditDialog's pending-edit branch.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			showEditDialog(item, null);
		}
	}

	/**
	 * 裁切图片: 直接保存为正方形图标, 或调用系统裁切
	 * 
	 * @param uri
	 */

	public final void cropAndSaveIcon(Uri uri) {
		// The output PNG is named after the current time to the second, in a hidden folder under
		// external storage that is created on demand.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddhh-mm-ss",Locale.SIMPLIFIED_CHINESE);
		String sDcardFolder = Environment.getExternalStorageDirectory().getPath();
		String launcherCropDir = sDcardFolder + "/Example Home/.cropicon";
		tempIconPath = launcherCropDir + "/Example_" + format.format(new Date()) + ".png";
		File file = new File(launcherCropDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Square mode resolves the uri to a file path through the MediaStore DATA column, or
		// uri.getPath() when the query returns no cursor. It then decodes the image at icon size
		// and writes it as PNG to tempIconPath. If decoding fails, an empty file is still created
		// and applyBitmap ignores the null.
		if (cropAsSquare) {
			Bitmap selectedBitmap = null;
			FileOutputStream outputStream = null;
			try {
				int size = (int) launcher.getResources().getDimension(R.dimen.app_icon_size);
				Bitmap bitmap = null;
				String imagePath = null;
				if (uri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = launcher.getContentResolver().query(uri, filePathColumn, null, null, null);
					if (cursor != null) {
						try {
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (columnIndex >= 0 && cursor.moveToFirst()) {
								imagePath = cursor.getString(columnIndex);
							}
						} finally {
							cursor.close();
						}
					} else {
						imagePath = uri.getPath();
					}
				}
				bitmap = BitmapUtils.decodeSampledBitmap(imagePath,size, size);
				selectedBitmap = bitmap;
				if (bitmap != null) {
					selectedBitmap = BitmapUtils.createIconBitmap(new BitmapDrawable(launcher.getResources(), bitmap), launcher);
				}
				outputStream = new FileOutputStream(tempIconPath);
				if(selectedBitmap != null){
					selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
				outputStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(outputStream);
			}
			applyBitmap(selectedBitmap);
		} else {
			// Otherwise the system crop activity is asked for a 1:1 crop scaled to the icon size,
			// saved as PNG to tempIconPath, under request code 15.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			int size = (int) launcher.getResources().getDimension(R.dimen.app_icon_size);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("output", Uri.fromFile(new File(tempIconPath)));
			intent.putExtra("outputFormat", "PNG");
			Context context = launcher;
			if (context instanceof Launcher) {
				launcher.startActivityForResult(intent, 15);
			}
		}
	}

}
