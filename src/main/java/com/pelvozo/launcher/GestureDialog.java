/*
 * Shows a dialog that assigns swipe-up and swipe-down actions to one launcher item, kept as
 * records inside a single stored gestures string. showDialog loads this item's records from the
 * settings, unless markRestoring was called first, in which case the values already in the public
 * swipe fields are kept. It then labels the two buttons through updateUpAction, updateDownAction
 * and resolveLabel, and points them at the app chooser. On confirm, the stored string is rebuilt
 * without this item's old records, the two current records are appended and the enabled flag is
 * saved. Both buttons then tell the launcher the dialog closed.
 */
package com.pelvozo.launcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.pelvozo.launcher.gesture.AppChooserActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.GestureConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public final class GestureDialog {
	public static int NONE = -1;
	private Launcher launcher;
	private ItemInfo target;
	public Button swipeUpButton;
	public Button swipeDownButton;
	private ArrayAdapter<CharSequence> actionAdapter;
	private LayoutInflater inflater;
	/**
	 * Kept so dismissDialog can tell whether a dialog is showing and close it.
	 */
	AlertDialog dialog;
	/**
	 * Action numbers index the action entries array; 0 is the default when no record exists or the
	 * stored action cannot be parsed.
	 */
	public int swipeUpAction = 0;
	public int swipeDownAction = 0;
	/**
	 * Name and uri are stored next to each action; resolveLabel reads the name for action 6 and
	 * the uri for action 7.
	 */
	public String swipeUpName = null;
	public String swipeDownName = null;
	public String swipeUpUri = null;
	public String swipeDownUri = null;
	/**
	 * When set, the next showDialog keeps the current swipe fields instead of reloading them;
	 * showDialog clears it every time it runs.
	 */
	private boolean restoring = false;

	public GestureDialog(Launcher launcher, ItemInfo target) {
		this.launcher = launcher;
		this.target = target;
		inflater = (LayoutInflater) this.launcher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void markRestoring() {
		restoring = true;
	}

	public final void showDialog() {
		final ViewGroup content = (ViewGroup) inflater.inflate(
				R.layout.dialog_guestures_dock, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher,
				R.style.HoloLightAlertDialog);
		builder.setView(content);
		// The item's own title is used when it is non-empty; otherwise a folder or dock fallback
		// string is used, depending on the item type.
		if (target instanceof FolderInfo) {
			if (target.title != null && !target.title.equals(""))
				builder.setTitle(target.title);
			else
				builder.setTitle(R.string.folder_gestures);
		} else {
			if (target.title != null && !target.title.equals(""))
				builder.setTitle(target.title);
			else
				builder.setTitle(R.string.dock_gestures);
		}

		swipeUpButton = (Button) content.findViewById(R.id.dockSwipeUpSpinner);
		swipeDownButton = (Button) content
				.findViewById(R.id.dockSwipeDownSpinner);
		// Labels are looked up here by action number, and the update methods do nothing while this
		// is null, so it must exist before any label update.
		actionAdapter = ArrayAdapter.createFromResource(launcher,
				R.array.pref_guesture_action_entries,
				android.R.layout.simple_spinner_item);
		// Stored entries come in groups of five: item id, gesture type,
		// action, name, uri
		final String[] list = GestureConfig
				.splitEntries(LauncherSettings
						.getItemGestures(launcher));
		// These defaults stand when no stored record matches this item: action 0, name
		// "null_string" and an intent uri for the Launcher class.
		if (!restoring) {
			swipeUpAction = 0;
			swipeDownAction = 0;
			swipeUpName = "null_string";
			swipeDownName = "null_string";
			swipeUpUri = (new Intent(launcher, Launcher.class)).toURI();
			swipeDownUri = (new Intent(launcher, Launcher.class)).toURI();
			if (list != null) {
				final String ComponentNameString = new StringBuilder(
						String.valueOf(target.id)).toString();
				if (ComponentNameString != null) {
					// Labels are set to action 0 first, so a button with no matching record still
					// shows the default label.
					updateUpAction(0);
					updateDownAction(0);
					int i = 0;
					// The loop steps five at a time and reads up to list[i + 4], so the list
					// length must be a multiple of five.
					while (i < list.length) {
						if (list[i].equals(ComponentNameString)) {
							int itemaction = GestureConfig
									.parseAction(list[i + 2]);
							if (itemaction == -1)
								itemaction = 0;
							// Type "3" is swipe up and "4" is swipe down; other types are skipped.
							// If the same item has two records of one type, the later record wins.
							if (list[i + 1].equals("3")) {
								swipeUpAction = itemaction;
								swipeUpName = list[i + 3];
								swipeUpUri = list[i + 4];
								updateUpAction(itemaction);
							} else if (list[i + 1].equals("4")) {
								swipeDownAction = itemaction;
								swipeDownName = list[i + 3];
								swipeDownUri = list[i + 4];
								updateDownAction(itemaction);
							}
						}
						i += 5;
					}
				}
			} else {
				updateUpAction(0);
				updateDownAction(0);
			}
		} else {
			// While restoring, only the labels are refreshed from the fields that were kept.
			updateUpAction(swipeUpAction);
			updateDownAction(swipeDownAction);
		}
		restoring = false;

		swipeUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Mode 3 is the same code that the swipe-up records use as their type.
				AppChooserActivity.startWithMode(launcher, 3);
			}
		});
		swipeDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				AppChooserActivity.startWithMode(launcher, 4);
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						// Cancel writes nothing to the settings.
						launcher.onGestureDialogClosed();
					}
				});
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						if (list != null) {
							final List<String> itemslist = new ArrayList<String>();
							final String ComponentNameString = new StringBuilder(
									String.valueOf(target.id)).toString();
							// This collects the list offsets of the item's old records as strings;
							// for example, target 12 with records at offsets 0 and 10 gives ["0",
							// "10"].
							for (int i = 0; i < list.length; i += 5)
								if (list[i].equals(ComponentNameString)) {
									if (list[i + 1].equals("3"))
										itemslist
												.add(new StringBuilder(
														String.valueOf(i))
														.toString());
									else if (list[i + 1].equals("4"))
										itemslist
												.add(new StringBuilder(
														String.valueOf(i))
														.toString());
								}
							final StringBuffer sb = new StringBuffer();

							// Set false before the loop; any kept record or new choice with a
							// nonzero action turns it back on.
							Launcher.itemGesturesEnabled = false;
							// Every record not collected above is copied back unchanged. For
							// example, with list [12,3,2,n,u, 7,4,0,n2,u2] and target 12, only
							// "7::4::0::n2::u2::" is kept, and its action "0" leaves the flag off.
							for (int i = 0; i < list.length; i += 5) {
								Boolean doit = false;
								for (int k = 0; k < itemslist.size(); k++)
									if (itemslist.get(k).equals(
											new StringBuilder(String
													.valueOf(i)).toString()))
										doit = true;

								if (doit == false)
									if (list.length < 5) {
									} else {
										if (!list[i + 2].equals("0"))
											Launcher.itemGesturesEnabled = true;
										sb.append(list[i]).append("::")
												.append(list[i + 1])
												.append("::")
												.append(list[i + 2])
												.append("::")
												.append(list[i + 3])
												.append("::")
												.append(list[i + 4])
												.append("::");

									}
							}
							// The item's new choices also turn the flag on, even when every kept
							// record had action 0.
							if ((swipeUpAction != 0) || (swipeDownAction != 0)) {
								Launcher.itemGesturesEnabled = true;
							}
							if (Launcher.itemGesturesEnabled)
								LauncherSettings
										.setItemGesturesEnabled(launcher, true);
							else
								LauncherSettings
										.setItemGesturesEnabled(launcher, false);
							// Both records for this item are always appended, even when both
							// actions are 0.
							sb.append(target.id)
									.append("::")
									.append("3")
									.append("::")
									.append(swipeUpAction)
									.append("::")
									.append(swipeUpName)
									.append("::")
									.append(swipeUpUri)
									.append("::");
							sb.append(target.id)
									.append("::")
									.append("4")
									.append("::")
									.append(swipeDownAction)
									.append("::")
									.append(swipeDownName)
									.append("::")
									.append(swipeDownUri)
									.append("::");
							final String datalist = sb.toString();
							LauncherSettings
									.setItemGestures(launcher, datalist);
						} else {
							// With no stored list, the flag is not cleared first, so it keeps its
							// current value unless a new action is nonzero.
							final StringBuffer sb = new StringBuffer();
							if ((swipeUpAction != 0) || (swipeDownAction != 0)) {
								Launcher.itemGesturesEnabled = true;
							}
							if (Launcher.itemGesturesEnabled)
								LauncherSettings
										.setItemGesturesEnabled(launcher, true);
							else
								LauncherSettings
										.setItemGesturesEnabled(launcher, false);
							sb.append(target.id)
									.append("::")
									.append("3")
									.append("::")
									.append(swipeUpAction)
									.append("::")
									.append(swipeUpName)
									.append("::")
									.append(swipeUpUri)
									.append("::");
							sb.append(target.id)
									.append("::")
									.append("4")
									.append("::")
									.append(swipeDownAction)
									.append("::")
									.append(swipeDownName)
									.append("::")
									.append(swipeDownUri)
									.append("::");

							final String datalist = sb.toString();
							LauncherSettings
									.setItemGestures(launcher, datalist);
						}
						launcher.onGestureDialogClosed();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * The label comes from resolveLabel for the up side.
	 */
	public final void updateUpAction(int actionIndex) {
		if (actionAdapter != null)
			setUpLabel(resolveLabel(actionIndex, true));

	}

	/**
	 * A null label falls back to the label of action 0.
	 */
	public final void setUpLabel(CharSequence label) {
		if (label != null)
			swipeUpButton.setText(label);
		else
			updateUpAction(0);
	}

	public final void updateDownAction(int actionIndex) {
		if (actionAdapter != null)
			setDownLabel(resolveLabel(actionIndex, false));
	}

	/**
	 * Unlike the up side, a null label is set as given.
	 */
	public final void setDownLabel(CharSequence label) {
		swipeDownButton.setText(label);
	}

	/**
	 * The label is the name's third part for action 6, the shortcut name in the uri's intent for
	 * action 7, and otherwise the adapter entry at the action number.
	 */
	private CharSequence resolveLabel(int actionIdex, boolean isup) {
		String name = null;
		String uri;
		if (isup) {
			name = swipeUpName;
			uri = swipeUpUri;
		} else {
			name = swipeDownName;
			uri = swipeDownUri;
		}
		CharSequence sq = null;

		if (actionIdex == 6) {
			String[] idTypeArray = GestureConfig
					.splitName(name);
			if (idTypeArray != null) {
				// The third part of the split name is used as the label.
				sq = idTypeArray[2];
			} else {
				sq = actionAdapter.getItem(actionIdex);
			}
		} else if (actionIdex == 7) {
			try {
				Intent data = Intent.parseUri(uri, 0);
				// If the intent has no shortcut name, the adapter entry is used instead.
				sq = data.getStringExtra("shortcut_extra_name");
				if (sq == null) {
					sq = actionAdapter.getItem(actionIdex);
				}
			} catch (URISyntaxException e) {
				// If the uri cannot be parsed, the adapter entry is used; if that index is out of
				// range, the label stays null.
				try {
					sq = actionAdapter.getItem(actionIdex);
				} catch (IndexOutOfBoundsException e2) {
				}
			}
		} else {
			sq = actionAdapter.getItem(actionIdex);
		}
		return sq;
	}

	/**
	 * This closes the dialog and rebuilds it at once; because showDialog has cleared the restoring
	 * flag, the rebuild reloads from the settings unless markRestoring is called first.
	 */
	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			showDialog();
		}
	}

	/**
	 * Returns the component of the target's intent, or null when the target is not a
	 * ComponentItemInfo.
	 */
	public final ComponentName getComponent() {
		if (target != null && target instanceof ComponentItemInfo) {
			return ((ComponentItemInfo) target).intent.getComponent();
		} else {
			return null;
		}
	}
}
