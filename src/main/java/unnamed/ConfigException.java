/*
 * Exception that passes a message, and optionally a cause, straight to BaseException.
 */
package unnamed;

public class ConfigException extends BaseException {
	public static final long serialVersionUID = -2143571074341228994L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
