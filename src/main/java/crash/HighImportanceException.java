/*
 * Wraps a failure with its process importance; for example, 125 gives "!!importance: 125 "
 * followed by the message.
 */
package crash;

public class HighImportanceException extends Exception {
    public HighImportanceException(Exception e, int importance) {
        super("!!importance: " + importance + " " + e.getLocalizedMessage());
    }
}
