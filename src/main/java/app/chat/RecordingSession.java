/*
 * Holds a recording's start time, output stream and file path, all mutable.
 */
package app.chat;

import java.io.FileOutputStream;

public class RecordingSession {

    public long startMillis = 0;
    public FileOutputStream outputStream = null;
    public String filePath = "";
}
