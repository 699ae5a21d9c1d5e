/*
 * Shows used and free memory with a progress bar. A tap frees memory in the background while the
 * bar animates down to zero, then climbs to the new usage and a toast reports how many MB were
 * released. Figures come from MemoryManager and are formatted by MemoryFormatter. The last used
 * bytes and usage fraction are saved in the "cleanup_widget_pref" preferences, and the next clean
 * starts its animation and its released-memory sum from them. The cleaning flag is set in
 * onPreExecute and cleared in onPostExecute, so taps made during a clean are ignored.
 */
package com.kk.kkwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.database.FontDbSetup;
import com.kk.cleanupwidget.MemoryFormatter;
import com.kk.cleanupwidget.MemoryManager;

public final class CleanerWidget extends WidgetFrameLayout {
    private Context context;
    private TextView usedMemText;
    private TextView freeMemText;
    private ProgressBar progressBar;
    /**
     * Written only on the UI thread, in the click handler and in the CleanTask callbacks, so two
     * taps cannot overlap a clean.
     */
    private boolean cleaning;

    public CleanerWidget(Context context) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If inflating or binding throws, some fields stay null, which is why the refresh and
        // post-clean code check each view before use.
        try {
            inflater.inflate(R.layout.cleaner_widget_base, this);
            View partFastclean = findViewById(R.id.part_fastclean);
            usedMemText = (TextView) findViewById(R.id.used_mem);
            freeMemText = (TextView) findViewById(R.id.last_mem);
            // The custom typeface is applied only when one is configured; otherwise the layout's
            // font stays.
            Typeface typeface = FontDbSetup.getTypeface(context);
            if (typeface != null) {
                int mStyle = FontDbSetup.getTypefaceStyle(context);
                usedMemText.setTypeface(typeface, mStyle);
                freeMemText.setTypeface(typeface, mStyle);
            }

            progressBar = (ProgressBar) findViewById(R.id.memory_progress);
            partFastclean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cleaning) {
                        startClean();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // refresh the memory figures whenever this widget is attached
        long used;
        String usedStr;
        String freeStr;
        long mTotalMem = MemoryManager.getTotalMemory();
        // used = total - free, e.g. total 2048 MB and free 512 MB give 1536 MB used.
        used = mTotalMem - MemoryManager.getFreeMemory(context);
        usedStr = MemoryFormatter.format(used);
        freeStr = MemoryFormatter.format(MemoryManager.getFreeMemory(context));
        if (usedMemText != null) {
            usedMemText.setText(context.getString(R.string.cleaner_widget_memory_used, usedStr));
        }
        if (freeMemText != null) {
            freeMemText.setText(context.getString(R.string.cleaner_widget_memory_free, freeStr));
        }
        if (progressBar != null) {
            // Usage as a fraction, scaled to a percentage: 1536 / 2048 = 0.75 gives progress 75.
            float progress = ((float) used / mTotalMem);
            progressBar.setProgress(Math.round(progress * 100));
            SharedPreferences pref = context.getSharedPreferences("cleanup_widget_pref",
                    Context.MODE_PRIVATE);
            // Saved so the next CleanTask can start its countdown from this level and subtract the
            // new usage from this figure.
            pref.edit().putLong("RemainMemorySize", used).commit();
            pref.edit().putFloat("progress", progress).commit();
        }

        super.onAttachedToWindow();
    }

    protected void startClean() {
        new CleanTask().execute();
    }

    /**
     * Fields set by clean() on the worker thread are read in onPostExecute and in the animation
     * runnable on the UI thread; AsyncTask makes the values written in doInBackground visible to
     * onPostExecute.
     */
    final class CleanTask extends AsyncTask<Integer, Integer, Integer> {
        String freeStr = "";
        String usedStr = "";
        long total = 0;
        long used = 0;
        float progress;
        long remain;
        /**
         * fakeProgress counts down from the saved percentage to 0, totalProgress counts up from 0
         * to the target, and a targetProgress of -1 means the clean has not finished yet.
         */
        int fakeProgress;
        int totalProgress;
        float targetProgress;
        Runnable runProgrss;

