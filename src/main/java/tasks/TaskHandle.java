package tasks;

import kotlin.Pair;

/**
 * Source of tasks, each handed back as a Pair.
 */
public interface TaskHandle {
    Pair getTask();
    Pair getTaskFor(boolean mayTimeout);
}
