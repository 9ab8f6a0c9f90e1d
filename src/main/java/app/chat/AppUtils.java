/*
 * Groups static helpers that share no state except three constant tables. formatBytes and
 * formatBits repeatedly divide by 1024 to walk through their unit arrays, and the shared
 * DECIMAL_PLACES table sets the rounding for each unit. formatBinarySize finds its unit with
 * logarithms instead. downloadBitmap and loadScaledBitmap turn a URL or a file path into a Bitmap,
 * returning null when reading or decoding fails. bytesToShorts, ratioPair and the two status-icon
 * lookups compute a value from their arguments alone. showSettingsDialog and showExitDialog show a
 * dialog whose OK button stops the given SocketClient and then ends the process.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.zensarel.App;
import com.zensarel.R;

import app.ui.SocketClient;
import app.util.LayoutHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /**
     * Divides by 1024 until the value is 1024 or less, counting the steps to choose the unit. It
     * then rounds half-up to that unit's DECIMAL_PLACES and formats the result with grouping and
     * at most one fraction digit. For 1536 the loop runs once, giving 1.5 KB; scale 0 rounds that
     * to 2, so the result is "2 KB". For 5,000,000 the loop runs twice to about 4.768 MB, which
     * gives "4.8 MB". Exactly 1024 stays "1,024 B" because the test is strictly greater, and zero
     * or negative input skips the loop and keeps "B".
     */
    public static String formatBytes(long bytes) {
        int suffix = 0;
        double fixedBytes = bytes;
        // With a long input the loop runs at most six times, since Long.MAX_VALUE is about 8 EB.
        // So suffix stays a valid index into BYTE_UNITS and DECIMAL_PLACES.
        while ((fixedBytes > 1024) && (suffix < BYTE_UNITS.length)) {
            fixedBytes = fixedBytes / 1024d;
            suffix++;
        }
        // DecimalFormat built from a pattern uses the default locale's symbols, so the grouping
        // and decimal marks can differ between devices.
        DecimalFormat formatter = new DecimalFormat("#,##0.#");
        return formatter.format(new BigDecimal(fixedBytes).setScale(DECIMAL_PLACES[suffix], RoundingMode.HALF_UP)) + ' ' + BYTE_UNITS[suffix];
    }

    /**
     * Scales the same way as formatBytes, then passes a left pad to LayoutHelper.startLabel and
     * appends the number, a space and the unit. The pad is two spaces below 10 and one below 100,
     * so short numbers line up with three-digit ones. The pad is chosen from the value before
     * rounding. For example, 2048 bits gives the two-space pad with "2" and "Kb", while 500 bits
     * gets no pad with "500" and " b".
     */
    public static String formatBits(long bits) {
        int suffix = 0;
        double fixedBits = bits;
        while ((fixedBits > 1024) && (suffix < BIT_UNITS.length)) {
            fixedBits = fixedBits / 1024d;
            suffix++;
        }
        String align = "";
        if (fixedBits < 10d) align = "  ";
        else if (fixedBits < 100d) align = " ";

        DecimalFormat formatter = new DecimalFormat("#,##0.#");
        return LayoutHelper.startLabel(align).append(formatter.format(new BigDecimal(fixedBits).setScale(DECIMAL_PLACES[suffix], RoundingMode.HALF_UP))).append(" ").append(BIT_UNITS[suffix]).toString();

    }

    /**
     * The index equals the number of divisions by 1024 done in formatBytes, so index 2 is MB.
     */
    public static final String[] BYTE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    /**
     * " b" has a leading space, so every entry is two characters wide and the padded numbers from
     * formatBits stay in line with their units.
     */
    public static final String[] BIT_UNITS = {" b", "Kb", "Mb", "Gb", "Tb", "Pb", "Eb", "Zb", "Yb"};
    /**
     * Holds the BigDecimal scale for each unit index and is shared by both formatters. It has nine
     * entries, matching both unit arrays: whole numbers for indices 0 and 1, one place for 2 to 4,
     * and two places from 5 up.
     */
    public static final int[] DECIMAL_PLACES = {0, 0, 1, 1, 1, 2, 2, 2, 2};

    /**
     * Opens imageUri, decodes the response body with BitmapFactory and returns the bitmap. It
     * returns null when the URL is malformed, when connecting or reading throws IOException, or
     * when the data does not decode. Android refuses network calls on the main thread, so callers
     * need a background thread.
     */
    public static Bitmap downloadBitmap(String imageUri) {
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            con = (HttpURLConnection) new URL(imageUri).openConnection();
            con.setDoInput(true);
            con.connect();
            is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs on both the success and the failure path, so the connection is released
        // whether or not decoding happened.
        if (con != null) con.disconnect();
        return bitmap;
    }

    /**
     * Output length is buffer.length / 2, so the last byte of an odd-length buffer is ignored. For
     * example, bytes {0x34, 0x12} give 0x1234 and {0xFF, 0xFF} give -1.
     */
    public static short[] bytesToShorts(byte[] buffer) {
        short[] shorts = new short[buffer.length / 2];

        // each pair of bytes is read as a little-endian short.
        int index = 0;
        for (int i = 0; i < shorts.length; i++) {
            // Masking the low byte with 0xFF stops its sign extension from filling the high bits.
            // The 0xFF00 mask keeps only the shifted high byte, and & binds tighter than |, so the
            // two halves are combined last.
            shorts[i] = (short) (((buffer[index + 1]) << 8) & 0xFF00 | (buffer[index] & 0xFF));
            index += 2;
        }
        return shorts;
    }

    /**
     * Returns [maxWidth, ceil(height * maxWidth / width)]. With width 4, height 3 and maxWidth 6,
     * 18 / 4 = 4.5 rounds up to 5, giving [6, 5].
     */
    public static List<Integer> ratioPair(int width, int height, int maxWidth) {
        var list = new ArrayList<Integer>();
        // Division is in float, so width 0 does not throw. The cast turns the infinity into
        // Integer.MAX_VALUE or MIN_VALUE, and a zero product gives 0.
        int scaledHeight = (int) Math.ceil((float) (height * maxWidth) / width);
        // A new ArrayList is built on each call, with the width at index 0 and the scaled height
        // at index 1.
        list.add(maxWidth);
        list.add(scaledHeight);
        return list;
    }

    /**
     * Maps status codes 0 to 59 to the matching numbered drawable. Any other value, negative or
     * above 59, matches no case and returns 0, which Android treats as no resource.
     */
    public static int statusIconDay(final int status) {
        int icon = 0;
        switch (status) {
            case 0:
                icon = R.drawable.status_icon_0;
                break;
            case 1:
                icon = R.drawable.status_icon_1;
                break;
            case 2:
                icon = R.drawable.status_icon_2;
                break;
            case 3:
                icon = R.drawable.status_icon_3;
                break;
            case 4:
                icon = R.drawable.status_icon_4;
                break;
            case 5:
                icon = R.drawable.status_icon_5;
                break;
            case 6:
                icon = R.drawable.status_icon_6;
                break;
            case 7:
                icon = R.drawable.status_icon_7;
                break;
            case 8:
                icon = R.drawable.status_icon_8;
                break;
            case 9:
                icon = R.drawable.status_icon_9;
                break;
            case 10:
                icon = R.drawable.status_icon_10;
                break;
            case 11:
                icon = R.drawable.status_icon_11;
                break;
            case 12:
                icon = R.drawable.status_icon_12;
                break;
            case 13:
                icon = R.drawable.status_icon_13;
                break;
            case 14:
                icon = R.drawable.status_icon_14;
                break;
            case 15:
                icon = R.drawable.status_icon_15;
                break;
            case 16:
                icon = R.drawable.status_icon_16;
                break;
            case 17:
                icon = R.drawable.status_icon_17;
                break;
            case 18:
                icon = R.drawable.status_icon_18;
                break;
            case 19:
                icon = R.drawable.status_icon_19;
                break;
            case 20:
                icon = R.drawable.status_icon_20;
                break;
            case 21:
                icon = R.drawable.status_icon_21;
                break;
            case 22:
                icon = R.drawable.status_icon_22;
                break;
            case 23:
                icon = R.drawable.status_icon_23;
                break;
            case 24:
                icon = R.drawable.status_icon_24;
                break;
            case 25:
                icon = R.drawable.status_icon_25;
                break;
            case 26:
                icon = R.drawable.status_icon_26;
                break;
            case 27:
                icon = R.drawable.status_icon_27;
                break;
            case 28:
                icon = R.drawable.status_icon_28;
                break;
            case 29:
                icon = R.drawable.status_icon_29;
                break;
            case 30:
                icon = R.drawable.status_icon_30;
                break;
            case 31:
                icon = R.drawable.status_icon_31;
                break;
            case 32:
                icon = R.drawable.status_icon_32;
                break;
            case 33:
                icon = R.drawable.status_icon_33;
                break;
            case 34:
                icon = R.drawable.status_icon_34;
                break;
            case 35:
                icon = R.drawable.status_icon_35;
                break;
            case 36:
                icon = R.drawable.status_icon_36;
                break;
            case 37:
                icon = R.drawable.status_icon_37;
                break;
            case 38:
                icon = R.drawable.status_icon_38;
                break;
            case 39:
                icon = R.drawable.status_icon_39;
                break;
            case 40:
                icon = R.drawable.status_icon_40;
                break;
            case 41:
                icon = R.drawable.status_icon_41;
                break;
            case 42:
                icon = R.drawable.status_icon_42;
                break;
            case 43:
                icon = R.drawable.status_icon_43;
                break;
            case 44:
                icon = R.drawable.status_icon_44;
                break;
            case 45:
                icon = R.drawable.status_icon_45;
                break;
            case 46:
                icon = R.drawable.status_icon_46;
                break;
            case 47:
                icon = R.drawable.status_icon_47;
                break;
            case 48:
                icon = R.drawable.status_icon_48;
                break;
            case 49:
                icon = R.drawable.status_icon_49;
                break;
            case 50:
                icon = R.drawable.status_icon_50;
                break;
            case 51:
                icon = R.drawable.status_icon_51;
                break;
            case 52:
                icon = R.drawable.status_icon_52;
                break;
            case 53:
                icon = R.drawable.status_icon_53;
                break;
            case 54:
                icon = R.drawable.status_icon_54;
                break;
            case 55:
                icon = R.drawable.status_icon_55;
                break;
            case 56:
                icon = R.drawable.status_icon_56;
                break;
            case 57:
                icon = R.drawable.status_icon_57;
                break;
            case 58:
                icon = R.drawable.status_icon_58;
                break;
            case 59:
                icon = R.drawable.status_icon_59;
                break;
        }
        return icon;
    }

    /**
     * Uses the same 0 to 59 range and 0 fallback as statusIconDay. Status 0 uses its own _night
     * drawable, while 1 to 59 use the white_ set.
     */
    public static int statusIconNight(final int status) {
        int icon = 0;
        switch (status) {
            case 0:
                icon = R.drawable.status_icon_0_night;
                break;
            case 1:
                icon = R.drawable.status_icon_white_1;
                break;
            case 2:
                icon = R.drawable.status_icon_white_2;
                break;
            case 3:
                icon = R.drawable.status_icon_white_3;
                break;
            case 4:
                icon = R.drawable.status_icon_white_4;
                break;
            case 5:
                icon = R.drawable.status_icon_white_5;
                break;
            case 6:
                icon = R.drawable.status_icon_white_6;
                break;
            case 7:
                icon = R.drawable.status_icon_white_7;
                break;
            case 8:
                icon = R.drawable.status_icon_white_8;
                break;
            case 9:
                icon = R.drawable.status_icon_white_9;
                break;
            case 10:
                icon = R.drawable.status_icon_white_10;
                break;
            case 11:
                icon = R.drawable.status_icon_white_11;
                break;
            case 12:
                icon = R.drawable.status_icon_white_12;
                break;
            case 13:
                icon = R.drawable.status_icon_white_13;
                break;
            case 14:
                icon = R.drawable.status_icon_white_14;
                break;
            case 15:
                icon = R.drawable.status_icon_white_15;
                break;
            case 16:
                icon = R.drawable.status_icon_white_16;
                break;
            case 17:
                icon = R.drawable.status_icon_white_17;
                break;
            case 18:
                icon = R.drawable.status_icon_white_18;
                break;
            case 19:
                icon = R.drawable.status_icon_white_19;
                break;
            case 20:
                icon = R.drawable.status_icon_white_20;
                break;
            case 21:
                icon = R.drawable.status_icon_white_21;
                break;
            case 22:
                icon = R.drawable.status_icon_white_22;
                break;
            case 23:
                icon = R.drawable.status_icon_white_23;
                break;
            case 24:
                icon = R.drawable.status_icon_white_24;
                break;
            case 25:
                icon = R.drawable.status_icon_white_25;
                break;
            case 26:
                icon = R.drawable.status_icon_white_26;
                break;
            case 27:
                icon = R.drawable.status_icon_white_27;
                break;
            case 28:
                icon = R.drawable.status_icon_white_28;
                break;
            case 29:
                icon = R.drawable.status_icon_white_29;
                break;
            case 30:
                icon = R.drawable.status_icon_white_30;
                break;
            case 31:
                icon = R.drawable.status_icon_white_31;
                break;
            case 32:
                icon = R.drawable.status_icon_white_32;
                break;
            case 33:
                icon = R.drawable.status_icon_white_33;
                break;
            case 34:
                icon = R.drawable.status_icon_white_34;
                break;
            case 35:
                icon = R.drawable.status_icon_white_35;
                break;
            case 36:
                icon = R.drawable.status_icon_white_36;
                break;
            case 37:
                icon = R.drawable.status_icon_white_37;
                break;
            case 38:
                icon = R.drawable.status_icon_white_38;
                break;
            case 39:
                icon = R.drawable.status_icon_white_39;
                break;
            case 40:
                icon = R.drawable.status_icon_white_40;
                break;
            case 41:
                icon = R.drawable.status_icon_white_41;
                break;
            case 42:
                icon = R.drawable.status_icon_white_42;
                break;
            case 43:
                icon = R.drawable.status_icon_white_43;
                break;
            case 44:
                icon = R.drawable.status_icon_white_44;
                break;
            case 45:
                icon = R.drawable.status_icon_white_45;
                break;
            case 46:
                icon = R.drawable.status_icon_white_46;
                break;
            case 47:
                icon = R.drawable.status_icon_white_47;
                break;
            case 48:
                icon = R.drawable.status_icon_white_48;
                break;
            case 49:
                icon = R.drawable.status_icon_white_49;
                break;
            case 50:
                icon = R.drawable.status_icon_white_50;
                break;
            case 51:
                icon = R.drawable.status_icon_white_51;
                break;
            case 52:
                icon = R.drawable.status_icon_white_52;
                break;
            case 53:
                icon = R.drawable.status_icon_white_53;
                break;
            case 54:
                icon = R.drawable.status_icon_white_54;
                break;
            case 55:
                icon = R.drawable.status_icon_white_55;
                break;
            case 56:
                icon = R.drawable.status_icon_white_56;
                break;
            case 57:
                icon = R.drawable.status_icon_white_57;
                break;
            case 58:
                icon = R.drawable.status_icon_white_58;
                break;
            case 59:
                icon = R.drawable.status_icon_white_59;
                break;
        }
        return icon;
    }

    /**
     * Takes the integer part of log base 1000 or 1024 of the size as the prefix index. With si
     * false, 1536 gives a log of about 1.06, so index 1, prefix "Ki" and "1.5 KiB"; with si true,
     * 1500 gives "1.5 kB". String.format uses the default locale, so the decimal mark may be a
     * comma.
     */
    public static String formatBinarySize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Sizes under one unit, including zero and negatives, return early as whole bytes. This
        // also keeps the log finite and the prefix index from dropping below zero.
        if (bytes < unit) return bytes + " B";
        double exp = (Math.log(bytes) / Math.log(unit));
        int intValue = (int) exp;
        // The index is always at least 1 here, and a long reaches at most exponent 6, so charAt(0
        // to 5) stays within the six letters. Adding a char to a String concatenates, which puts
        // the "i" after binary prefixes, as in Mi.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(intValue - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, intValue), pre);
    }

    /**
     * Fits the image inside maxX by maxY while keeping its aspect ratio, and also scales up small
     * images. Returns null when the file cannot be read or is not an image. A zero maxX or maxY
     * throws ArithmeticException, which is not caught.
     */
    public static Bitmap loadScaledBitmap(int maxX, int maxY, final String path) {
        try {
            InputStream in1 = new FileInputStream(path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight without allocating pixels, so the
            // size is known before the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in1, null, o);
            in1.close();
            int imageWidth = o.outWidth;
            int imageHeight = o.outHeight;
            // The first stream was consumed by the bounds pass, so the file is opened again for
            // the pixel decode.
            InputStream in2 = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Uses the integer ratio of the larger overshooting side. BitmapFactory treats values
            // of 1 or less as no subsampling and rounds others down to a power of two. For
            // 4000x3000 into 1000x1000 this gives max(4, 3) = 4 and a 1000x750 decode; for 200x100
            // it gives 0 and a full-size decode.
            options.inSampleSize = Math.max(imageWidth / maxX, imageHeight / maxY);
            Bitmap b = BitmapFactory.decodeStream(in2, null, options);
            in2.close();
            // A file that is not a decodable image reads as no bitmap.
            if (b == null) return null;
            // initialize the Rect to the size of the scaled down bitmap
            Rect rectBitmap = new Rect(0, 0, b.getWidth(), b.getHeight());
            // create a Rect with the target dimensions
            Rect rectTarget = new Rect(0, 0, maxX, maxY);
            // now setup a matrix based on the rects
            Matrix matrix = new Matrix();

            // CENTER picks one uniform scale that fits the whole bitmap inside the target. For the
            // examples above that is min(1000/1000, 1000/750) = 1.0, keeping 1000x750, and
            // min(1000/200, 1000/100) = 5, giving 1000x500.
            matrix.setRectToRect(new RectF(rectBitmap), new RectF(rectTarget), Matrix.ScaleToFit.CENTER);
            // declare an array to hold the 9 values of the matrix
            float[] matrixValues = new float[9];
            // extract the values from the matrix
            matrix.getValues(matrixValues);
            // scaling factor for width = matrixValues[0]
            //scaling factor for height = matrixValues[4]
            Bitmap resized = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * matrixValues[0]), (int) (b.getHeight() * matrixValues[4]), true);
            // The int casts truncate, so a scaled side of 749.9 becomes 749. The true filter flag
            // asks for smoothed resampling.
            return resized;
        } catch (IOException exp) {
            // Any IOException, including a missing file, ends up at the null return below.
            exp.getMessage();
        }
        return null;
    }

    /**
     * Shows a non-cancelable dialog, so back or an outside touch won't close it and OK is the only
     * way out. It is themed by wrapping App.appContext in AppTheme. OK opens this app's system
     * details screen, stops socketClient when one is given, and then kills the current process.
     */
    public static void showSettingsDialog(final SocketClient socketClient, final String title, final String message) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(App.appContext, R.style.AppTheme));
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", (dialog, which) ->
        {
            // A null context skips the settings screen, but the socket is still stopped and the
            // process still killed.
            Context context = App.appContext;
            if (context != null) {
                // Open your app’s settings by passing your package to the Intent as data.
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI tells the system which app's details screen to open.
                intent.setData(Uri.parse(LayoutHelper.startLabel("package:").append(context.getPackageName()).toString()));
                // NEW_TASK lets the start succeed from a context that is not an Activity.
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
                // stack and the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // startActivity only hands the intent to the system, and the details screen runs
                // outside this process, so it stays open after the kill below.
                context.startActivity(intent);
            }
            if (socketClient != null)
                socketClient.stop();

            // Nothing in this process runs after this call, so stopping the socket has to come
            // before it.
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the same non-cancelable dialog as showSettingsDialog, but OK goes straight to stopping
     * socketClient and killing the process.
     */
    public static void showExitDialog(final SocketClient socketClient, final String title, final String message) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(App.appContext, R.style.AppTheme));
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", (dialog, which) ->
        {
            if (socketClient != null)
                socketClient.stop();

            android.os.Process.killProcess(android.os.Process.myPid());
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
