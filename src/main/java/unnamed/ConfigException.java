package unnamed;

/**
 * Configuration error, with an optional cause passed on to BaseException.
 */
public class ConfigException extends BaseException {
	public static final long serialVersionUID = -2143571074341228994L;

	public ConfigException(String str) {
		super(str);
	}

	public ConfigException(String str, Throwable throwable) {
		super(str, throwable);
	}
}
