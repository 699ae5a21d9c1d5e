package com.kk.vote;

import android.view.View;

/**
 * Row click handler. It keeps the row position fixed at bind time and selects that row in the
 * adapter.
 */
final class VotePage$OptionAdapter$2 implements View.OnClickListener{

	final VotePage.OptionAdapter adapter;
	
	private final int position;

	VotePage$OptionAdapter$2(VotePage.OptionAdapter optionAdapter, int pos) {
		adapter = optionAdapter;
		this.position = pos;
	}

	@Override
	public void onClick(View arg0) {
		adapter.selectPosition(position);
	}

}
