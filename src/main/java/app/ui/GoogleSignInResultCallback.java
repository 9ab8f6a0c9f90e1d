package app.ui;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zensarel.MainActivity;

public class GoogleSignInResultCallback implements b.a.e.a_2 {
  public final MainActivity activity;

  public GoogleSignInResultCallback(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Only result code -1 (RESULT_OK) is handled; any other result is ignored without feedback.
   */
  public void a(Object o) {
    ActivityResult result = (ActivityResult) o;
    int resultCode = result.b;
    c.b.a.a.a.a.g.c_2 apiResult;
    c.b.a.a.c.h.b_2 bResult;
    c.b.a.a.g.i task;

    if (resultCode == -1) {
      Intent intent = result.c_3;
      c.b.a.a.c.l.a_2 api = c.b.a.a.a.a.g.d.g.a;
      // The result counts as missing unless the intent carries a status or an account extra.
      if (intent != null && (intent.hasExtra("googleSignInStatus") || intent.hasExtra("googleSignInAccount"))) {
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
        Status status = (Status) intent.getParcelableExtra("googleSignInStatus");
        // A present account replaces whatever status came with it.
        if (googleSignInAccount != null) {
          status = Status.b;
        }
        apiResult = new c.b.a.a.a.a.g.c_2(googleSignInAccount, status);
      } else {
        apiResult = null;
      }
      // Missing data, a status failing d(), or a null account all build the task from a status
      // instead of the account.
      if (apiResult == null) {
        bResult = a.a.a.a.g.h.Q(Status.d);
        task = new c.b.a.a.g.i<>();
        task.c(bResult);
      } else {
        GoogleSignInAccount signInAccount;
        if (apiResult.b.d() && (signInAccount = apiResult.c) != null) {
          task = new c.b.a.a.g.i<>();
          task.d(signInAccount);
        } else {
          bResult = a.a.a.a.g.h.Q(apiResult.b);
          task = new c.b.a.a.g.i<>();
          task.c(bResult);
        }
      }
      // The account is applied only when b() holds. The result is read under the task's lock, and
      // a stored e is rethrown.
      if (task.b()) {
        Object taskResult;
        synchronized (task.a_5) {
          a.a.a.a.g.h.p(task.c, "Task is not yet complete");
          if (task.e != null) {
            throw new c.b.a.a.g.b_2(task.e);
          }
          taskResult = task.d;
        }
        GoogleSignInAccount account = (GoogleSignInAccount) taskResult;
        MainActivity activity = this.activity;
        activity.applyGoogleAccount(account);
      }
    }
  }
}
