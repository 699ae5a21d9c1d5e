/*
 * Lets the user pick a weather location from a dialog that searches as they type. A Handler waits
 * 500 ms after an edit and then restarts a loader, which runs WeatherApi.searchLocations off the
 * main thread and passes the results to the list adapter. When the adapter holds no results, the
 * list shows a single automatic-location row. Tapping a row turns it into an "id,name" key.
 * saveLocation writes the auto-search flag to the default shared preferences, and for a real
 * location also its id and name, then starts a WeatherUpdateTask.
 */
package com.kk.kkwidget.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.kk.kkwidget.weather.WeatherApi.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public final class LocationChooserHolder {

    public static final class LocationChooserDialog extends DialogFragment implements
            LoaderManager.LoaderCallbacks,
            TextWatcher {

        private LocationAdapter adapter;
        private ListView listView;
        /**
         * Set by newInstance. A dialog the system recreates through its no-argument constructor
         * has this null, which is why the click handler falls back to the activity's application
         * context.
         */
        public Context context;

        public static LocationChooserDialog newInstance(Context context) {
            LocationChooserDialog dialog = new LocationChooserDialog();
            dialog.context = context;
            return dialog;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            updateAdapter();
        }

        @Override
        public Dialog onCreateDialog(Bundle state) {
            Context context = getActivity();
            // Wraps the activity in the Holo Light theme so the inflated view takes that style
            // whatever the activity's own theme is.
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
            View root = LayoutInflater.from(context).inflate(
                    R.layout.weather_dialog_location_chooser, null);
            final TextView query = (TextView) root.findViewById(R.id.location_query);
            // The dialog itself is the watcher, so each edit reaches onTextChanged and its delayed
            // search.
            query.addTextChangedListener(this);

            listView = (ListView) root.findViewById(android.R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position,
                                        final long id) {
                    // Gives "" for the automatic row or "id,name" for a result, which saveLocation
                    // splits apart again.
                    String location = adapter.getLocationKey(position);
                    if (LocationChooserDialog.this.context == null && getActivity() != null) {
                        LocationChooserDialog.this.context = getActivity().getApplicationContext();
                    }
                    if (LocationChooserDialog.this.context != null) {
                        saveLocation(LocationChooserDialog.this.context, location);
                    }
                    LocationChooserDialog.this.dismiss();
                }
            });
            // The list view exists only from here on, so an adapter already made in onAttach is
            // bound to it now.
            updateAdapter();

            Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.HoloLightAlertDialog)
                    .setView(root)
                    .create();
            // Resizing lets the keyboard shrink the dialog instead of covering the result list.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }

        /**
         * Splits with a limit of 3 and uses only the first two parts: "2459115,New York, New York"
         * gives id "2459115" and name "New York", and the third part is dropped. An empty key, or
         * one with no comma such as the automatic row's "", turns auto-search on and leaves the
         * stored id and name untouched. Each branch commits its preferences synchronously before
         * the update task starts.
         */
        public static void saveLocation(Context context, String location) {
            String[] tokens = location.split(",", 3);
            if (TextUtils.isEmpty(location) || location.indexOf(',') < 0) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("key_weather_auto_search_mode", true).commit();
                new WeatherUpdateTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {null});
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("key_weather_auto_search_mode", false).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("key_weather_location_id", tokens[0]).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("key_weather_location_name", tokens[1]).commit();
                new WeatherUpdateTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {null});
            }
        }

        /**
         * Creates the adapter once the fragment is added, and binds it when the list view also
         * exists. It is called from both onAttach and onCreateDialog because either may come
         * first; a repeat call only sets the same adapter again.
         */
        private void updateAdapter() {
            if (isAdded() && adapter == null) {
                adapter = new LocationAdapter();
            }
            if (adapter != null && listView != null) {
                listView.setAdapter(adapter);
            }
        }

        /**
         * Latest typed text, read by queryHandler when its delayed message fires.
         */
        private String query;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            query = s.toString();
            // Only one message is pending at a time, so a burst of edits triggers one search 500
            // ms after the first edit, using whatever text is current then. Typing "Par" and then
            // "Paris" within that window searches only for "Paris".
            if (!queryHandler.hasMessages(0)) {
                queryHandler.sendMessageDelayed(queryHandler.obtainMessage(0), 500);
            }
        }

        private Handler queryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle args = new Bundle();
                args.putString("query", query);
                try {
                    // restartLoader replaces any earlier search under id 0, so only the newest
                    // query reaches onLoadFinished. Any exception, such as getLoaderManager
                    // failing once the fragment is detached, is ignored and that search does not
                    // run.
                    getLoaderManager().restartLoader(0, args, LocationChooserDialog.this);
                } catch (Exception e) {}
            }
        };

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public Loader<List<LocationInfo>> onCreateLoader(final int id, final Bundle args) {
            String query = args.getString("query");
            return new LocationSearchLoader(query, getActivity());
        }

        @Override
        public void onLoadFinished(final Loader loader,
                                   final Object result) {
            // The raw loader callbacks pass the result as Object; LocationSearchLoader delivers
            // the list returned by WeatherApi.searchLocations.
            List<WeatherApi.LocationInfo> locations = (List<WeatherApi.LocationInfo>)result;
            adapter.setLocations(locations);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            // setLocations turns null into an empty list, leaving only the automatic row.
            adapter.setLocations(null);
        }

        private final class LocationAdapter extends BaseAdapter {

            /**
             * Never null, because setLocations replaces null with an empty list, so size() is
             * called below without a null check.
             */
            private List<LocationInfo> locations = new ArrayList<LocationInfo>();

            public LocationAdapter() {

            }

            public void setLocations(final List<LocationInfo> locations) {
                this.locations = locations == null ? new ArrayList<LocationInfo>() : locations;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // An empty list still yields one row: the automatic-location entry at position 0.
                return Math.max(1, locations.size());
            }

            @Override
            public Object getItem(final int position) {
                return position == 0 && locations.size() == 0
                        ? null
                        : locations.get(position);
            }

            public String getLocationKey(final int position) {
                String location = position == 0 && locations.size() == 0
                        ? ""
                        : locations.get(position).id + "," + locations.get(position).name;
                return location;
            }

            @Override
            public long getItemId(final int position) {
                // Uses the hash of the location id string, or -1 for the automatic row.
                return position == 0 && locations.size() == 0
                        ? -1
                        : locations.get(position).id.hashCode();
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.weather_list_item_location_result, parent, false
                    );
                }
                if (position == 0 && locations.size() == 0) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.pref_weather_location_automatic);
                    ((TextView) view.findViewById(android.R.id.text2)).setText(R.string.pref_weather_location_automatic_description);
                } else {
                    LocationInfo location = locations.get(position);
                    ((TextView) view.findViewById(android.R.id.text1)).setText(location.name);
                    ((TextView) view.findViewById(android.R.id.text2)).setText(location.description);
                }
                return view;
            }

        }

    }

    /**
     * Loads search results for one fixed query and caches the last list, so a restarted loader can
     * deliver it again without searching.
     */
    private static final class LocationSearchLoader extends AsyncTaskLoader {

        private List<LocationInfo> results;
        private String query;

        public LocationSearchLoader(final String query, final Context context) {
            super(context);
            this.query = query;
        }

        /**
         * Caches the list, but passes it to the base deliverResult only while the loader is
         * started; results that arrive while it is stopped wait for the next onStartLoading.
         */
        private void setResults(final List<LocationInfo> results) {
            this.results = results;
            if (isStarted()) {
                super.deliverResult(results);
            }
        }

        @Override
        protected void onStartLoading() {
            if (results != null) {
                setResults(results);
            }
            // A new search runs when nothing is cached yet or a content change was flagged;
            // otherwise only the cached list is delivered.
            if (takeContentChanged() || results == null) {
                forceLoad();
            }
        }

        @Override
        public Object loadInBackground() {
            return WeatherApi.searchLocations(query);
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped
            cancelLoad();
        }

        @Override
        public void deliverResult(final Object locations) {
            // Sends every delivery through setResults so the list is cached before it reaches the
            // dialog.
            setResults((List) locations);
        }

    }

}
