// Stand-in for the Facebook SDK's CallbackManager (routes login results; the stand-in login opens no Facebook screen).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook activity is ever started, so no result belongs to it.
                    return false;
                }
            };
        }
    }
}
