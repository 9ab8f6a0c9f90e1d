// Stand-in for Google Play services' GoogleSignInClient: the sign-in intent opens the stand-in
// SignInHubActivity; sign-out clears the stand-in account store.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import app.tasks.Task;
import c.b.a.a.a.a.g.d.m;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** To be started for a result; the result intent carries the account or a failing status. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    /** Forgets the signed-in account; the returned task is already complete. */
    public Task<Void> signOut() {
        // The library signs out asynchronously; here the store is cleared before the task is even
        // returned.
        m.b(context).clear();
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
