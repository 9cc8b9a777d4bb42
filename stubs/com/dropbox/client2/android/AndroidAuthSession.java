// Stand-in for the Dropbox SDK v1 AndroidAuthSession: sign-in is not available here, so authentication never succeeds.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
    }

    public void startOAuth2Authentication(Context context) {
    }

    /**
     * Always false in this stub, unlike the Dropbox SDK, which reports true after a completed
     * sign-in.
     */
    public boolean authenticationSuccessful() {
        return false;
    }

    public void finishAuthentication() {
        throw new IllegalStateException("Dropbox sign-in is not available");
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
