package com.kk.vote;

import android.view.View;

/**
 * Cancel handler: closes the page without recording anything.
 */
final class VotePage$2 implements View.OnClickListener {

	private final VotePage mVotePage;

	VotePage$2(VotePage votePage) {
		mVotePage = votePage;
	}

	@Override
	public void onClick(View v) {
		mVotePage.close();
	}

}
