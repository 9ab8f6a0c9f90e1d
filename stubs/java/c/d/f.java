// Stand-in for the obfuscated hint popup library class c.d.f: a short text hint shown in a
// PopupWindow next to a target view. Built and shown by f.g.a(); field e is the popup, whose
// dismiss() hides it.
package c.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class f {

    public final PopupWindow e;

    f(g builder) {
        View anchor = builder.anchor;
        Context context = anchor.getContext();
        float dp = context.getResources().getDisplayMetrics().density;

        TextView text = new TextView(context);
        text.setText(builder.w);
        if (builder.y != null) {
            text.setTypeface(builder.y);
        }
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.m);
        if (builder.l > 0) {
            text.setMaxWidth(Math.round(builder.l * dp));
        }
        int pad = Math.round(8 * dp);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.d);
        background.setCornerRadius(builder.k * dp);
        text.setBackground(background);

        e = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A view not attached to a window has nowhere to show a popup.
        if (anchor.getWindowToken() == null) {
            return;
        }
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int gap = Math.round(builder.n * dp);
        int x = (anchor.getWidth() - text.getMeasuredWidth()) / 2;
        int y = (builder.e & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? -(anchor.getHeight() + text.getMeasuredHeight() + gap) : gap;
        e.showAsDropDown(anchor, x, y);
    }

    /** Settings of one hint; a() builds and shows it. */
    public static class g {

        final View anchor;
        /** Hint text. */
        public CharSequence w;
        /** Typeface of the text, or null for the default. */
        public Typeface y;
        /** Corner radius in dp. */
        public float k;
        /** Gravity.TOP shows the hint above the view, anything else below it. */
        public int e = Gravity.BOTTOM;
        /** Gap between the view and the hint in dp. */
        public float n = 4f;
        /** Maximum width in dp, 0 for none. */
        public float l;
        /** Text size in sp. */
        public float m = 14f;
        /** Background colour. */
        public int d = 0xFF333333;

        public g(View anchor) {
            this.anchor = anchor;
        }

        public f a() {
            return new f(this);
        }
    }
}
