// Stand-in for Google Play services' GoogleSignIn entry point: hands out a sign-in client and the
// last signed-in account from the stand-in account store.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import c.b.a.a.a.a.g.d.m;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        m store = m.b(context);
        synchronized (store) {
            return store.c_3;
        }
    }
}
