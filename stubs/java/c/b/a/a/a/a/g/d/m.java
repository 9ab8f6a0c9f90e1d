// Stand-in for the obfuscated Google sign-in library class c.b.a.a.a.a.g.d.m (the account store):
// keeps the last signed-in account in memory (field c_3) and in SharedPreferences.
package c.b.a.a.a.a.g.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class m {

    private static m instance;

    private final Context context;
    private final SharedPreferences prefs;

    /** The last signed-in account, or null. Read under the store's lock. */
    public GoogleSignInAccount c_3;

    private m(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("google_sign_in_store", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id != null) {
            c_3 = new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("displayName", null));
        }
    }

    /** The store of the application the context belongs to. */
    public static synchronized m b(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (as each Robolectric test brings) gets a store read from its own prefs.
        if (instance == null || instance.context != app) {
            instance = new m(app);
        }
        return instance;
    }

    public synchronized void save(GoogleSignInAccount account) {
        c_3 = account;
        prefs.edit().putString("id", account.getId()).putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName()).apply();
    }

    public synchronized void clear() {
        c_3 = null;
        prefs.edit().clear().apply();
    }
}
