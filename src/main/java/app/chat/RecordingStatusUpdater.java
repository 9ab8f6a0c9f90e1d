package app.chat;

import android.graphics.Color;

import com.zensarel.R;
import com.zensarel.other.Service;

/**
 * Switches the mic button and status text to the recording look. Each view is skipped on its own
 * when null, so the other still updates.
 */
public class RecordingStatusUpdater implements Runnable {
    // Reference to the parent service, allowing access to UI components and other properties
    public final Service service;

    public RecordingStatusUpdater(Service service) {
        // Store the reference to the parent service
        this.service = service;
    }

    public void run() {
        // Check if the microphone button is not null, then update its image
        if (service.micButton != null) {
            service.micButton.setImageResource(R.drawable.mic_record);
        }

        // Check if the status text is not null, then update its appearance and content
        if (service.statusText != null) {
            service.statusText.setTextColor(Color.parseColor("#ff6666"));
            service.statusText.setText(service.getString(R.string.txt106));
        }
    }
}
