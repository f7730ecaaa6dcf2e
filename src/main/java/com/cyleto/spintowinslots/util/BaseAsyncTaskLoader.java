package com.cyleto.spintowinslots.util;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

/**
 * A loader that keeps its last result: a restarted screen gets it back without loading again.
 * An IOException of the subclass is logged and gives a null result.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private static final String TAG = "BaseAsyncTaskLoader";

    private T result;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    /** Runs on the loader's worker thread. */
    public abstract T loadResourceInBackground() throws IOException;

    @Override
    public T loadInBackground() {
        try {
            return loadResourceInBackground();
        } catch (IOException e) {
            IOUtils.log(TAG, "Loading failed in " + getClass().getSimpleName(), e);
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        cancelLoad();
        result = null;
    }
}
