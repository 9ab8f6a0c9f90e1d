// Stand-in for Google Play services' com.google.android.gms.tasks.RuntimeExecutionException: wraps
// the exception of a failed task when its result is read.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
