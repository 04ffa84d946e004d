package oiz.labs.quiz.signalisation;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "oiz.labs.quiz.signalisation";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.1";
    public static final int VERSION_CODE = 17;
}
