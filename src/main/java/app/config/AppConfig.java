/*
 * Holds fixed build constants: identifiers, version, flavor, host domains and release flags.
 * UrlConfig reads hostDomain both as its starting base domain and as the value that marks the
 * channel's domain as the default one.
 */
package app.config;

final public class AppConfig {

    public static final String buildTag = "b1pf4";
    public static final String flavorName = "shadow";

    public static final String hostDomain = "main-host.example";

    public static final String packageName = "com.example.yxh46";

    public static final String appId = "yxh46";

    public static final String versionName = "6.2.4190";

    /**
     * Matches the last dotted part of versionName; the two are kept in step by hand, since nothing
     * derives one from the other.
     */
    public static final int versionCode = 4190;

    public static final String channelId = "yxh46";

    public static final String brandName = "publisher";

    public static final String secondaryDomain = "second-host.example";

    public static final String extPackageName = "com.example.yxh46.ext";

    public static final String testPackageName = "com.example.foza.test3";

    public static final boolean debugMode = false;

    public static final boolean releaseBuild = true;

    public static final String applicationId = "com.example.yxh46";

    /**
     * Kept as a plain string constant; nothing in these files reads it.
     */
    public static final String signingDigest = "0C7EF1C64A8197E04A8FEC3586069256";
}
