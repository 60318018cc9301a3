/*
 * Stand-in for the Play Games base game activity, which is not rebuilt here. It owns the
 * GoogleApiClient stand-in; with no account service to ask, a user-initiated sign-in succeeds at
 * once and reports onSignInSucceeded.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

    private final GoogleApiClient apiClient = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        apiClient.connect();
        onSignInSucceeded();
    }

    public void signOut() {
        apiClient.disconnect();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
