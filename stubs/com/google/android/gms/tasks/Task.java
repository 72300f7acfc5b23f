/* Stand-in for the Play services tasks library, which Maven Central does not serve: only the members this app calls. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task: listeners are posted to the main thread. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * A failed task gives null here, unlike Play services, which throws.
     */
    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(getResult());
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
