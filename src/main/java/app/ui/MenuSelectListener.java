/*
 * Click handler for menu entries, where the clicked view's Integer tag is an index into the
 * activity's menuItems. It gives every entry the default selector background, highlights the
 * chosen entry with a flat colour picked by menuStyle, and reports a change of selection before
 * recording the new index.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class MenuSelectListener implements View.OnClickListener {
    public final MainActivity activity;

    public MenuSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int index = ((Integer) view.getTag()).intValue();
        // Resetting every entry first leaves only the clicked one highlighted.
        for (int i = 0; i < activity.menuItems.size(); i++) {
            activity.menuItems.get(i).layout.setBackgroundResource(R.drawable.style_select_menu);
        }
        LinearLayout layout;
        String color;
        // Style 2 gets the darker #999999; any other style gets #EEEEEE.
        if (activity.menuStyle == 2) {
            layout = activity.menuItems.get(index).layout;
            color = "#999999";
        } else {
            layout = activity.menuItems.get(index).layout;
            color = "#EEEEEE";
        }
        layout.setBackgroundColor(Color.parseColor(color));
        int previousIndex = activity.selectedMenuIndex;
        // -1 means nothing was selected yet, so neither the first pick nor a repeat click fires
        // the callback. For example, going from 1 to 3 fires it.
        if (previousIndex != -1 && previousIndex != index) {
            activity.onMenuSelectionChanged();
        }
        // This is stored after the comparison so that the check sees the previous index.
        activity.selectedMenuIndex = index;
    }
}
