// Stand-in for Play services tasks (com.google.android.gms.tasks), which have no jar on Maven
// Central. What Task.continueWithTask runs once the first task is done.
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
