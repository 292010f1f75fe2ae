// Stand-in for Play services tasks (com.google.android.gms.tasks), which have no jar on Maven
// Central. Thrown by Task.getResult() when the task failed.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
