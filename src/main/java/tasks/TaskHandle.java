package tasks;

import values.ValuePair;

/**
 * Source of tasks, each handed back as a ValuePair.
 */
public interface TaskHandle {
    ValuePair getTask();
    ValuePair getTaskFor(boolean mayTimeout);
}
