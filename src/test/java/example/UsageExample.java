/*
 * Runs the URL configuration and the screen recorder once under Robolectric and prints what they
 * produce instead of asserting. It prints the URL set for the default, a and c flavors and for a
 * custom domain, then puts back the saved ChannelSettings values. It then records for three
 * simulated seconds with a ScreenCaptureGrant projection and prints the callbacks, the output
 * folder and the broadcasts sent.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;

import net.fenvatia.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import recorder.ScreenRecorder;
import settings.ChannelSettings;
import stubs.ScreenCaptureGrant;

@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Without this grant getOutputDirectory returns null, as ScreenRecorderTest shows, so
        // recording would have nowhere to write.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        UrlConfig urls = UrlConfig.getInstance();
        // Saved before any change so both shared values can be restored at the end.
        String flavor = ChannelSettings.getInstance().getFlavor();
        String domain = ChannelSettings.getInstance().getDomain();
        printUrls("default", urls);
        urls.setFlavor(UrlConfig.Flavor.a);
        printUrls("flavor a", urls);
        urls.setFlavor(UrlConfig.Flavor.c);
        printUrls("flavor c", urls);
        ChannelSettings.getInstance().setFlavor(flavor);
        ChannelSettings.getInstance().setDomain("mirror.test");
        urls.refreshScheme();
        printUrls("mirror.test", urls);
        ChannelSettings.getInstance().setDomain(domain);
        // Refreshing again after restoring the domain keeps the singleton from pointing at
        // mirror.test.
        urls.refreshScheme();

        ScreenRecorder recorder = ScreenRecorder.getInstance();
        // With these arguments ScreenRecorderTest gets a 1280 wide, 720 high video.
        recorder.configure(true, 721, 1281, 2, 0);
        recorder.setCallback(new ScreenRecorder.RecordCallback() {
            @Override
            public void onStart() {
                System.out.println("onStart");
            }

            @Override
            public void onProgress(long totalDuration) {
                System.out.println("onProgress " + totalDuration);
            }

            @Override
            public void onError(Throwable throwable) {
                // A null throwable marks a normal finish, since the recorder reports completion
                // through onError(null).
                System.out.println(throwable == null ? "onError(null): finished" : "onError " + throwable);
            }
        });
        recorder.setMediaProjection(ScreenCaptureGrant.grant(app));
        recorder.start();
        // Three simulated seconds give one progress call per second: 1000, 2000, 3000.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        recorder.stop();
        System.out.println("output folder: " + recorder.getOutputDirectory());
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + intent.getAction() + " " + intent.getDataString());
        }
    }

    private static void printUrls(String label, UrlConfig urls) {
        System.out.println(label + ": api " + urls.getApiUrl() + " user " + urls.getUserUrl()
                + " game " + urls.getGameUrl() + " main " + urls.getMainUrl()
                + " image " + urls.getImageUrl() + " click " + urls.getClickUrl());
    }
}
