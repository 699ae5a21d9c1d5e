/*
 * Shows the sidebar's settings entry: a single image button. A tap sends message 4097 to the
 * constructor's handler and starts the sidebar preference screen by its action string. A failed
 * start is ignored, and the analytics event is sent either way.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvozo.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SidebarSettingsContainerView extends BaseContainer {
  private Context context;
  private Handler handler;
  private boolean fullScreen;

  public SidebarSettingsContainerView(Context context, Handler handler, boolean isFullScreen) {
    super(context);
    this.handler = handler;
    this.fullScreen = isFullScreen;
    setup(context);
  }

  public SidebarSettingsContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  private void setup(Context context) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as root attaches the layout and returns this container, in which the
    // setting layout is then looked up.
    View view = inflater.inflate(R.layout.sidebar_settings_viewpager, this);

    // Outside full-screen mode only the setting layout's left padding changes, to the sidebar
    // margin; the XML constructor leaves fullScreen false, so it always takes this branch.
    if (!fullScreen) {
      if (view != null) {
        View viewNeedSize = view.findViewById(R.id.sidebar_setting_layout);
        if (viewNeedSize != null) {
          viewNeedSize.setPadding((int) this.context.getResources().getDimension(R.dimen.sidebar_menu_margin_not_full_screen), viewNeedSize.getPaddingTop(), viewNeedSize.getPaddingRight(), viewNeedSize.getPaddingBottom());
        }
      }
    }

    ImageView settingButton = (ImageView) findViewById(R.id.sidebar_setting_img);
    settingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // handler is null with the XML constructor, and then no message is sent.
        if (handler != null) {
          Message message = handler.obtainMessage(4097);
          message.sendToTarget();
        }
        try {
          Intent activity = new Intent("com.pelvozo.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity");
          // FLAG_ACTIVITY_NEW_TASK is required because the context used to start the activity need
          // not be an Activity.
          activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(activity);
        } catch (Exception e) {
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("type", "Sidebar_setting");
        MobclickAgent.onEvent(context, "Sidebar", param);
      }
    });

  }

}
