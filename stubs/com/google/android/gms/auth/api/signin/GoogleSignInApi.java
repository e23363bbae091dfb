// Stand-in for the sign-in API reached through Auth.GoogleSignInApi; SignInActivity.API implements it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    /** An Intent opening the stand-in SignInActivity; start it for a result. */
    Intent getSignInIntent(GoogleApiClient client);

    /** Reads the data SignInActivity returned (null when cancelled) into a result. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
