package unnamed;

/** What LogUtils writes: the log level output is on, debug output off unless {@code app.log.debug} is set. */
public class LogConfig {
    private static final LogConfig INSTANCE = new LogConfig();

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLogEnabled() {
        // Always on, whatever the build.
        return true;
    }

    public boolean isDebugEnabled() {
        // A system property, not a build flag; only the value "true", in any case, turns it on.
        return Boolean.getBoolean("app.log.debug");
    }

    public String getTag() {
        return "easyRecord";
    }
}
