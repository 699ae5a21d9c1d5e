/*
 * Hosts the sidebar as a list whose rows are whole container views rather than data items.
 * onActivityCreated builds seven containers once, all sharing one Handler. The adapter places
 * container pos into a reused row layout, detaching the container from any earlier parent first.
 * Containers post 4097 to that handler to close the sliding menu, and the fragment forwards
 * lifecycle calls to every container: onDestroy to onReady, pauseContainers to onShow,
 * resumeContainers to onHide.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.kk.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public final class SidebarFragment extends ListFragment {

	/**
	 * List order is the on-screen row order; the list is filled once in onActivityCreated.
	 */
	private List<BaseContainer> containers;
	private ContainerAdapter adapter = null;
	private Context context;
	private boolean isLandscape = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		containers = new ArrayList<BaseContainer>();
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = (ListView) inflater.inflate(R.layout.list, null);
		return lv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The screen-mode setting, compared with "full screen", selects full-screen layouts in
		// several containers and the cleanup tool's left and right padding.
		boolean isFullScreen = TextUtils.equals(SettingsHelper.LauncherSettings.getScreenMode(context),
				"full screen");
		favoriteContainer = new FavoriteAppContainerView(context, handler, isFullScreen);
		ShortcutContainerView shortcutContainer = new ShortcutContainerView(context, handler);

		PopularAppContainerView popularContainer = new PopularAppContainerView(context, handler);
		RecentAppsContainerView recentContainer = new RecentAppsContainerView(context, handler, isFullScreen);

		KKtoolsContainerView kkToolContainer = new KKtoolsContainerView(context, handler, isFullScreen);
		CleanupToolView cleanupToolView = new CleanupToolView(context);
		if (isFullScreen) {
			cleanupToolView.setPadding(getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_left),
					getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_top),
					getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_right),
					getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_bottom));
		} else {
			cleanupToolView
					.setPadding(getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_left_not_full_screen),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_top),
							getResources()
									.getDimensionPixelOffset(R.dimen.sidebar_clean_padding_right_not_full_screen),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_bottom));
		}

		SidebarSettingsContainerView settingsContainer = new SidebarSettingsContainerView(context, handler, isFullScreen);

		containers.add(shortcutContainer);
		containers.add(popularContainer);
		containers.add(recentContainer);
		containers.add(kkToolContainer);
		containers.add(cleanupToolView);
		containers.add(favoriteContainer);
		containers.add(settingsContainer);

		adapter = new ContainerAdapter();
		setListAdapter(adapter);
		// Orientation is read once here, and refreshAdapter acts only when it is landscape.
		isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		refreshAdapter();
		getListView().setDivider(getResources().getDrawable(R.color.sidebar_divider));
		getListView().setDividerHeight(1);// 设置分割线宽度

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs each container's onReady; for PopularAppContainerView that releases the camera and
	 * unregisters its receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (containers != null) {
			for (BaseContainer container : containers) {
				container.onReady();
			}
		}
	}

	/**
	 * Forwards to onShow on every container.
	 */
	public void pauseContainers() {
		if (containers != null) {
			for (BaseContainer container : containers) {
				container.onShow();
			}
		}
	}

	public void resumeContainers() {
		if (containers != null) {
			for (BaseContainer container : containers) {
				container.onHide();
			}
		}
	}

	/**
	 * In portrait this does nothing. In landscape it makes sure an adapter exists and notifies it
	 * so the rows rebind.
	 */
	public void refreshAdapter() {
		if (isLandscape) {
			if (adapter == null) {
				adapter = new ContainerAdapter();
			}
			adapter.notifyDataSetChanged();
		}
	}

	public final class ContainerAdapter extends BaseAdapter {

		public ContainerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return containers.size();
		}

		@Override
		public Object getItem(int pos) {
			return containers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * The row layout is reused when the list offers one. Any error is swallowed, and the row
		 * is returned empty.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
					R.layout.slidingmenu_list_item, null);
			try {
				BaseContainer container = containers.get(pos);
				// A view can have only one parent, so the container is pulled out of its previous
				// row first. removeAllViews empties that whole row, not just this container.
				if (container.getParent() != null) {
					((ViewGroup) container.getParent()).removeAllViews();
				}
				((ViewGroup) view).removeAllViews();
				((ViewGroup) view).addView(container);
			} catch (Exception e) {
			}
			return view;
		}

	}

	/**
	 * Containers send 4097 here to close the sidebar: the host's sliding menu slides back to the
	 * content.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The instanceof check also drops the request when the fragment is detached, because
			// getActivity() then returns null.
			if (msg.what == 4097 && getActivity() instanceof SlidingFragmentActivity) {
				((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Kept as a field, unlike the other containers; it is null until onActivityCreated runs.
	 */
	FavoriteAppContainerView favoriteContainer;
}
