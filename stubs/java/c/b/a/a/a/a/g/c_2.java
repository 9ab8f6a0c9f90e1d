// Stand-in for the obfuscated Google sign-in library class c.b.a.a.a.a.g.c_2 (a sign-in result):
// the account (c) and status (b) read from a sign-in result intent.
package c.b.a.a.a.a.g;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class c_2 {

    public final Status b;
    public final GoogleSignInAccount c;

    public c_2(GoogleSignInAccount account, Status status) {
        this.c = account;
        this.b = status;
    }
}
