/*
 * Throwable subclass carrying only a message, not an Exception subclass.
 */
package app.gltext;

public class SceneException extends Throwable {
    public SceneException(String s) { super(s); }
}
