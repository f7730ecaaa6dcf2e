// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in: every login succeeds for the stand-in user).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final String STAND_IN_USER_ID = "100000000000001";

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    /** The result reaches the callback registered last, on the main looper. */
    private void logIn() {
        // Without a registered callback nothing happens; otherwise login succeeds with no screen,
        // ignoring activity, permissions and CallbackManager, unlike the SDK.
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(), STAND_IN_USER_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(new LoginResult(token));
            }
        });
    }
}
