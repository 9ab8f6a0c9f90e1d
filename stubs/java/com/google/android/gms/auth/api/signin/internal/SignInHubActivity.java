// Stand-in for Google Play services' sign-in screen (SignInHubActivity). It signs in the account
// chosen with setNextAccount (or refuses, see setRefused), stores it as the last signed-in account
// and finishes with the result intent: extra "googleSignInAccount" with RESULT_OK, or extra
// "googleSignInStatus" with RESULT_CANCELED when refused.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import c.b.a.a.a.a.g.d.m;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    /** Status code of a failed sign-in (no account on this device). */
    public static final int SIGN_IN_FAILED = 12500;

    private static GoogleSignInAccount nextAccount;
    private static int refusalCode = SIGN_IN_FAILED;

    /** Test only: the account the next sign-ins yield. */
    public static synchronized void setNextAccount(GoogleSignInAccount account) {
        nextAccount = account;
        refusalCode = SIGN_IN_FAILED;
    }

    /** Test only: the next sign-ins are refused with this status code. */
    public static synchronized void setRefused(int statusCode) {
        nextAccount = null;
        refusalCode = statusCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the library's screen, no account chooser appears: the result comes from the test
        // fields and the activity finishes within onCreate.
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account;
        int code;
        synchronized (SignInHubActivity.class) {
            account = nextAccount;
            code = refusalCode;
        }
        Intent data = new Intent();
        if (account != null) {
            // The email is given out only when the options asked for it.
            if (!getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                account = new GoogleSignInAccount(account.getId(), null, account.getDisplayName());
            }
            m.b(this).save(account);
            data.putExtra("googleSignInAccount", account);
            setResult(RESULT_OK, data);
        } else {
            data.putExtra("googleSignInStatus", new Status(code));
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
