package lee.bird.edition.leg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
