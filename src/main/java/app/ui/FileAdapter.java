/*
 * List adapter for FileDialog. SimpleAdapter binds each map's values into the row views, then
 * getView applies the dialog's typeface to the two text views. It reads dialog.typeface on every
 * call, so a later change shows on rows bound after it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zensarel.FileDialog;
import com.zensarel.R;

import java.util.List;
import java.util.Map;

/**
 * The FileDialog list: a SimpleAdapter over the dialog's entries whose name and size texts use the
 * dialog's typeface.
 */
public class FileAdapter extends SimpleAdapter {
    public final FileDialog dialog;

    public FileAdapter(FileDialog dialog, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The typeface is loaded in onCreate before the first listing; a null one keeps the default.
        TextView name = (TextView) view.findViewById(R.id.fdrowtext);
        // A row layout without either id is left as it is instead of throwing.
        if (name != null) {
            name.setTypeface(dialog.typeface);
        }
        TextView size = (TextView) view.findViewById(R.id.fdrow_fsize);
        if (size != null) {
            size.setTypeface(dialog.typeface);
        }
        return view;
    }
}
