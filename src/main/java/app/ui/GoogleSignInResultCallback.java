package app.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.zensarel.MainActivity;

import app.tasks.Task;
import app.util.Preconditions;

public class GoogleSignInResultCallback implements ActivityResultCallback<ActivityResult> {
  public final MainActivity activity;

  public GoogleSignInResultCallback(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Only RESULT_OK is handled; any other result is ignored without feedback.
   */
  public void onActivityResult(ActivityResult result) {
    int resultCode = result.getResultCode();
    GoogleSignInResult signInResult;
    ApiException exception;
    Task<GoogleSignInAccount> task;

    if (resultCode == Activity.RESULT_OK) {
      Intent intent = result.getData();
      // The result counts as missing unless the intent carries a status or an account extra.
      if (intent != null && (intent.hasExtra("googleSignInStatus") || intent.hasExtra("googleSignInAccount"))) {
        GoogleSignInAccount googleSignInAccount = intent.getParcelableExtra("googleSignInAccount");
        Status status = intent.getParcelableExtra("googleSignInStatus");
        // A present account replaces whatever status came with it.
        if (googleSignInAccount != null) {
          status = Status.RESULT_SUCCESS;
        }
        signInResult = new GoogleSignInResult(googleSignInAccount, status);
      } else {
        signInResult = null;
      }
      // Missing data, a status failing isSuccess(), or a null account all build the task from a
      // status instead of the account.
      if (signInResult == null) {
        exception = ApiExceptionUtil.fromStatus(Status.RESULT_INTERNAL_ERROR);
        task = new Task<>();
        task.setException(exception);
      } else {
        GoogleSignInAccount signInAccount;
        if (signInResult.getStatus().isSuccess() && (signInAccount = signInResult.getSignInAccount()) != null) {
          task = new Task<>();
          task.setResult(signInAccount);
        } else {
          exception = ApiExceptionUtil.fromStatus(signInResult.getStatus());
          task = new Task<>();
          task.setException(exception);
        }
      }
      // The account is applied only when the task is successful. The result is read under the
      // task's lock, and a stored exception is rethrown.
      if (task.isSuccessful()) {
        GoogleSignInAccount account;
        synchronized (task.lock) {
          Preconditions.checkState(task.completed, "Task is not yet complete");
          if (task.exception != null) {
            throw new RuntimeExecutionException(task.exception);
          }
          account = task.result;
        }
        this.activity.applyGoogleAccount(account);
      }
    }
  }
}
