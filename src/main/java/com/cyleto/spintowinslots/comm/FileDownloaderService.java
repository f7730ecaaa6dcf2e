/*
 * Downloads one file per intent on the IntentService worker thread and records success in the app
 * preferences. The response body is streamed to the target path, and the flag is set only after
 * the file is closed. Any IOException logs, deletes the partial file and leaves the flag unset.
 */
package com.cyleto.spintowinslots.comm;

import android.app.IntentService;
import android.content.Intent;

import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads EXTRA_FILE_URL to the path EXTRA_FILE_FILENAME. Only a complete download stores
 * EXTRA_PREFERENCE_KEY in the app preferences, which tells the lobby to play the local copy.
 */
public class FileDownloaderService extends IntentService {
    private static final String TAG = "FileDownloaderService";

    public FileDownloaderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("EXTRA_FILE_URL");
        File file = new File(intent.getStringExtra("EXTRA_FILE_FILENAME"));
        InputStream in = null;
        OutputStream out = null;
        try {
            // A fresh client is built here, so this download bypasses the shared HTTP cache of
            // Client.get.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File dir = file.getParentFile();
            // A bare file name has no parent and skips this check; a failing mkdirs aborts before
            // any byte is written.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            // Closing first means a failing final write throws before the flag is set, and nulling
            // out stops finally from closing it twice.
            out.close();
            out = null;
            SpinToWinSlots.APP.getAppPreferences().edit()
                    .putBoolean(intent.getStringExtra("EXTRA_PREFERENCE_KEY"), true).apply();
        } catch (IOException e) {
            IOUtils.log(TAG, "Download of " + url + " failed", e);
            IOUtils.close(out);
            out = null;
            // Removes the partial file so no truncated copy is left at the path.
            file.delete();
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }
}
