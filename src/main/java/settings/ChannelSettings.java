/*
 * Holds one shared flavor and domain that other code reads and may change at run time; the flavor
 * starts empty and the domain starts as AppConfig.hostDomain.
 */
package settings;

import app.config.AppConfig;

public class ChannelSettings {

    private static ChannelSettings instance = new ChannelSettings();
    private String flavor = "";
    private String domain = AppConfig.hostDomain;

    private ChannelSettings() {

    }

    public static ChannelSettings getInstance() {
        return instance;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
