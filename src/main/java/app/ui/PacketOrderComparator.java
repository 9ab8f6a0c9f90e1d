/*
 * Orders byte arrays of "--"-separated text by the integer in their third field, largest first, so
 * "x--y--5" sorts before "x--y--3".
 */
package app.ui;

import com.zensarel.MainActivity;

import java.util.Comparator;

public class PacketOrderComparator implements Comparator<byte[]> {
    public PacketOrderComparator(MainActivity activity) {
    }

    @Override
    public int compare(byte[] b1, byte[] b2) {
        String s1 = new String(b1);
        String s2 = new String(b2);

        String[] s1s = s1.split("\\-\\-");
        String[] s2s = s2.split("\\-\\-");

        // Fewer than three fields or a non-numeric third field throws; the constructor's activity
        // is ignored.
        int i1 = Integer.parseInt(s1s[2]);
        int i2 = Integer.parseInt(s2s[2]);

        if (i1 == i2) {
            return 0;
        }
        if (i1 > i2) {
            return -1;
        }
        return 1;
    }
}
