/*
 * Wraps a failure with its process importance; for example, -1 gives "importance: -1 " followed by
 * the message.
 */
package crash;

public class LowImportanceException extends Exception {
    public LowImportanceException(Exception e, int importance) {
        super("importance: " + importance + " " + e.getLocalizedMessage());
    }
}
