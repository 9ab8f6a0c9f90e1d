// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: the exception a
// failed sign-in task carries, holding the failing Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    /**
     * The library exposes this through getStatus and getStatusCode instead of a field.
     */
    public final Status status;

    public ApiException(Status status) {
        super("status " + status.statusCode);
        this.status = status;
    }
}
