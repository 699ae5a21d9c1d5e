/*
 * Long-click listener that builds and shows a confirmation dialog with a custom text view. The
 * dialog's remove button hands off to Launcher$26$1 and its cancel button to Launcher$26$2.
 */
package com.pelvozo.launcher;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

final class Launcher$26 implements View.OnLongClickListener {
	final Launcher launcher;

	Launcher$26(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.launcher,
				R.style.HoloLightAlertDialog);

		builder.setTitle(R.string.search_bar_close_notice_title);
		// A TextView is used in place of setMessage so its size, color and padding can be set; the
		// padding is in pixels: left 20, top 10, right 10, bottom 20.
		TextView textView = new TextView(this.launcher.getApplicationContext());
		textView.setText(this.launcher.getResources().getString(
				R.string.search_bar_close_notice_message));
		textView.setTextSize(15);
		textView.setPadding(20, 10, 10, 20);
		textView.setTextColor(Color.BLACK);
		builder.setView(textView);

		builder.setPositiveButton(this.launcher.getResources().getString(
				R.string.search_bar_close_notice_remove),
				new Launcher$26$1(this));
		builder.setNegativeButton(this.launcher.getResources().getString(
				R.string.cancel), new Launcher$26$2(this));

		AlertDialog alert = builder.create();
		alert.show();

		// Returning false reports the long click as not consumed to the view system.
		return false;
	}
}
