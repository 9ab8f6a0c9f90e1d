/*
 * On click, opens an a_2 seeded with the current mainUiColor. When its b callback delivers a
 * color, that color is stored in settings, applied to the layout background and saved in prefs. A
 * color whose h.s0 result lies within 50 of white's h.s0 result is first swapped for #D0D0D0.
 */
package com.zensarel;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import a.a.a.a.g.h;
import d.a.a_2;

public class ColorPickClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final LinearLayout layout;

    public ColorPickClickListener(MainActivity activity, LinearLayout layout) {
        super();
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {

        a_2 colorPicker = new a_2(activity, activity.settings.mainUiColor, false, new a_2.h() {
            @Override
            public void a(a_2 dialog) {
            }

            @Override
            public void b(a_2 dialog, int color) {
                // Assigned first so that the near-white check below can override it.
                activity.settings.mainUiColor = color;

                int whiteColor = Color.WHITE;
                int whiteRed = Color.red(whiteColor);
                int whiteGreen = Color.green(whiteColor);
                int whiteBlue = Color.blue(whiteColor);

                int pickedRed = Color.red(color);
                int pickedGreen = Color.green(color);
                int pickedBlue = Color.blue(color);

                // Colors too close to white are replaced with light grey
                int[] comparisonColor = h.s0(whiteRed, whiteGreen, whiteBlue);
                int[] pickedColor = h.s0(pickedRed, pickedGreen, pickedBlue);

                // The three squared component differences are summed and rooted, giving the
                // Euclidean distance between the two h.s0 results. A distance of 50 or less counts
                // as near white.
                double squaredDiff0 = Math.pow((pickedColor[0] - comparisonColor[0]), 2);
                double squaredDiff1 = Math.pow((pickedColor[1] - comparisonColor[1]), 2);
                double sum = squaredDiff0 + squaredDiff1;

                double squaredDiff2 = Math.pow((pickedColor[2] - comparisonColor[2]), 2);

                double distance = Math.sqrt(sum + squaredDiff2);

                if (distance <= 50.0) {
                    activity.settings.mainUiColor = Color.parseColor("#D0D0D0");
                }

                layout.setBackgroundColor(activity.settings.mainUiColor);

                // Saved as the decimal string of the signed ARGB int. For example, opaque white
                // 0xFFFFFFFF is stored as "-1", so reading it back needs Integer.parseInt rather
                // than hex parsing.
                activity.prefs.putKeyValue("app_settings_colot_main_ui", String.valueOf(activity.settings.mainUiColor));
            }
        });
        colorPicker.a.show();
    }
}
