/*
 * Runs each submitted command immediately on the calling thread, through the single shared
 * INSTANCE.
 */
package coroutines.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

    public static final  DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }

}
