/*
 * Stand-in for the HMS task API that Huawei ML Kit (not served here) returns its results with. Only
 * the members that this app calls; listeners are called on the main thread.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