        @Override
        protected Integer doInBackground(Integer... params) {
            // free memory and read the new figures
            return clean();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (usedMemText != null) {
                usedMemText.setText(context.getString(R.string.cleaner_widget_memory_used, usedStr));
            }
            if (freeMemText != null) {
                freeMemText.setText(context.getString(R.string.cleaner_widget_memory_free,
                        freeStr));
            }
            SharedPreferences pref = context.getSharedPreferences("cleanup_widget_pref",
                    Context.MODE_PRIVATE);
            // Setting a real target is what lets the runnable switch from counting down to
            // counting up.
            targetProgress = (float) used / total;
            pref.edit().putFloat("progress", targetProgress).commit();
            if (progressBar != null && runProgrss != null) {
                // Once the countdown reaches zero with no target set, the runnable stops posting
                // itself, so it is reposted here; removeCallbacks first keeps only one chain
                // running.
                progressBar.removeCallbacks(runProgrss);
                progressBar.postDelayed(runProgrss, 15);
            }
            pref.edit().putLong("RemainMemorySize", used).commit();
            cleaning = false;
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences pref = context.getSharedPreferences("cleanup_widget_pref",
                    Context.MODE_PRIVATE);
            // Defaults of 0 on first use mean no countdown and a released amount measured from 0.
            progress = pref.getFloat("progress", 0.f);
            remain = pref.getLong("RemainMemorySize", 0);
            cleaning = true;
            // Fake progress for animation
            fakeProgress = Math.round(progress * 100);
            totalProgress = 0;
            targetProgress = -1.0f;
            if (progressBar != null) {
                runProgrss = new Runnable() {
                    @Override
                    public void run() {
                        // Three phases: count down to 0, then count up once the target is known,
                        // then show the toast and stop.
                        if (fakeProgress > 0) {
                            fakeProgress--;
                            progressBar.setProgress(fakeProgress);
                            progressBar.postDelayed(this, 15);
                        } else if (targetProgress != -1.0f) {
                            // With a target of 0.40 the bar climbs one step per 15 ms until it
                            // reaches 40.
                            if (totalProgress < Math.round(targetProgress * 100)) {
                                totalProgress++;
                                progressBar.setProgress(totalProgress);
                                progressBar.postDelayed(this, 15);
                            } else {
                                // animation done, report the released memory in MB
                                float usedMem = used >> 20;
                                // Released MB is the usage before minus the usage after, e.g. 1536
                                // - 1200 = 336. If usage grew or stayed level, the result is zero
                                // or negative and the "nothing to release" toast is shown.
                                int intReleaseMem = (int) ((remain >> 20) - usedMem);
                                if (intReleaseMem <= 0) {
                                    Toast.makeText(context,
                                            R.string.cleaner_widget_toast_have_nothing_to_release,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.cleaner_widget_toast_have_release,
                                                    intReleaseMem), Toast.LENGTH_SHORT).show();
                                }
                                progressBar.removeCallbacks(this);
                            }
                        }
                    }
                };
                // The first step waits 300 ms before the countdown starts.
                progressBar.postDelayed(runProgrss, 300);
            }
            super.onPreExecute();
        }

        /**
         * Memory is cleared first, so the figures read afterwards show the state after cleaning;
         * onPostExecute ignores the returned 0.
         */
        private Integer clean() {
            MemoryManager.clearMemory(context);
            total = MemoryManager.getTotalMemory();
            used = total - MemoryManager.getFreeMemory(context);
            usedStr = MemoryFormatter.format(used);
            freeStr = MemoryFormatter.format(MemoryManager.getFreeMemory(context));
            return 0;
        }
    }
}
