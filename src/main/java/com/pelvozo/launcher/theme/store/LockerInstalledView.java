/*
 * Lists installed locker themes in a grid: the package manager is queried for activities matching
 * storeIntentAction, and each result becomes a ThemeInfo shown through a ThemeGridAdapter. The
 * list is built on the first onShow or on refresh, with repeated packages dropped. Tapping a theme
 * opens an action dialog to apply, share, rate or, for some entries, uninstall it. The selected
 * package is static, so every instance shares it and marks the matching entry as selected.
 */
package com.pelvozo.launcher.theme.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.dialog.ActionDialog;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockerInstalledView extends TabView implements AdapterView.OnItemClickListener {
    /**
     * Package of the applied theme, shared by every instance; set by setCurrentTheme and by the
     * apply action, and read while building the list to mark the matching entry.
     */
    public static String selectedPackage;
	public static int selectedIndex = 0;
    List<ThemeInfo> installedThemes;
    private ThemeGridAdapter adapter;
    /**
     * True until the first onShow builds the adapter; onDestroyView also sets it false, so a later
     * onShow does not rebuild.
     */
    private boolean needsReload = true;
	/**
	 * Maps each theme label to its position; when two themes share a label, the later one
	 * overwrites the earlier entry.
	 */
	private HashMap<String, Integer> labelToPosition;
    private List<Integer> positions = new ArrayList<Integer>();
    private GridView themeGrid;
    Context context;
	/**
	 * Used as the action of the query intent that finds locker theme activities.
	 */
	private String storeIntentAction = "play.google.com/store/apps/developer?id=SampleDev.theme.action";
    
    public LockerInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is attached to this view, so the grid_view that initView looks up is one of
        // its children.
        inflateLayout();
    }

    public LockerInstalledView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public LockerInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.theme_list_view, this, true);
    }

    @Override
    protected final void initView(Bundle savedState) {
        super.initView(savedState);
        themeGrid = (GridView) findViewById(R.id.grid_view);
        themeGrid.setOnItemClickListener(this);
        labelToPosition = new HashMap<String, Integer>();
    }

	@Override
	public final void setCurrentTheme(String Selected) {
        LockerInstalledView.selectedPackage = Selected;
		super.setCurrentTheme(Selected);
	}

    @Override
    protected final void onShow() {
        super.onShow();
        // Loads only once; later shows keep the current adapter until refresh reloads the list.
        if (needsReload) {
        	reloadInstalledThemes();
            if (adapter != null) {
                // The previous adapter is released before a new one takes over the grid.
                adapter.release();
            }
            adapter = new ThemeGridAdapter(context, installedThemes);
            themeGrid.setAdapter(adapter);
            needsReload = false;
        }
    }

    @Override
    protected final void onHide() {
        super.onHide();
    }

    private void reloadInstalledThemes() {
        // Reuses the existing list object instead of replacing it.
        if (this.installedThemes != null) {
            this.installedThemes.clear();
        } else {
            this.installedThemes = new ArrayList<ThemeInfo>();
        }
        if (labelToPosition == null) {
            labelToPosition = new HashMap<String, Integer>();
        } else {
            labelToPosition.clear();
        }
        // Any exception or OutOfMemoryError during the query or collection returns quietly,
        // leaving the list empty or only partly filled.
        try {
            PackageManager pm = this.context.getPackageManager();
			List<ResolveInfo> themes = pm.queryIntentActivities(new Intent(
					storeIntentAction), 0);
            collectThemes(pm, themes);
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    private void collectThemes(PackageManager pm, List<ResolveInfo> themes) {
        // Because reloadInstalledThemes clears the list first, offset is 0 here and positions are
        // the query indices; a skipped duplicate leaves a gap, so packages A, B, A, C get
        // positions 0, 1 and 3.
        int offset = installedThemes.size();
        for (int positionThemeInfo = 0; positionThemeInfo < themes.size(); positionThemeInfo++) {
            ResolveInfo themeInfo = themes.get(positionThemeInfo);
            ThemeInfo theme = new ThemeInfo();
            theme.packageName = themeInfo.activityInfo.packageName;
            theme.label = themeInfo.activityInfo.loadLabel(pm).toString();
            theme.selected = TextUtils.equals(theme.packageName, LockerInstalledView.selectedPackage);
            theme.position = offset + positionThemeInfo;
            boolean duplicate = false;
            // Duplicates are found by a linear scan over the themes kept so far, matching on
            // package name only.
            for (ThemeInfo aTheme : installedThemes) {
                if (TextUtils.equals(aTheme.packageName, theme.packageName)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                installedThemes.add(theme);
                labelToPosition.put(theme.label, theme.position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long rowid) {
        // Positions 0 to 3 and this app's own package never get the uninstall action; for example
        // another package at position 4 gets four actions, one at position 2 gets three.
        final int iCurrentThemePostion = 0;
        int flags = getContext().getApplicationInfo().flags;
        final ActionDialog dialog = new ActionDialog(this.context);
        // The grid position indexes installedThemes directly, so the adapter must show the list in
        // the same order.
        String packageName = installedThemes.get(position).packageName;
        final String cacacu = packageName;
        String label = installedThemes.get(position).label;
        final String themeLabel = label;
        final ListView listView = new ListView(this.context);
        List<String> actionsList = new ArrayList<String>();
        actionsList.add(this.context.getString(R.string.theme_apply));
        actionsList.add(this.context.getString(R.string.btn_share));
        actionsList.add(this.context.getString(R.string.theme_rate));
        if ((position != iCurrentThemePostion) && (position != iCurrentThemePostion + 1)
                && (position != iCurrentThemePostion + 2) && (position != iCurrentThemePostion + 3)
                && (!TextUtils.equals(this.context.getPackageName(), cacacu))) {
            actionsList.add(this.context.getString(R.string.theme_uninstall));
        }
        listView.setAdapter(new ActionListAdapter(this.context, actionsList));
        dialog.setCustomView(listView);
        // Requires the list to have layout params at this point; its width is then fixed at 320
        // pixels.
        listView.getLayoutParams().width = 320;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> actionParent, View actionView, int actionPosition, long actionId) {
                // Actions are told apart by the tapped row's tag text, compared case-insensitively
                // with the same strings used to build the list, so ActionListAdapter rows must
                // carry their label as tag.
                String action = actionView.getTag().toString();
                if (action.equalsIgnoreCase(LockerInstalledView.this.context.getString(R.string.theme_apply))) {
					// Applying first checks that the package named by this string is installed; if
					// not, an alert offers to open its store page instead.
					if (!AppUtils
							.isAppInstalled(LockerInstalledView.this.context,
									"play.google.com/store/apps/developer?id=SampleDev")) {
                        new AlertDialog.Builder(LockerInstalledView.this.context, R.style.HoloLightAlertDialog).setTitle(
                                R.string.notice).setMessage(R.string.not_install_locker_tips).setNegativeButton(
                                R.string.cancel, null).setPositiveButton(R.string.install,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
										AppUtils.openStorePage(LockerInstalledView.this.context,
												"play.google.com/store/apps/developer?id=SampleDev");
                                    }
                                }

                        ).show();
					} else if (!installedThemes.get(position).selected) {
						// Only for an unselected theme: every flag is cleared, this entry is
						// marked, the static selection updated and the change broadcast with the
						// package name before the grid is redrawn.
						for (int i = 0; i < LockerInstalledView.this.installedThemes
								.size(); i++) {
                            LockerInstalledView.this.installedThemes.get(i).selected = false;
                        }
						LockerInstalledView.this.installedThemes.get(position).selected = true;
                        LockerInstalledView.selectedPackage = LockerInstalledView.this.installedThemes.get(position).packageName;
                        String newTheme = LockerInstalledView.this.installedThemes.get(position).label;
						Intent intent = new Intent(
								"play.google.com/store/apps/developer?id=SampleDev.action_change_theme");
                        intent.putExtra("package_name", LockerInstalledView.selectedPackage);
                        LockerInstalledView.this.context.sendBroadcast(intent);
                        refreshAdapter();
                    }
                }
                // Sharing and rating use the tapped theme's package, falling back to the app
                // itself when it is null.
                if (action.equalsIgnoreCase(LockerInstalledView.this.context.getString(R.string.btn_share))) {
                    if (cacacu != null) {
                        AppUtils.shareTheme(LockerInstalledView.this.context, themeLabel, cacacu);
                    } else {
						AppUtils.shareApp((Context) LockerInstalledView.this.context);
                    }
                }
                if (action.equalsIgnoreCase(LockerInstalledView.this.context.getString(R.string.theme_rate))) {
                    if (cacacu != null) {
						AppUtils.openStorePage((Context) LockerInstalledView.this.context, cacacu);
                    } else {
						AppUtils.openStorePage((Context) LockerInstalledView.this.context,
								LockerInstalledView.this.context.getPackageName());
                    }
                }
                if (action.equalsIgnoreCase(LockerInstalledView.this.context.getString(R.string.theme_uninstall))) {
                    boolean selectedItem = TextUtils.equals(LockerInstalledView.selectedPackage, cacacu);
					// Starts the uninstall for the tapped package; the list is not reloaded here.
					AppUtils.uninstallApp(LockerInstalledView.this.context, cacacu);
                }
                // Every tap on an action closes the dialog, whichever action ran.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void refresh() {
        // Rebuilds the list contents and then notifies the current adapter, if any.
        reloadInstalledThemes();
        refreshAdapter();
    }

    @Override
    protected final void onDestroyView() {
        super.onDestroyView();
        this.needsReload = false;
        // Expects onShow to have run, since the adapter and the themes list are only created
        // there.
        this.adapter.release();
        this.installedThemes.clear();
        this.labelToPosition.clear();
    }

}
