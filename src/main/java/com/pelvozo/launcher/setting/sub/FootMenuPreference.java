/*
 * Wires the tappable rows of a settings footer to four actions once the preference's view is
 * bound: a like-us dialog that opens an external page, a rate dialog with a looping star
 * animation, a share action and a vote screen. Each row is looked up by id and skipped when
 * absent. Every click also logs an analytics event with its own type tag under one shared event
 * name. Both dialogs inflate their own layouts and wire a later button that only dismisses them.
 */
package com.pelvozo.launcher.setting.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.vote.ImproveVoteActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FootMenuPreference extends Preference {

	public FootMenuPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FootMenuPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FootMenuPreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Only NullPointerExceptions thrown while wiring the listeners are caught here; code
		// inside the click callbacks runs later, outside this block.
		try{		
			LinearLayout likeUs = (LinearLayout) view.findViewById(R.id.like_us_layout);
			if(likeUs != null) {
				likeUs.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Context context = getContext();
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog);
						// The cast requires the preference's context to be an Activity.
						LayoutInflater inflater = ((Activity)context).getLayoutInflater();
						final View dialogLayout = inflater.inflate(R.layout.like_us_dialog_layout, null);
						TextView msg = (TextView)dialogLayout.findViewById(R.id.user_guide_msg);
						msg.setText(R.string.likeus_dialog_msg);
						builder.setView(dialogLayout);
						// The dialog is created before the buttons are wired because their
						// listeners capture it in order to dismiss it.
						final Dialog alertDialog = builder.create();
						View laterButton = dialogLayout.findViewById(R.id.button_later);
						if(laterButton != null) {
							laterButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
						}
						View likeUsButton = dialogLayout.findViewById(R.id.button_theme_likeus);
						if(likeUsButton != null) {
							likeUsButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Starts with the web URL; when the package checked below is
									// installed, the app-scheme URI is used instead, so the view
									// intent can resolve to that app.
									String urlToLoad = "https://www.facebook.com/SampleHomeApp";
									boolean isFBinstalled = AppUtils.isAppInstalled(getContext(), "com.facebook.katana");
									if(isFBinstalled) {
										urlToLoad = "fb://page/PAGE_ID";
									}
									Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(urlToLoad));
									// Opens the target as its own document task; a failed start,
									// such as no activity handling the URI, is caught and ignored,
									// and the dialog stays open.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
									try{
										getContext().startActivity(intent);
									} catch(Exception e) {
									}
								}
							});
						}
						alertDialog.show();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "FootMenuPref_Likeus");
						// Logged on every open, whichever dialog button is pressed afterwards.
						MobclickAgent.onEvent(getContext(), "KKSetting_onPreferenceClick", map);
					}
				});
			}
			LinearLayout rateLayout = (LinearLayout) view.findViewById(R.id.rate_layout);
			if(rateLayout != null) {
				rateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Context context = getContext();
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog);
						LayoutInflater inflater = ((Activity)context).getLayoutInflater();
						final View dialogLayout = inflater.inflate(R.layout.rate_dialog_layout, null);
						final LinearLayout ratingstars = (LinearLayout)dialogLayout.findViewById(R.id.rate_star_layout);
						final ImageView rate_star = (ImageView)dialogLayout.findViewById(R.id.rate_star);
						final ImageView rate_hand = (ImageView)dialogLayout.findViewById(R.id.rate_hand);
						// Stars are indexed 0 to childCount-1, and the step equal to childCount is
						// the pause.
						final int childCount = ratingstars.getChildCount();
						final Animation handChange = AnimationUtils.loadAnimation(getContext(), R.anim.rate_down_change_small);
						final Animation starChange = AnimationUtils.loadAnimation(getContext(), R.anim.rate_down_change_big);
						starChange.setFillEnabled(true);
						starChange.setFillAfter(true);
						final Animation starChangeNoDelay = AnimationUtils.loadAnimation(getContext(), R.anim.rate_down_change_big_nodelay);
						starChangeNoDelay.setFillEnabled(true);
						starChangeNoDelay.setFillAfter(true);
						
						// Bound to the thread running this click listener, so each animation step
						// runs on that thread.
						final Handler handler = new Handler();
						final Runnable runnable = new Runnable() {
							// The counter starts at -1: -1 pulses the big star, 0 to childCount-1
							// each select one star, childCount pauses, -3 clears every star, -2
							// animates the hand, and the sequence wraps back to -1.
							int i = -1;
							@Override
							public void run() {
								int delayMillis = 200;
								if(i == -3) {
									for(int j=0; j<childCount;j++){
										ratingstars.getChildAt(j).setSelected(false);
									}
									delayMillis = 600;
								} else if(i == -2) {
									rate_hand.startAnimation(handChange);
									delayMillis = 200;
								} else if(i == -1) {
									rate_star.startAnimation(starChange);
									delayMillis = 200;
								} else if(i == childCount) {
									delayMillis = 1000;
								} else {
									ratingstars.getChildAt(i).setSelected(true);
									// With five or more stars, index 4 is the fifth star and
									// restarts the big-star animation without its delay.
									if(i == 4) {
										rate_star.startAnimation(starChangeNoDelay);
									}
									delayMillis = 100;
								}
								// With five stars the cycle is -1 (200 ms), stars 0 to 4 (100 ms
								// each), 5 (1000 ms), then 6 exceeds childCount and resets to -3
								// (600 ms), then -2 (200 ms), about 2.5 s per loop.
								i++;
								if(i > childCount){
									i = -3;
								}
								handler.postDelayed(this, delayMillis);
							}
						};
						
						builder.setView(dialogLayout);
						final Dialog alertDialog = builder.create();
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// The runnable reposts itself with no end, so without this it
								// would keep animating the dialog's views after the dialog closes.
								handler.removeCallbacks(runnable);
							}
						});
						View laterButton = dialogLayout.findViewById(R.id.button_later);
						if(laterButton != null) {
							laterButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
						}
						View rate5starButton = dialogLayout.findViewById(R.id.button_dialog_rate_5_stars);
						if(rate5starButton != null) {
							rate5starButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LauncherSetting.rateApp(getContext());
								}
							});
						}
						// Queues the first step, which runs after this click handler returns, by
						// which time show has been called.
						handler.post(runnable);
						alertDialog.show();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "FootMenuPref_Rate");
						MobclickAgent.onEvent(getContext(), "KKSetting_onPreferenceClick", map);
					}
				});
			}
			LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
			if(shareLayout != null) {
				shareLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppUtils.share(getContext());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "FootMenuPref_Share");
						MobclickAgent.onEvent(getContext(), "KKSetting_onPreferenceClick", map);
					}
				});
			}
			LinearLayout voteLayout = (LinearLayout) view.findViewById(R.id.vote_layout);
			if(voteLayout != null) {
				voteLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImproveVoteActivity.start(getContext());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "FootMenuPref_Vote");
						MobclickAgent.onEvent(getContext(), "KKSetting_onPreferenceClick", map);
					}
				});
			}
		}catch(NullPointerException e){
		}
	}

}
