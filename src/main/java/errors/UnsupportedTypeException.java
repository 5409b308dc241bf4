/*
 * An unchecked exception that carries only a message and no cause.
 */
package errors;

public class UnsupportedTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedTypeException(String message) {
		super(message);
	}
}
