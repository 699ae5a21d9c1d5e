/*
 * Shows the app drawer's groups in a list: a fixed all-apps entry followed by custom groups parsed
 * from the drawer-groups setting, a semicolon-joined run of four-field records (key, label, shown
 * flag, column). The loader, the adapter, the toggle dialog and the saver all share the one groups
 * list. Tapping an editable row's icon asks to flip its shown flag and then rewrites the setting
 * from the editable groups. Tapping a row opens the per-group app picker, and a later OK result
 * with request code 1001 reloads the list from the setting.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AppsDrawerGroupsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * After loadGroups, index 0 is always the built-in all-apps entry and custom groups follow in
     * stored order; the same instance is reused across reloads, so the adapter keeps reading the
     * current list.
     */
    private ArrayList<GroupItem> groups;
    /**
     * Used by the adapter to inflate rows; it is set in onCreate before the adapter exists.
     */
    protected LayoutInflater inflater;
    
    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflaterFactory = LayoutInflater.from(this);
        View rootView = inflaterFactory.inflate(R.layout.activity_drawer_groups, null);
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ListView lv = (ListView) rootView.findViewById(R.id.groups_list);
        
        // Must run before the adapter is created and attached, because getCount reads groups and
        // would fail on a null list.
        loadGroups();
        adapter = new GroupAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        
        setContentView(rootView);
        
        setTitle(R.string.drawer_groups);
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    /**
     * Rebuilds groups in place from the setting. Example: "w;Work;1;4;g;Games;0;3" splits into 8
     * fields and yields two editable groups, Work shown with 4 columns and Games hidden with 3.
     * The trailing ";" that saveGroups writes adds no extra field, because String.split drops
     * trailing empty strings.
     */
    private void loadGroups() {
    	if (groups == null) {
    		groups = new ArrayList<GroupItem>();
    	} else {
    		groups.clear();
    	}
    	
    	// The built-in entry is never editable and is not part of the stored string, so it is
    	// recreated on every load.
    	groups.add(new GroupItem("APPS",
    			getString(R.string.all_apps_button_label), 1, 1, false));

        String groupsString = LauncherSettings.getDrawerGroups(this);
        if (groupsString != null && !groupsString.isEmpty()) {
            String[] groupArray = groupsString.split(";");
            // A field count that is not a multiple of 4 drops every custom group, not just the
            // broken record; for example "w;Work;1;" gives 3 fields and only the built-in entry
            // remains.
            if (groupArray.length % 4 == 0) {
	            for (int i = 0; i < groupArray.length; i+=4) {
		            // A non-numeric shown or column field throws inside this try and drops only
		            // that record; later records are still read.
		            try {
		            	// A record with any empty field is skipped; "w;;1;4" still splits into 4
		            	// fields but adds nothing.
		            	if (groupArray[i] != null && !groupArray[i].isEmpty()
		            			&& groupArray[i + 1] != null && !groupArray[i + 1].isEmpty()
		            			&& groupArray[i + 2] != null && !groupArray[i + 2].isEmpty()
		            			&& groupArray[i + 3] != null && !groupArray[i + 3].isEmpty())
		            	groups.add(new GroupItem(groupArray[i], groupArray[i + 1],
		            			Integer.parseInt(groupArray[i + 2]),
		            			Integer.parseInt(groupArray[i + 3]),
		            			true));
					} catch (NumberFormatException e) {
					}
		        }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * One drawer group row. shown is 1 for visible, and any other value counts as hidden wherever
     * it is tested. column is stored and written back but not used for drawing here. editable is
     * false only for the built-in entry.
     */
    public static final class GroupItem {
        String key;
        String label;
        int shown;// 1 need show; 0 don't show
        int column;
        boolean editable;
        public GroupItem(String key, String label, int shown, int column, boolean editable) {
            this.key = key;
            this.label = label;
            this.shown = shown;
            this.column = column;
            this.editable = editable;
        }
    }
    
    /**
     * Reads the activity's groups list directly, so after a reload notifyDataSetChanged is enough
     * to redraw.
     */
    private final class GroupAdapter extends BaseAdapter {
    	
    	private Context context;
    	
        public GroupAdapter(Context context) {
        	this.context = context;
        }
        
        @Override
        public final int getCount() {
            return groups.size();
        }

        @Override
        public final Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
        	// Rows are recycled, so every field and listener below is set on each call to
        	// overwrite the previous item's state.
        	if (convertView == null) {
        		convertView = inflater.inflate(
        				R.layout.drawer_group_tab_item, parent, false);
        	}
        	final GroupItem item = groups.get(position);
        	
            TextView titleView = (TextView) convertView.findViewById(R.id.group_title);
            titleView.setText(item.label);
            
            final ImageView icon = (ImageView) convertView.findViewById(R.id.group_icon);
            if (icon != null) {
            	if (item.editable) {
            		// The icon's selected state mirrors shown == 1; the dialog later updates it in
            		// place without rebinding the row.
            		icon.setSelected(item.shown == 1);
            		icon.setVisibility(View.VISIBLE);
            	} else {
            		icon.setVisibility(View.INVISIBLE);
            	}
                // The inner editable check keeps the built-in row from opening the dialog.
                icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (item.editable) {
							showToggleDialog(context, item, icon);
						}
					}
				});
            }
            View line = convertView.findViewById(R.id.group_vertical_line);
            
            if (line != null) {
            	if (item.editable) {
            		line.setVisibility(View.VISIBLE);
            	} else {
            		line.setVisibility(View.INVISIBLE);
            	}
            }
            
            return convertView;
        }
    }
    
    /**
     * Title and message depend on the current flag: a shown group is offered hiding, a hidden one
     * showing. Only the confirm button changes anything, and cancel just closes the dialog.
     */
    public final void showToggleDialog(final Context context, final GroupItem item, final ImageView icon) {
    	AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setTitle(item.shown == 1 ? R.string.drawer_groups_hide_title : R.string.drawer_groups_show_title);
        b.setMessage(item.shown == 1 ? R.string.drawer_groups_hide_content : R.string.drawer_groups_show_content);
        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                	// The icon takes the new state before the flag flips. With shown 1 it becomes
                	// unselected and shown becomes 0; with shown 0 it becomes selected and shown
                	// becomes 1. The save follows at once, so the change persists without another
                	// step.
                	icon.setSelected(item.shown != 1);
                	item.shown = (item.shown == 1 ? 0 : 1);
                	saveGroups(context);
                }
            });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }
    
    /**
     * Writes the setting from editable groups only, each as key;label;shown;column; with a
     * trailing separator. Example: Work shown with 4 columns and Games hidden with 3 give
     * "w;Work;1;4;g;Games;0;3;". When only the built-in entry exists, the empty string is written.
     */
    protected final void saveGroups(Context context) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        StringBuffer sba = new StringBuffer();
        for (GroupItem item : groups) {
            if (item.editable) {
            	sba.append(item.key).append(";")
            		.append(item.label).append(";")
            		.append(item.shown).append(";")
            		.append(item.column).append(";");
            }
        }
        LauncherSettings.setDrawerGroups(context, sba.toString());
    }

	/**
	 * The built-in entry opens nothing and shows a toast, while editable groups open the app
	 * picker for that group.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupItem item = groups.get(position);
		
		if (item.editable) {
			AppsDrawerGroupSelectAppsActivity.start(this, item);
		} else {
			Toast.makeText(this, R.string.drawer_groups_toast, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result with request code 1001 reloads the groups from the setting and
		// redraws the list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (adapter != null) {
					loadGroups();
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

    /**
     * Starts the activity from any context. If the first start throws, as it can from a context
     * outside an activity task, it retries with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppsDrawerGroupsActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
