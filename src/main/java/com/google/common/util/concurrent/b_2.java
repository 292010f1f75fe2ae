/*
 * Runs a callback once a future finishes: a registers a Runnable on the future for the given
 * executor, and that Runnable reads the result through b and passes either the value or the
 * failure to the callback.
 */
package com.google.common.util.concurrent;

import a2.h_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class b_2 extends c_2 {
    public static void a(d_2 val, com.google.common.util.concurrent.a_2 callback, Executor executor) {
        h_2.i(callback);
        val.g(new a_2(val, callback), executor);
    }

    private static final class a_2 implements Runnable {

        final Future l;
        final com.google.common.util.concurrent.a_2 m;

        a_2(Future l, com.google.common.util.concurrent.a_2 m) {
            this.l = l;
            this.m = m;
        }

        @Override
        public void run() {
            Object objB;
            try {
                // An ExecutionException is unwrapped so the failure method gets its cause; Error
                // and RuntimeException reach it unchanged, and the success method runs only when
                // no exception occurred.
                objB = b_2.b(this.l);
            } catch (ExecutionException e) {
                this.m.b(e.getCause());
                return;
            } catch (Error | RuntimeException th) {
                this.m.b(th);
                return;
            }
            this.m.a(objB);
        }

        @Override
        public String toString() {
            return a2.d_2.a(this).c(this.m).toString();
        }
    }

    public static Object b(Future future) throws ExecutionException {
        // b expects a future that is already done, and this is checked before the result is read.
        h_2.o(future.isDone(), "Future was expected to be done: %s", future);
        return e_2.a(future);
    }
}
