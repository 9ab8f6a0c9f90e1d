/*
 * Dialog button handler that asks for both external storage write and read permissions in one
 * request with code 6. The answer arrives in the activity's onRequestPermissionsResult with that
 * code.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.zensarel.MainActivity;

public class StoragePermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
        ActivityCompat.requestPermissions(activity, permissions, 6);
    }
}
