// Stand-in for Play services tasks (com.google.android.gms.tasks), which have no jar on Maven
// Central. The producer's side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null, false);
    }

    public void setException(Exception e) {
        task.complete(null, e, false);
    }

    public void cancel() {
        task.complete(null, null, true);
    }
}
