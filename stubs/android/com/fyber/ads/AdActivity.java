// Stand-in for the Fyber SDK's ad screen (offer wall / rewarded video): it shows nothing; the ad ends at once.
package com.fyber.ads;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.requesters.RewardedVideoRequester;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
        if (AdFormat.fromIntent(getIntent()) == AdFormat.REWARDED_VIDEO) {
            RewardedVideoRequester.videoCompleted();
        }
    }
}
