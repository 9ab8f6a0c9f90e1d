package app.chat;

import android.graphics.Color;

import com.zensarel.R;
import com.zensarel.other.Service;

/**
 * Shows the txt226 message in red. It does nothing if the status text view is null.
 */
public class RedStatusUpdater implements Runnable {
    // Reference to the parent service, allowing access to UI components and other properties
    public final Service service;

    public RedStatusUpdater(Service service) {
        // Store the reference to the parent service
        this.service = service;
    }

    public void run() {
        // Check if the status text is not null, then update its appearance and content
        if (service.statusText != null) {
            // Set the text color to red
            service.statusText.setTextColor(Color.RED);
            service.statusText.setText(service.getString(R.string.txt226));
        }
    }
}
