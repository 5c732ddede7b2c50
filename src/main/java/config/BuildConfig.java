package config;

/** Build constants of the phone-key part (only logged). */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;

    private BuildConfig() {
    }
}
