/**
 * Checked exception that carries only a message string.
 */
public final class AppException extends Exception {
	public AppException(String msg) {
		super(msg);
	}
}
