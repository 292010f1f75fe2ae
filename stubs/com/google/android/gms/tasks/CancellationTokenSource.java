// Stand-in for com.google.android.gms.tasks.CancellationTokenSource (Play services tasks, no jar on
// Maven Central). Its only user (coroutines/tasks/TaskAwaitKt) takes one as an optional parameter
// and calls no member of it.
package com.google.android.gms.tasks;

/**
 * Has no getToken or cancel, unlike the Play services class, which has both.
 */
public class CancellationTokenSource {
}
