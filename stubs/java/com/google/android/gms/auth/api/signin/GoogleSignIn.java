// Stand-in for Google sign-in's GoogleSignIn: makes the client and reads the sign-in answer.
// The answer Intent carries extras "email" and "displayName"; no data or no email means the user
// cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Options are ignored here; the real client's sign-in honours them.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        return Task.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName")));
    }
}
