package rs.cynelin.expedit.common;

/**
 * Checked exception for failures of the program's own work: workspace and resources,
 * configuration checks, data parts and encrypted data.
 */
public class ExpeditException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpeditException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that caused this one.
	 */
	public ExpeditException(String message, Throwable cause) {
		super(message, cause);
	}
}
