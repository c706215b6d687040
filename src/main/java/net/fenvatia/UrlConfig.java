/*
 * Builds the app's service base URLs from a scheme, a base domain and host prefixes chosen by the
 * channel flavor, and caches them in one instance created when the class loads. rebuildUrls reads
 * the flavor from ChannelSettings and rewrites all six URL fields. setFlavor and refreshScheme
 * update the flavor or the domain and then call it, so the getters reflect settings changes only
 * when they pass through those two methods. Flavor constant names are what gets stored in
 * ChannelSettings.
 */
package net.fenvatia;

import app.config.AppConfig;
import settings.ChannelSettings;

public class UrlConfig {

    private static UrlConfig instance = new UrlConfig();
    private String apiUrl;
    private String mainUrl;
    private String imageUrl;
    private String clickUrl;
    private String userUrl;
    private String gameUrl;
    private String gameDomain = "games-host.example";
    private String clickDomain = "clicks-host.example";
    private String scheme = "https";
    private String baseDomain = AppConfig.hostDomain;

    /**
     * Field initializers run before this body, so rebuildUrls already sees the https scheme and
     * AppConfig.hostDomain; ChannelSettings is therefore read at class-load time.
     */
    private UrlConfig() {
        rebuildUrls();
    }

    public static UrlConfig getInstance() {
        return instance;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isAaChannel() {
        String channel = ChannelSettings.getInstance().getFlavor();
        return Flavor.a.name().equalsIgnoreCase(channel);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getGameUrl() {
        // gameUrl is set by every rebuild, so the empty-string fallback only guards the getter.
        return gameUrl != null ? gameUrl : "";
    }
    public boolean isDefaultDomain() {
        // Case-insensitive, so a stored domain differing from hostDomain only in letter case still
        // counts as default.
        return ChannelSettings.getInstance().getDomain().equalsIgnoreCase(AppConfig.hostDomain);
    }

    private void rebuildUrls() {
        String apiCode = "yxh46";
        String userCode = "u";
        String gameCode = "game";
        String clickCode = "click";
        String channel = ChannelSettings.getInstance().getFlavor();
        if (Flavor.a.name().equalsIgnoreCase(channel)) {
            apiCode = "aaapi";
            userCode = "aau";
            gameCode = "aagame";
            clickCode = "aaclick";
        } else if (Flavor.c.name().equalsIgnoreCase(channel)) {
            apiCode = "ccapi";
            userCode = "ccu";
            gameCode = "ccgame";
            clickCode = "ccclick";
        }
        this.apiUrl = scheme + "://" + apiCode + "." + baseDomain + "/";
        this.userUrl = scheme + "://" + userCode + "." + baseDomain + "/";
        // Uses the fixed gameDomain, so refreshScheme never moves the game URL.
        this.gameUrl = scheme + "://" + gameCode + "." + gameDomain + "/";
        this.mainUrl = scheme + "://" + "yxh46" + "." + baseDomain + "/";
        this.imageUrl = scheme + "://" + "image" + "." + baseDomain + "/";
        // Ignores both scheme and baseDomain; only the flavor changes it.
        this.clickUrl = "https://" + clickCode + "." + clickDomain + "/";
    }

    public void setFlavor(Flavor flavor) {
        // A null flavor stores the empty string, which matches neither constant and so selects the
        // default prefixes.
        ChannelSettings.getInstance().setFlavor(flavor == null ? "" : flavor.name());
        rebuildUrls();
    }

    /**
     * Both branches set https; only the base domain differs, taken from ChannelSettings when it is
     * not the default.
     */
    public void refreshScheme() {
        if (this.isDefaultDomain()) {
            this.scheme = "https";
            this.baseDomain = AppConfig.hostDomain;
        } else {
            this.scheme = "https";
            this.baseDomain = ChannelSettings.getInstance().getDomain();
        }
        rebuildUrls();
    }

    public boolean isCcChannel() {
        String channel = ChannelSettings.getInstance().getFlavor();
        return Flavor.c.name().equalsIgnoreCase(channel);
    }

    // constant names are stored in and compared with the channel settings
    public enum Flavor {

        a,
        c
    }
}
