// Stand-in for Play services tasks (com.google.android.gms.tasks), which have no jar on Maven
// Central. Written from this app's calls only.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
