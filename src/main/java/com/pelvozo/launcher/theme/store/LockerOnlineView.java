/*
 * Shows online locker themes in a grid and loads them off the UI thread, from the cached config
 * or, when reading the cache throws, from a bundled raw resource. The first onShow starts a load
 * of type 1, which builds a new adapter; refresh starts a load of type 2, which only notifies the
 * existing adapter. ThemeLoadTask parses the JSON, drops packages that are already installed, and
 * appends the rest to the themes list that both the adapter and item clicks read.
 */
package com.pelvozo.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;
import com.pelvozo.launcher.theme.store.config.LockerThemeConfigService;
import com.pelvozo.launcher.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockerOnlineView extends TabView implements AdapterView.OnItemClickListener
{
	/**
	 * Cleared after the first onShow and in onDestroyView, so the initial load runs at most once
	 * per view.
	 */
	private boolean firstLoad = true;
	/**
	 * Running counter for ThemeInfo.position; loadThemes does not reset it, so a second load
	 * continues numbering after the first.
	 */
	private int nextIndex = 0;
	private Context context;
	private GridView gridView;
	private List<ThemeInfo> themes;
	private ThemeGridAdapter adapter;
	private ProgressDialog progressDialog;
	public static boolean loaded; // 用于判断当前是否是第一次加载界面

	public LockerOnlineView(Context context, ProgressDialog progressDialog)
	{
		super(context);
		this.context = context;
		this.inflateView();
		this.progressDialog = progressDialog;
	}

	public LockerOnlineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.inflateView();
	}

	public LockerOnlineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.inflateView();
	}

	private void inflateView()
	{
		LayoutInflater.from(this.context).inflate(R.layout.theme_list_view_locker, this, true);
	}

	@Override
	protected final void initView(Bundle state)
	{
		super.initView(state);

		this.gridView = (GridView) this.findViewById(R.id.grid_view);
		this.gridView.setOnItemClickListener(this);
	}

	@Override
	protected final void onShow()
	{
		super.onShow();

		if (this.firstLoad)
		{
			this.loadThemes(1);
			this.firstLoad = false;
		}
	}

	@Override
	protected final void onHide()
	{
		super.onHide();
	}

	/**
	 * The type passes through the task and comes back from doInBackground, so onPostExecute can
	 * tell a first load (1) from a refresh (2). Clearing the list instead of replacing it keeps
	 * the same instance that an existing adapter was built on.
	 */
	private void loadThemes(int type)
	{

		if (this.themes != null)
		{
			this.themes.clear();
		}
		else
		{
			this.themes = new ArrayList<ThemeInfo>();
		}

		this.loadTask = new ThemeLoadTask();
		this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
	}

	/**
	 * Keeps, in order, each name that AppUtils reports as not installed, duplicates included.
	 * Returns null for a null list, and an empty list when every package is installed.
	 */
	public static List<String> filterUninstalled(Context context, List<String> releaseList)
	{
		List<String> filteredList = null;
		if (releaseList != null)
		{
			filteredList = new ArrayList<String>();
			for (String pkgName : releaseList)
			{
				if (!AppUtils.isPackageInstalled(context, pkgName))
				{
					filteredList.add(pkgName);
				}
			}
		}

		return filteredList;
	}

	@Override
	protected final void onDestroyView()
	{
		super.onDestroyView();

		this.firstLoad = false;
		if (this.themes != null)
		{
			this.themes.clear();
		}
		if(this.adapter != null)
		{
			this.adapter.release();
		}

		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ThemeInfo theme = this.themes.get(position);
		AppUtils.openStorePage(this.context, theme.packageName);
	}

	private String readFallbackConfig()
	{
		String fallbackConfig = null;
		// Reads the whole resource in one read sized by available(). Returns null when nothing is
		// read or an IOException occurs; otherwise returns the text decoded with the platform
		// default charset and trimmed.
		InputStream is = this.getResources().openRawResource(R.raw.locker_theme_config);
		try
		{
			byte[] buffer = new byte[is.available()];
			int count = is.read(buffer);
			if (count > 0)
			{
				fallbackConfig = new String(buffer, 0, count).trim();
			}
		}
		catch (IOException e)
		{
			// Ignore
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}
		return fallbackConfig;
	}

	@Override
	public final void refresh()
	{
		// Cancels any running load with interruption, then starts a type 2 load.
		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
		}
		this.loadTask = null;
		this.loadThemes(2);
	}

	private ThemeLoadTask loadTask;

	private final class ThemeLoadTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected final Integer doInBackground(Integer... args)
		{
			// Checked once at the start; if the task is already cancelled, nothing is parsed and
			// the type is returned unchanged.
			if (!LockerOnlineView.this.loadTask.isCancelled())
			{
				String configData = null;
				try
				{
					configData = LockerThemeConfigService.readCachedConfig();
				}
				catch (Exception e)
				{
					// The bundled config is used only when reading the cache throws; a null cache
					// result returns 0 below.
					configData = readFallbackConfig();
				}

				if (configData == null)
				{
					// Result 0 makes onPostExecute dismiss the dialog and return without touching
					// the adapter.
					return 0;
				}

				List<String> releaseList = new ArrayList<String>();

				Map<String, ThemeInfo> mapThemes = new HashMap<String, ThemeInfo>();

				try
				{
					JSONObject json = new JSONObject(configData);
					JSONArray jsonArray = json.getJSONArray("themes");

					for (int i = 0; i < jsonArray.length(); ++i)
					{
						JSONObject jo = jsonArray.getJSONObject(i);
						ThemeInfo info = new ThemeInfo();
						info.packageName = jo.optString("package_name");
						info.themeNameEn = jo.optString("theme_name_en");
						info.installed = TextUtils.equals(info.packageName, LockerInstalledView.selectedPackage);
						info.iconPath = LockerThemeConfigService.getIconPath(info.packageName);
						info.previewUrl = jo.optString("theme_preview");
						info.tag = jo.optInt("new_hot_tag");
						releaseList.add(info.packageName);
						mapThemes.put(info.packageName, info);
					}

					// Example: themes A, B, C with B installed leave [A, C]; on a first load these
					// get positions 0 and 1 and are appended to themes in config order.
					releaseList = LockerOnlineView.filterUninstalled(context, releaseList);
					if (releaseList.size() > 0)
					{
						for (String packageName : releaseList)
						{
							ThemeInfo themeinfo = mapThemes.get(packageName);
							themeinfo.position = nextIndex++;
							LockerOnlineView.this.themes.add(themeinfo);
						}

					}
					else
					{
						LockerOnlineView.this.themes.clear();
					}

				}
				catch (Exception e)
				{
					// A parse failure keeps whatever was appended before it and still returns the
					// load type.
					e.printStackTrace();
				}

			}

			return args[0];
		}

		@Override
		protected final void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			
			// Set when every load finishes, including result 0; the activity checks it before
			// showing the progress dialog on a tab switch.
			loaded = true;
			if(progressDialog != null)
				progressDialog.dismiss();
			
			if (result == 0)
			{
				return;
			}

			if (result == 1)
			{
				
				if(adapter != null)
				{
					adapter.release();
				}
				adapter = new ThemeGridAdapter(context, LockerOnlineView.this.themes);
				LockerOnlineView.this.gridView.setAdapter(adapter);
			}
			else
			{
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
