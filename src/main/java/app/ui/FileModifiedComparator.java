/*
 * Comparator that orders File objects by last-modified time, oldest first, and returns 0 for equal
 * times; a non-File argument throws ClassCastException.
 */
package app.ui;

import com.zensarel.MainActivity;

import java.io.File;
import java.util.Comparator;

public class FileModifiedComparator implements Comparator {
    public FileModifiedComparator(MainActivity activity) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        File a = (File) lhs;
        File b = (File) rhs;
        if (a.lastModified() < b.lastModified()) {
            return -1;
        }
        if (a.lastModified() > b.lastModified()) {
            return 1;
        }
        return 0;
    }
}
