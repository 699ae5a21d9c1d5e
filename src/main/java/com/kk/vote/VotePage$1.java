package com.kk.vote;

import android.view.View;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

/**
 * OK handler of a VotePage. When saving is enabled and an option was chosen or a reason typed, it
 * records the vote for this version through LauncherSettings. The page closes either way.
 */
final class VotePage$1 implements View.OnClickListener {

	private final VotePage mVotePage;

	VotePage$1(VotePage votePage) {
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
			if (mVotePage.selected.size() > 0 || !reason.equals("")) {
				LauncherSettings.setVoteSubmitted(mVotePage.context, mVotePage.version, Boolean.valueOf(false));
			}
		}
		mVotePage.close();
	}

}
