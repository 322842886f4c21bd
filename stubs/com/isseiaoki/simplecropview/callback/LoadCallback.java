/*
 * Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which is not served here: a small
 * working crop view with only the members that this app calls.
 */
package com.isseiaoki.simplecropview.callback;

/** Told on the main thread how CropImageView.startLoad ended. */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
