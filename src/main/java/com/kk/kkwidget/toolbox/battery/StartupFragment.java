package com.kk.kkwidget.toolbox.battery;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Startup manager: the receivers of installed (non-system) apps that start at boot, each with a
 * check showing whether it is enabled. A tap enables or disables the receiver through a root
 * shell (RootPackageToggler); without root a toast says so and nothing changes.
 */
public class StartupFragment extends ListFragment {

    /** What an AppEntry reads from the list it belongs to. */
    public static class AppListHost {
        PackageManager packageManager;
        private final Context context;

        AppListHost(Context context) {
            this.context = context;
            packageManager = context.getPackageManager();
        }

        public Context getContext() {
            return context;
        }
    }

    private EntryAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.startup_manager_empty));
        adapter = new EntryAdapter(getActivity(), loadEntries(new AppListHost(getActivity())));
        setListAdapter(adapter);
    }

    /**
     * The BOOT_COMPLETED receivers, disabled ones included, of every package that is neither a
     * system package nor this launcher, sorted by label.
     */
    static List<AppEntry> loadEntries(AppListHost host) {
        PackageManager pm = host.packageManager;
        Context context = host.getContext();
        List<String> systemPackages = PackageLister.getSystemPackageNames(pm);
        List<AppEntry> entries = new ArrayList<AppEntry>();
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED),
                PackageManager.GET_DISABLED_COMPONENTS)) {
            String pkg = info.activityInfo.packageName;
            if (!systemPackages.contains(pkg) && !pkg.equals(context.getPackageName())) {
                AppEntry entry = new AppEntry(host, info, pm);
                entry.loadLabel(context);
                entries.add(entry);
            }
        }
        Collections.sort(entries, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        return entries;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        AppEntry entry = adapter.getItem(position);
        if (RootPackageToggler.setComponentEnabled(getActivity(), !entry.isEnabled(), entry.getPackageName(),
                entry.getClassName())) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Rows of icon, label and enabled check (the hibernate row layout). */
    private static final class EntryAdapter extends ArrayAdapter<AppEntry> {
        EntryAdapter(Context context, List<AppEntry> entries) {
            super(context, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.hibernate_list_item, parent, false);
            AppEntry entry = getItem(position);
            ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(entry.getIcon());
            ((TextView) row.findViewById(R.id.app_name)).setText(entry.getLabel());
            CheckBox check = (CheckBox) row.findViewById(R.id.item_check);
            check.setChecked(entry.isEnabled());
            // the row takes the tap
            check.setClickable(false);
            row.findViewById(R.id.item_check_layout).setClickable(false);
            return row;
        }
    }
}
