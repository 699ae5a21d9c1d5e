/*
 * Shows one vote from a JSON page and records whether the user answered it. show parses the
 * version, question and option texts, shuffles the options and binds them to the page's list
 * through OptionAdapter, with a two-line reason field as the list footer. Row clicks go through
 * SelectOptionListener to selectPosition, which keeps the options' checked flags and the selected
 * list in step. OK and Cancel both end in close, which posts to the handler given at construction.
 * OK first records the vote when saving is enabled and an option or a reason was given.
 */
package com.kk.vote;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One vote page of ImproveVoteActivity: the JSON's options (shuffled) as a single-choice list with
 * a free-text reason under it; OK records the vote (OkListener), Cancel only closes (CancelListener).
 */
public class VotePage {

    /** One option of the JSON's "vote.value" array. */
    static final class Option {
        /**
         * The row's label. checked mirrors whether this is the chosen row and is set only by
         * selectPosition.
         */
        String text;
        boolean checked;

        Option(String text) {
            this.text = text;
        }
    }

    final Context context;
    private final String json;
    private final String title;
    private final Handler handler;
    /**
     * When false, OK skips recording and only closes the page.
     */
    boolean saveEnabled = true;
    /**
     * Read from "vote_version"; 0 when the key is missing or the JSON can't be parsed. Passed
     * along when the vote is recorded.
     */
    int version;
    /**
     * Kept in shuffled order after show, so list positions and the indices in selected refer to
     * this order, not the JSON's.
     */
    List<Option> options = new ArrayList<Option>();
    /** Holds at most one index: selectPosition replaces the choice. */
    List<Integer> selected = new ArrayList<Integer>();
    EditText reasonInput;
    private OptionAdapter adapter;

    public VotePage(Context context, String json, String title, Handler handler) {
        this.context = context;
        this.json = json;
        this.title = title;
        this.handler = handler;
    }

    /** Fills pageRoot (a vote page layout: vote_msg_tag, list, ok, cancel) from the JSON. */
    void show(View pageRoot) {
        // The constructor title stays if the JSON can't be parsed at all; if parsing fails later,
        // for example with no "vote" object, the "vote_title" already read is kept.
        String question = title;
        try {
            JSONObject vote = new JSONObject(json);
            version = vote.optInt("vote_version");
            question = vote.optString("vote_title", title);
            // getJSONObject and getJSONArray throw when a key is missing, which lands in the catch
            // before any option is added.
            JSONArray values = vote.getJSONObject("vote").getJSONArray("value");
            for (int i = 0; i < values.length(); i++) {
                options.add(new Option(values.optString(i)));
            }
            Collections.shuffle(options);
        } catch (Exception e) {
            // An unreadable page shows its title with no options.
        }
        TextView titleView = (TextView) pageRoot.findViewById(R.id.vote_msg_tag);
        titleView.setText(question);
        titleView.setVisibility(View.VISIBLE);

        reasonInput = new EditText(context);
        reasonInput.setLines(2);
        // Caps the reason at 200 characters; the two lines only set the box height.
        reasonInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        reasonInput.setHint(context.getString(R.string.vote_other_reason));
        reasonInput.setTextSize(16);
        LinearLayout footer = new LinearLayout(context);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.vote_edit_margin);
        footer.setPadding(margin, margin, margin, margin);
        footer.addView(reasonInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = (ListView) pageRoot.findViewById(R.id.list);
        // Added before setAdapter, which ListView requires for footers on older Android versions.
        list.addFooterView(footer);
        adapter = new OptionAdapter();
        list.setAdapter(adapter);

        pageRoot.findViewById(R.id.ok).setOnClickListener(new OkListener(this));
        pageRoot.findViewById(R.id.cancel).setOnClickListener(new CancelListener(this));
    }

    /** Asks the activity to close (message 1000). */
    void close() {
        handler.sendEmptyMessage(1000);
    }

    /** Rows of vote_list_item; a click on the text or the radio selects that row. */
    final class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one. Its text, radio state and listeners are all
            // reset below, so nothing from the row's previous position carries over.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.vote_list_item, parent, false);
            }
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(options.get(position).text);
            RadioButton radio = (RadioButton) view.findViewById(R.id.check);
            radio.setChecked(options.get(position).checked);
            // A new listener on each bind, so a recycled row selects its current position rather
            // than the one it was first inflated for.
            View.OnClickListener select = new SelectOptionListener(this, position);
            text.setOnClickListener(select);
            radio.setOnClickListener(select);
            return view;
        }

        void selectPosition(int position) {
            // Clearing first keeps selected at a single index. For example, tapping row 2 then row
            // 0 leaves [0], with only option 0 checked.
            selected.clear();
            selected.add(position);
            for (int i = 0; i < options.size(); i++) {
                options.get(i).checked = i == position;
            }
            // Redraws the visible rows so their radios match the new checked flags.
            notifyDataSetChanged();
        }
    }

    static final class OkListener implements View.OnClickListener {

        private final VotePage mVotePage;

        OkListener(VotePage votePage) {
            mVotePage = votePage;
        }

        @Override
        public void onClick(View v) {
            if (mVotePage.saveEnabled) {
                StringBuffer str = new StringBuffer();
                for (int i = 0; i < mVotePage.selected.size(); i++) {
                    final int position = mVotePage.selected.get(i);
                    final String content = mVotePage.options.get(position).text;
                    String title = "Vote_V5.0" + mVotePage.version;
                    str.append(content).append(";");
                }
                String reason = mVotePage.reasonInput.getText().toString().trim();
                if (!reason.equals("")) {
                    str.append(" ").append(reason).append(";");
                }
                // Records only when the user chose an option or typed a non-blank reason;
                // otherwise OK acts like Cancel. Because the reason is trimmed, input that is only
                // spaces counts as blank.
                if (mVotePage.selected.size() > 0 || !reason.equals("")) {
                    LauncherSettings.setVoteSubmitted(mVotePage.context, mVotePage.version, Boolean.valueOf(false));
                }
            }
            // Runs whether or not anything was recorded.
            mVotePage.close();
        }

    }

    static final class CancelListener implements View.OnClickListener {

        private final VotePage mVotePage;

        CancelListener(VotePage votePage) {
            mVotePage = votePage;
        }

        @Override
        public void onClick(View v) {
            // Closes without touching the stored vote state.
            mVotePage.close();
        }

    }

    static final class SelectOptionListener implements View.OnClickListener{

        final VotePage.OptionAdapter adapter;

        /**
         * Fixed when the row is bound; getView creates a fresh instance each time.
         */
        private final int position;

        SelectOptionListener(VotePage.OptionAdapter optionAdapter, int pos) {
            adapter = optionAdapter;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            adapter.selectPosition(position);
        }

    }
}
