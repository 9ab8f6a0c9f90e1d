// Stand-in for the obfuscated colour picker library class d.a.a_2: an AlertDialog (field a) with a
// grid of colour swatches and a preview of the choice. OK reports the chosen colour to h.b, Cancel
// or back reports h.a. Each swatch's tag is its colour (an Integer).
package d.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class a_2 {

    /** Listener of the dialog. */
    public interface h {
        /** Cancelled. */
        void a(a_2 dialog);

        /** A colour was chosen. */
        void b(a_2 dialog, int color);
    }

    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFD0D0D0, 0xFF808080, 0xFF000000,
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF009688, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5,
            0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF1B5E20 };

    public final AlertDialog a;
    private int color;

    public a_2(Context context, int color, boolean supportsAlpha, final h listener) {
        this.color = supportsAlpha ? color : color | 0xFF000000;
        float dp = context.getResources().getDisplayMetrics().density;
        int size = Math.round(40 * dp);
        int margin = Math.round(4 * dp);

        final View preview = new View(context);
        preview.setBackgroundColor(this.color);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (int swatchColor : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a_2.this.color = (Integer) v.getTag();
                    preview.setBackgroundColor(a_2.this.color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * dp);
        content.setPadding(pad, pad, pad, pad);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size / 2));
        content.addView(grid);

        a = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.b(a_2.this, a_2.this.color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(a_2.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.a(a_2.this);
                    }
                })
                .create();
    }
}
