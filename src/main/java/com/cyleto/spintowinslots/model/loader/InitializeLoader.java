/*
 * Produces the Initialize data on a background thread, handing the ResultReceiver given at
 * construction to Initialize.get so the load can report its progress.
 */
package com.cyleto.spintowinslots.model.loader;

import android.content.Context;
import android.os.ResultReceiver;

import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.BaseAsyncTaskLoader;

import java.io.IOException;

public class InitializeLoader extends BaseAsyncTaskLoader<Initialize> {
    private final ResultReceiver progressReceiver;

    public InitializeLoader(Context context, ResultReceiver rr) {
        super(context);
        progressReceiver = rr;
    }

    @Override
    public final Initialize loadResourceInBackground() throws IOException {
        // An IOException from the load is not caught here and passes to the base loader.
        return Initialize.get(false, progressReceiver);
    }
}
