/*
 * Checks that the UrlConfig singleton builds its six base URLs from the flavor and from the
 * ChannelSettings domain. Both are shared singletons, so every test changes global state, and
 * setBack restores the default domain, refreshes and clears the flavor after each test so the next
 * one starts from the defaults.
 */
package net.fenvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import org.junit.After;
import org.junit.Test;
import settings.ChannelSettings;

public class UrlConfigTest {

    private final UrlConfig config = UrlConfig.getInstance();

    @After
    public void setBack() {
        // The domain must be reset before refreshScheme, because the refresh reads whatever domain
        // is current.
        ChannelSettings.getInstance().setDomain(AppConfig.hostDomain);
        config.refreshScheme();
        config.setFlavor(null);
    }

    @Test
    public void defaultChannelUrls() {
        // By default api and main share the yxh46 host, user and image have their own subdomains,
        // and game and click use games-host and clicks-host instead of main-host.
        assertEquals("https://yxh46.main-host.example/", config.getApiUrl());
        assertEquals("https://u.main-host.example/", config.getUserUrl());
        assertEquals("https://game.games-host.example/", config.getGameUrl());
        assertEquals("https://yxh46.main-host.example/", config.getMainUrl());
        assertEquals("https://image.main-host.example/", config.getImageUrl());
        assertEquals("https://click.clicks-host.example/", config.getClickUrl());
    }

    @Test
    public void flavorRebuildsUrls() {
        config.setFlavor(UrlConfig.Flavor.a);
        assertEquals("https://aaapi.main-host.example/", config.getApiUrl());
        assertEquals("https://aau.main-host.example/", config.getUserUrl());
        assertEquals("https://aagame.games-host.example/", config.getGameUrl());
        assertEquals("https://aaclick.clicks-host.example/", config.getClickUrl());
        assertTrue(config.isAaChannel());
        assertFalse(config.isCcChannel());

        // Switching flavor replaces the aa prefix with cc instead of stacking on it, and the two
        // channel checks flip.
        config.setFlavor(UrlConfig.Flavor.c);
        assertEquals("https://ccapi.main-host.example/", config.getApiUrl());
        assertEquals("https://ccu.main-host.example/", config.getUserUrl());
        assertEquals("https://ccgame.games-host.example/", config.getGameUrl());
        assertEquals("https://ccclick.clicks-host.example/", config.getClickUrl());
        assertFalse(config.isAaChannel());
        assertTrue(config.isCcChannel());

        // A null flavor is accepted and brings back the unprefixed defaults, with neither channel
        // check true.
        config.setFlavor(null);
        assertEquals("https://yxh46.main-host.example/", config.getApiUrl());
        assertEquals("https://click.clicks-host.example/", config.getClickUrl());
        assertFalse(config.isAaChannel());
        assertFalse(config.isCcChannel());
    }

    @Test
    public void customDomainMovesUrlsToItAndBack() {
        ChannelSettings.getInstance().setDomain("mirror.test");
        // The second pass proves refreshScheme can repeat without changing the result, for example
        // without applying the domain twice.
        for (int i = 0; i < 2; i++) {
            config.refreshScheme();
            assertEquals("https://yxh46.mirror.test/", config.getApiUrl());
            assertEquals("https://u.mirror.test/", config.getUserUrl());
            assertEquals("https://yxh46.mirror.test/", config.getMainUrl());
            assertEquals("https://image.mirror.test/", config.getImageUrl());
            assertFalse(config.isDefaultDomain());
        }

        // Setting the domain back changes nothing until the refresh, after which isDefaultDomain
        // is true again.
        ChannelSettings.getInstance().setDomain(AppConfig.hostDomain);
        config.refreshScheme();
        assertEquals("https://yxh46.main-host.example/", config.getApiUrl());
        assertEquals("https://image.main-host.example/", config.getImageUrl());
        assertTrue(config.isDefaultDomain());
    }
}
