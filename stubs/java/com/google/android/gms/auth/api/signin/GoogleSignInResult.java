// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult: the
// account and status read from a sign-in result intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Unlike the library's class, this one has no isSuccess; callers check getStatus instead.
 */
public class GoogleSignInResult {

    private final Status status;
    private final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        this.signInAccount = signInAccount;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
