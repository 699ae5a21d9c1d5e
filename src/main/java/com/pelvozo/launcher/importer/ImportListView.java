package com.pelvozo.launcher.importer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;

import java.util.List;

/**
 * Lists importable launchers. Tapping one first forwards the click to the caller's listener, then
 * asks for confirmation before importing.
 */
public final class ImportListView extends ListView {

	private List<LauncherInfo> launchers;
	private Context context;
	private LayoutInflater inflater;
	
	public ImportListView(Context context, List<LauncherInfo> launchers, final OnItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.launchers = launchers;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setAdapter(new LauncherAdapter());
		
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickListener.onItemClick(parent, view, position, id);
				// The adapter reads the same list, so position indexes it directly.
				final LauncherInfo info = ImportListView.this.launchers.get(position);
				showConfirmDialog(info);
			}
		});
	}
	
	protected final void showConfirmDialog(final LauncherInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.import_desktop_warning_msg);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs the import off the UI thread; the empty array only fills the varargs
				// parameter.
				new ImportTask(info).execute(new Integer[0]);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
	
	private final class LauncherAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return launchers.size();
		}

		@Override
		public final Object getItem(int position) {
			return launchers.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; each row is a TextView with the launcher
			// icon drawn on its left.
			TextView view = (TextView) convertView;
			
			if (null == view) {
				view = (TextView) inflater.inflate(R.layout.add_list_item, null);
			}
			
			LauncherInfo info = launchers.get(position);
			
			view.setCompoundDrawablesWithIntrinsicBounds(info.getIcon(context), null, null, null);
			view.setText(info.getLabel());
			
			return view;
		}
		
	}
	
	/**
	 * Raw AsyncTask. doInBackground returns 200 on success and -1 on failure, and onPostExecute
	 * unboxes that as an Integer.
	 */
	final class ImportTask extends AsyncTask {

		LauncherInfo info;
		ProgressDialog progressDialog;
		
		public ImportTask(LauncherInfo info) {
			this.info = info;
			// Created here on the UI thread, since the task is built from the dialog's click
			// handler.
			progressDialog = new ProgressDialog(context);
		}
		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(context.getString(R.string.processing));
			progressDialog.show();
		}
		
		@Override
		protected final Object doInBackground(Object... params) {
			boolean success = info.importLayout(context, info);
			if (success) {
				return 200;
			} else {
				return -1;
			}
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if ((Integer) result != 200) {
				progressDialog.dismiss();
				return;
			}
			progressDialog.setMessage(context.getString(R.string.import_success));
			
			// Only a successful import sets NEED_ADD_ALLAPPS_SHORTCUT. commit writes
			// synchronously, so the flag is stored before the process is killed below.
			if ((Integer) result == 200) {
				SharedPreferences sp = context.getSharedPreferences("com.pelvozo.launcher.prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("NEED_ADD_ALLAPPS_SHORTCUT", true);
				editor.commit();
			}
			
			// Dismiss the dialog after a second, then kill this process
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.dismiss();
					Process.killProcess(Process.myPid());
				}
			}, 1000);
		}

	}
}
