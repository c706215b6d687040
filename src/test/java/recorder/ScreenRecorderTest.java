/*
 * Drives the ScreenRecorder singleton under Robolectric with a ScreenCaptureGrant projection and
 * checks its callbacks, its MediaRecorder settings, the media-scanner broadcast at the end and its
 * guards. The shared instance keeps state between tests, so setUp installs a new callback that
 * appends to events and tearDown stops it and clears the projection. startRecording grants
 * storage, sets the projection, configures and starts, then reads the private mediaRecorder field
 * to inspect it through its shadow.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ScreenCaptureGrant;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    /**
     * One string per callback: start, progress with the total in milliseconds, error with the
     * throwable, or finished for onError(null).
     */
    private final List<String> events = new ArrayList<>();
    private final ScreenRecorder recorder = ScreenRecorder.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        recorder.setCallback(new ScreenRecorder.RecordCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long totalDuration) {
                events.add("progress " + totalDuration);
            }

            @Override
            public void onError(Throwable throwable) {
                events.add(throwable == null ? "finished" : "error " + throwable);
            }
        });
    }

    @After
    public void tearDown() {
        // Stop on an idle recorder does nothing (see the guards test); clearing the projection
        // makes a later start without a grant do nothing too.
        recorder.stop();
        recorder.setMediaProjection(null);
    }

    private ShadowMediaRecorder startRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.setMediaProjection(ScreenCaptureGrant.grant(app));
        recorder.configure(true, 721, 1281, 2, 0);
        recorder.start();
        // The field is read by its name, so renaming mediaRecorder in ScreenRecorder breaks every
        // test that uses this helper.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
    }

    private void assertFinishedWithScan(ShadowMediaRecorder shadow) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals("file://" + shadow.getOutputPath(), broadcasts.get(0).getDataString());
        assertEquals("finished", events.get(events.size() - 1));
    }

    @Test
    public void recordsWithProgressAndScansTheFile() {
        ShadowMediaRecorder shadow = startRecording();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("start", "progress 1000", "progress 2000", "progress 3000"), events);
        // Configured as 721 by 1281, the video comes out 1280 wide and 720 high: the sides are
        // swapped and each loses one pixel.
        assertEquals(1280, shadow.getVideoWidth());
        assertEquals(720, shadow.getVideoHeight());

        recorder.stop();
        assertFinishedWithScan(shadow);
        String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.yxh46/video/";
        // The file goes under <external storage>/com.example.yxh46/video/ and its name ends with
        // _quality2.mp4.
        assertTrue(shadow.getOutputPath().startsWith(videoDir));
        assertTrue(shadow.getOutputPath().endsWith("_quality2.mp4"));
        // Stop must release the MediaRecorder, not just stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void failedRecorderStopStillReleasesTheDisplay() {
        startRecording();
        DisplayManager displayManager = app.getSystemService(DisplayManager.class);
        // Recording adds a virtual display next to the default one, so two are listed.
        assertEquals(2, displayManager.getDisplays().length);
        // A MediaRecorder whose stop throws checks that the failure reaches onError and that the
        // virtual display is still released, bringing the count back to one.
        ReflectionHelpers.setField(recorder, "mediaRecorder", new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("no data");
            }
        });
        recorder.stop();
        assertEquals("error java.lang.RuntimeException: no data", events.get(events.size() - 1));
        assertEquals(1, displayManager.getDisplays().length);
    }

    @Test
    public void maxDurationInfoStopsRecording() {
        ShadowMediaRecorder shadow = startRecording();
        // Firing the max-duration info by hand ends recording like stop: one scan broadcast and a
        // finished event.
        shadow.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFinishedWithScan(shadow);
    }

    @Test
    public void outputDirectoryNeedsStoragePermission() {
        // The directory is null without the storage permission; once it is granted, the returned
        // path exists as a directory.
        assertNull(recorder.getOutputDirectory());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String dir = recorder.getOutputDirectory();
        assertNotNull(dir);
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void guardsIgnoreStartWithoutProjectionOrWhileRecordingAndIdleStop() {
        // With no projection, start does nothing, and stop on the idle recorder sends no callbacks
        // and no broadcasts.
        recorder.start();
        recorder.stop();
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        startRecording();
        // A second start while recording is ignored, so start is reported only once.
        recorder.start();
        assertEquals(List.of("start"), events);
    }
}
