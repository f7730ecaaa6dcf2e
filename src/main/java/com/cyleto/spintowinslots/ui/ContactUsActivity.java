/*
 * Contact form screen. sendMessage reads the subject and message fields and shows a progress
 * dialog that cannot be cancelled. It then sends both strings on a background task, dismisses the
 * dialog and returns to settings. Both the hardware back button and the view-bound back handler go
 * to SettingsActivity.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.SendMessage;
import com.cyleto.spintowinslots.util.LayoutUtils;

public class ContactUsActivity extends SlotsActivity {
    public static final String TAG = "ContactUsActivity";

    @Override
    public void logPageView() {
        // GoogleAnalytics tracker
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(
                SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
    }
    @Override
    public void onBackPressed() {
        switchActivity(SettingsActivity.class);
    }
    /**
     * A View-taking overload so a layout click can trigger the same navigation as the hardware
     * back button.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        final View mainHolder =findViewById(R.id.main_holder);
        // Deferred until after layout so the container has its measured size when the fixed-ratio
        // fit runs.
        mainHolder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    public void sendMessage(View v) {
        // The dialog is indeterminate (true) and not cancelable (false), so it stays up until
        // onPostExecute dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Sending", "Thank you for your feedback!", true, false);
        // Both fields are read on the UI thread before the task starts, because doInBackground
        // must not touch views. They are final so the anonymous task can capture them.
        final String subject = ((TextView)findViewById(R.id.contact_us_subject)).getText().toString();
        final String message = ((TextView)findViewById(R.id.contact_us_message)).getText().toString();

        final Activity activity = this;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                SendMessage.sendMessage(activity, subject, message);
                // Always returns null; onPostExecute ignores the value and only closes the dialog
                // and navigates.
                return null;
            }

            @Override
            protected void onPostExecute(String o) {
                super.onPostExecute(o);
                // The dialog is closed before switching screens so it is not left open over an
                // activity that is being replaced.
                dialog.dismiss();
                returnToSettings(null);
            }
        };
        task.execute();
    }
    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }
    public void returnToSettings(View v) {
        switchActivity(SettingsActivity.class);
    }
}
