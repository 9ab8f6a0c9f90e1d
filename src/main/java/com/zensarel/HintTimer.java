/*
 * Once DelayedTask calls onWaitFinished, builds two f objects on the UI thread, one for the
 * microphone image and one for the channel indicator image. Each is built from an f.g given the
 * view, a string resource, the activity's typeface and k of 5. The calling thread then sleeps 3000
 * ms and queues a second runnable that calls dismiss on the e of both. Because runOnUiThread runs
 * the two runnables in submission order, the fields are set before they are read.
 */
package com.zensarel;

import android.view.Gravity;
import android.widget.ImageView;

import app.chat.DelayedTask;
import c.d.f;

public class HintTimer extends DelayedTask {

    private final MainActivity activity;
    
    /**
     * Written by the first UI runnable and read by the second.
     */
    public f micHintTarget;
    public f indicatorHintTarget;

    public HintTimer(MainActivity activity, long millisToWait) {
        super(millisToWait);
        this.activity = activity;
    }

    @Override
    public void onWaitFinished() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                String mic_txt = activity.getResources().getString(R.string.txt186);
                String indicator_txt = activity.getResources().getString(R.string.txt187);
                
                ImageView micView = (ImageView)activity.findViewById(R.id.imageView_mic);
                
                f.g indicatorTarget_mic = new f.g(micView);
                indicatorTarget_mic.w = mic_txt;
                indicatorTarget_mic.y = activity.appTypeface;
                indicatorTarget_mic.k = 5f;
                HintTimer.this.micHintTarget = indicatorTarget_mic.a();
                

                ImageView indicatoView = (ImageView)activity.findViewById(R.id.imageView_page_open_channel_indicator);
                
                f.g indicatorTarget_main_indicator = new f.g(indicatoView);
                indicatorTarget_main_indicator.w = indicator_txt;
                indicatorTarget_main_indicator.y = activity.appTypeface;
                indicatorTarget_main_indicator.k = 5f;
                // Unlike the microphone builder, this one also sets e to Gravity.TOP.
                indicatorTarget_main_indicator.e = Gravity.TOP;
                HintTimer.this.indicatorHintTarget = indicatorTarget_main_indicator.a();
            }
        });
        try {
            // Blocks the thread running onWaitFinished between showing and dismissing. An
            // interrupt only prints the stack trace, and the dismiss still follows.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                // Neither f is dismissed unless both were stored.
                if ((HintTimer.this.micHintTarget != null) && (HintTimer.this.indicatorHintTarget != null)) {
                    HintTimer.this.micHintTarget.e.dismiss();
                    HintTimer.this.indicatorHintTarget.e.dismiss();
                }
            }
        });
    }
}
