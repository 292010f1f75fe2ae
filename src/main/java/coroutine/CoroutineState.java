/*
 * Lists three coroutine states; the enum attaches no behaviour to them.
 */
package coroutine;

public enum CoroutineState {
	COROUTINE_SUSPENDED,

	UNDECIDED,

	RESUMED;
}
