/*
 * Stand-in for the HMS task API that Huawei ML Kit (not served here) returns its results with. Only
 * the members that this app calls; listeners are called on the main thread.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/** The outcome of work done when the task was made: a result or the exception it threw. */
public final class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private T result;
    private Exception exception;

    public Task(Callable<T> work) {
        try {
            result = work.call();
        } catch (Exception e) {
            exception = e;
        }
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
