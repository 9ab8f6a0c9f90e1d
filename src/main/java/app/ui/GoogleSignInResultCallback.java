package app.ui;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zensarel.MainActivity;

import app.tasks.Task;
import app.util.Preconditions;

public class GoogleSignInResultCallback implements ActivityResultCallback<ActivityResult> {
  public final MainActivity activity;

  public GoogleSignInResultCallback(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Only result code -1 (RESULT_OK) is handled; any other result is ignored without feedback.
   */
  public void onActivityResult(ActivityResult o) {
    ActivityResult result = (ActivityResult) o;
    int resultCode = result.getResultCode();
    c.b.a.a.a.a.g.c_2 apiResult;
    c.b.a.a.c.h.b_2 bResult;
    Task<GoogleSignInAccount> task;

    if (resultCode == -1) {
      Intent intent = result.getData();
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
        task = new Task<>();
        task.setException(bResult);
      } else {
        GoogleSignInAccount signInAccount;
        if (apiResult.b.d() && (signInAccount = apiResult.c) != null) {
          task = new Task<>();
          task.setResult(signInAccount);
        } else {
          bResult = a.a.a.a.g.h.Q(apiResult.b);
          task = new Task<>();
          task.setException(bResult);
        }
      }
      // The account is applied only when b() holds. The result is read under the task's lock, and
      // a stored e is rethrown.
      if (task.isSuccessful()) {
        Object taskResult;
        synchronized (task.lock) {
          Preconditions.checkState(task.completed, "Task is not yet complete");
          if (task.exception != null) {
            throw new c.b.a.a.g.b_2(task.exception);
          }
          taskResult = task.result;
        }
        GoogleSignInAccount account = (GoogleSignInAccount) taskResult;
        MainActivity activity = this.activity;
        activity.applyGoogleAccount(account);
      }
    }
  }
}
