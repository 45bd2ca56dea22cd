// Stand-in for Google sign-in's GoogleSignInClient: hands out the sign-in Intent (no network).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {}

    /** Started for a result; the answer carries extras "email" and "displayName". */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
