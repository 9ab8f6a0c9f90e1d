/*
 * Follows the same sequence as HintTimer, for the settings button and the add-channel button. On
 * the UI thread, an f is built for each from an f.g given the view, a string resource, the
 * typeface and k of 5. The caller then sleeps 3000 ms, and a second UI runnable calls dismiss on
 * the e of each.
 */
package com.zensarel;

import android.graphics.Color;
import android.widget.ImageView;

import app.chat.DelayedTask;
import c.d.f;

public class MenuHintTimer extends DelayedTask {

    private final MainActivity activity;
    
    /**
     * Written by the first UI runnable and read by the second. runOnUiThread runs these in the
     * order they are submitted.
     */
    public f settingsHintTarget;
    public f addChannelHintTarget;
    

    public MenuHintTimer(MainActivity activity, long millisToWait) {
        super(millisToWait);
        this.activity = activity;
    }

    @Override
    public void onWaitFinished() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                ImageView settingsView = (ImageView)activity.findViewById(R.id.imageButton_page_main_setting_button);
                String settings = activity.getResources().getString(R.string.ru_settings);
                String menu = activity.getResources().getString(R.string.ru_list_channels);
                
                f.g IndicatorTarget_settingsButton = new f.g(settingsView);
                IndicatorTarget_settingsButton.w = settings;
                IndicatorTarget_settingsButton.y = activity.appTypeface;
                IndicatorTarget_settingsButton.k = 5f;
                MenuHintTimer.this.settingsHintTarget = IndicatorTarget_settingsButton.a();
                
                ImageView menuView = (ImageView)activity.findViewById(R.id.imageButton_page_main_menu_add_channel);
                
                f.g IndicatorTarget_addChannelButton = new f.g(menuView);
                IndicatorTarget_addChannelButton.w = menu;
                IndicatorTarget_addChannelButton.y = activity.appTypeface;
                IndicatorTarget_addChannelButton.k = 5f;
                // Only the add-channel builder also sets n to 0, l to 150, m to 15 and d to grey
                // #aaaaaa. The settings builder leaves these fields at their f.g defaults.
                IndicatorTarget_addChannelButton.n = 0f;
                IndicatorTarget_addChannelButton.l = 150f;
                IndicatorTarget_addChannelButton.m = 15f;
                IndicatorTarget_addChannelButton.d = Color.parseColor("#aaaaaa");
                MenuHintTimer.this.addChannelHintTarget = IndicatorTarget_addChannelButton.a();

            }
        });
        try {
            // Blocks the thread running onWaitFinished between building and dismissing. An
            // interrupt only prints the stack trace, and the dismiss still runs.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                MenuHintTimer.this.settingsHintTarget.e.dismiss();
                MenuHintTimer.this.addChannelHintTarget.e.dismiss();
            }
        });
    }
}
