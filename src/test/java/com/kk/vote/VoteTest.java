/*
 * Drives the launcher's two survey screens. VoteActivity is opened through its static start.
 * ImproveVoteActivity is opened from the settings footer or built directly. Each test builds its
 * activity from the intent a previous activity started and idles the main looper so the list rows
 * are bound. It then clicks rows and buttons and checks the recorded analytics events, the default
 * shared preferences, or that the activity is finishing. The text helper accepts either an
 * activity or a view as the root of its search.
 */
package com.kk.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uninstallSurveyReportsTheChoiceTheReasonAndThePhone() {
        // Uninstalling the launcher from its item menu opens the survey.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches the survey from the given activity. The intent it starts is then fed to
        // the activity builder.
        VoteActivity.start(launcher);
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Why are you uninstalling the launcher?", text(vote, R.id.vote_msg_tag));
        ListView list = (ListView) vote.findViewById(R.id.list);
        assertEquals(6 + 1, list.getCount()); // the options and the reason box
        // The third row's label becomes the type value in both logged events.
        View option = list.getChildAt(2).findViewById(R.id.text);
        String choice = ((TextView) option).getText().toString();
        option.performClick();
        // The reason is typed straight into the activity's reasonInput field.
        vote.reasonInput.setText("too slow");
        vote.findViewById(R.id.ok).performClick();

        // As the assertions show, each record is the event name followed by its parameter map in
        // braces. The second event adds the typed reason after the choice.
        List<String> events = com.umeng.analytics.MobclickAgent.records();
        assertTrue(events.contains("uninstall_survey_param {type=" + choice + "}"));
        assertTrue(events.contains("uninstall_survey_param {type=" + choice + "; too slow;}"));
        assertTrue(events.contains("uninstall_phone_android_version_p {type=35}"));
        assertTrue(vote.isFinishing());
    }

    @Test
    public void improveVoteShowsThreeTabsAndStoresTheVote() {
        // The footer's "vote" of the settings that the launcher opens starts it.
        PreferenceActivity settings = LauncherSettingTest.openSettings();
        // getView inflates the footer preference's view, so its vote layout can be clicked without
        // scrolling the list.
        settings.findPreference("pref_foot_menu").getView(null, settings.getListView()).findViewById(R.id.vote_layout).performClick();
        ImproveVoteActivity improve = Robolectric.buildActivity(ImproveVoteActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup tabs = (ViewGroup) improve.findViewById(R.id.dialog_tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals(app.getString(R.string.tab_vote3), ((TextView) tabs.getChildAt(2)).getText().toString());

        // Clicking the third tab moves the pager to index 2, and the idle lets that change be
        // applied.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, ((ViewPager) improve.findViewById(R.id.pager)).getCurrentItem());
        View page = improve.findViewById(R.id.include_vote3);
        assertEquals("Which new feature would you like?", text(page, R.id.vote_msg_tag));
        ((ListView) page.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.text).performClick();
        page.findViewById(R.id.ok).performClick();
        idle();
        // Submitting only needs to create the key. Its value is not checked.
        assertTrue(prefs().contains("pref_vote_submitted_1"));
        assertTrue(improve.isFinishing());
    }

    @Test
    public void aVoteIsOneChoiceAndCancelStoresNothing() {
        // The activity is built without an intent and still sets up its pages.
        ImproveVoteActivity improve = Robolectric.buildActivity(ImproveVoteActivity.class).setup().get();
        idle();
        View page = improve.findViewById(R.id.include_vote1);
        ListView list = (ListView) page.findViewById(R.id.list);
        // A click on row 0's radio button and then on row 1's text leaves only row 1 checked.
        // Clicking a row's text also checks it, and choosing one row clears the others.
        list.getChildAt(0).findViewById(R.id.check).performClick();
        list.getChildAt(1).findViewById(R.id.text).performClick();
        idle();
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.check)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.check)).isChecked());

        page.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(improve.isFinishing());
        // Cancel finishes the screen without writing the submitted key.
        assertFalse(prefs().contains("pref_vote_submitted_1"));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String text(Object root, int id) {
        // Any root that is neither an Activity nor a View fails the cast.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs only the messages already due and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
