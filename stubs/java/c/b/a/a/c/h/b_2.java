// Stand-in for the obfuscated Google sign-in library class c.b.a.a.c.h.b_2 (an API exception):
// the exception a failed sign-in task carries, holding the failing Status.
package c.b.a.a.c.h;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {

    public final Status status;

    public b_2(Status status) {
        super("status " + status.statusCode);
        this.status = status;
    }
}
