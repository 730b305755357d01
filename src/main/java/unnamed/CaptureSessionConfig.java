package unnamed;

/**
 * The settings of a camera capture session; unwrap() gives the framework object they stand for
 * (a SessionConfiguration from API 28).
 */
public class CaptureSessionConfig {
    private final Object sessionConfiguration;

    public CaptureSessionConfig(Object sessionConfiguration) {
        this.sessionConfiguration = sessionConfiguration;
    }

    public Object unwrap() {
        return sessionConfiguration;
    }
}
