// Stand-in for the Fyber SDK's Fyber entry point (offer wall / rewarded video network; start must come before requests).
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static volatile boolean started;

    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withUserId(String userId) {
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
