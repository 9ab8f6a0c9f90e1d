// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for. Only whether
// the email is requested matters to the stand-in sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    public final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        /**
         * Only the email flag is kept; the library's options also carry scope, ID-token and
         * server-auth requests.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
