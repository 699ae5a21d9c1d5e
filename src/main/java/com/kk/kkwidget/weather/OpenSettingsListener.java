/*
 * Click listener on the clock text that starts an activity for the intent action WeatherHelper
 * picks, ignoring any failure to launch, such as no matching activity.
 */
package com.kk.kkwidget.weather;

import android.content.Intent;
import android.view.View;

final class OpenSettingsListener implements View.OnClickListener {
    final MainView mainView;

    OpenSettingsListener(MainView hostView) {
        mainView = hostView;
    }

    public final void onClick(View view) {
        try {
            mainView.appContext.startActivity(new Intent(WeatherHelper.getTimeClickAction(mainView.appContext)));
        } catch (Exception e) {
        }
    }
}
