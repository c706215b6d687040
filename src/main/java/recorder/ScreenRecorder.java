/*
 * Records the screen to an MP4 file by mirroring a MediaProjection onto a VirtualDisplay that
 * draws into a MediaRecorder surface. Callers set the projection, and optionally configure and
 * setCallback, before start. start builds a fresh recorder, attaches the display, starts encoding
 * and begins a main-thread timer that reports progress each second. stop, also reached through
 * recorder error or limit events, releases the recorder and display, reports completion as
 * onError(null) and asks the media scanner to index the file. The singleton keeps its settings
 * between recordings.
 */
package recorder;

import android.Manifest;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import util.PermissionUtils;
import util.StoragePaths;

public class ScreenRecorder {

    private static final int MSG_START = 1;
    private static final int MSG_TICK = 2;
    private static final int MSG_RESET = 3;
    private volatile static ScreenRecorder instance;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private RecordCallback callback;
    private String outputPath = "";

    /**
     * Defaults used until configure passes non-zero values; bitRate is 2 * 1024 * 1024 = 2,097,152
     * bits per second.
     */
    private int videoWidth = 1080;
    private int videoHeight = 1920;
    private int bitRate = 2 * 1024 * 1024;
    private boolean recording = false;
    private boolean forceLandscape;

    /**
     * The level chosen here only ends up in the file name and getQualityLevel; it changes no
     * encoder setting.
     */
    private final int qualityNormal = 1;
    private final int qualityHigh = 2;
    private String fileName = "";
    // elapsed recording time, advanced by 1000 per tick
    private int elapsedMillis = 0;
    private int qualityLevel = qualityNormal;
    /**
     * MSG_START clears pending ticks before scheduling the first one, so a restart never runs two
     * tick chains. Each tick adds 1000 before reporting, giving 1000, 2000, 3000 after three
     * seconds, and reschedules only while recording with a callback; once either fails the chain
     * ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    elapsedMillis = 0;
                    handler.removeMessages(MSG_TICK);
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;
                case MSG_TICK:
                    if (recording && callback != null) {
                        callback.onProgress(elapsedMillis += 1000);
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;
            }
        }
    };

    private ScreenRecorder() {

    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Only unknown errors and a dead media server end the recording; other error codes are
     * ignored.
     */
    private void onRecorderError(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            stop();
        }
    }

    /**
     * Fired when the 60000 ms duration or 104857600-byte (100 MiB) size limit set in
     * configureRecorder is reached.
     */
    private void onRecorderInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stop();
        }
    }

    /**
     * Needs mediaRecorder from configureRecorder, since it mirrors the screen into that recorder's
     * input surface at density 1. On failure the exception is only printed and virtualDisplay
     * keeps its previous value.
     */
    public void createVirtualDisplay() {
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "VirtualScreen",
                    videoWidth, videoHeight,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /**
     * Returns the path with a trailing slash, but only when write permission is granted and the
     * folder exists or can be created; otherwise null.
     */
    public String getOutputDirectory() {
        if (PermissionUtils.hasPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String baseDir = StoragePaths.getStorageRoot() + "/com.example.yxh46/video/";
            File appDir = new File(baseDir);
            if (!appDir.exists()) {
                if (!appDir.mkdirs()) {
                    return null;
                }
            }
            return baseDir;
        }
        return null;

    }

    public void configureRecorder() {
        // Odd sizes are rounded down to even, e.g. 1081 becomes 1080.
        if (videoWidth % 2 == 1) {
            videoWidth = videoWidth - 1;
        }
        if (videoHeight % 2 == 1) {
            videoHeight = videoHeight - 1;
        }
        // XOR swap exchanges the two values without a temporary, turning 1080x1920 into 1920x1080
        // when landscape is forced.
        if (forceLandscape && videoWidth < videoHeight) {
            videoWidth = videoWidth ^ videoHeight;
            videoHeight = videoHeight ^ videoWidth;
            videoWidth = videoWidth ^ videoHeight;
        }
        mediaRecorder = new MediaRecorder();
        // listeners
        mediaRecorder.setOnInfoListener(this::onRecorderInfo);
        mediaRecorder.setOnErrorListener(this::onRecorderError);
        // set up media recorder
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // Produces names like yyyyMMdd-HHmmss_quality2.mp4.
        fileName = dateFormat.format(System.currentTimeMillis()) + "_quality" + qualityLevel + ".mp4";
        outputPath = getOutputDirectory() + fileName;
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(18);
        mediaRecorder.setMaxDuration(60000);
        mediaRecorder.setMaxFileSize(104857600L);
        try {
            // A prepare failure is reported but not rethrown, so start goes on and the exception
            // from mediaRecorder.start is handled by start's catch.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Zero means keep the current value, and accepted values persist across recordings;
     * forceLandscape is always overwritten.
     */
    public void configure(boolean forceLandscape, int videoWidth, int videoHeight, int qualityLevel, int rate) {
        this.forceLandscape = forceLandscape;
        if (qualityLevel != 0) {
            this.qualityLevel = qualityLevel;
        }
        if (videoWidth != 0) {
            this.videoWidth = videoWidth;
        }
        if (videoHeight != 0) {
            this.videoHeight = videoHeight;
        }
        if (rate != 0) {
            this.bitRate = rate;
        }
    }

    public void start() {
        // Does nothing without a projection or while already recording.
        if (mediaProjection == null || recording) {
            return;
        }
        configureRecorder();
        createVirtualDisplay();
        try {
            mediaRecorder.start();
            recording = true;
            if (callback != null) {
                callback.onStart();
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_START);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            mediaRecorder.release();
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        // Cleared first so a stop re-entered from the error or info listeners returns at once.
        recording = false;
        try {
            // stop throws if no data was captured yet, for example when called right after start;
            // the error is then reported, the return skips the completion signal, and finally
            // still releases the recorder and display.
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            return;
        } finally {
            mediaRecorder.release();
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        }
        // Both the completion signal and the media-scan broadcast run only when a callback is set;
        // the scan uses a file URI built from the output directory and fileName.
        if (callback != null) {
            // a null error signals a finished recording
            callback.onError(null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + getOutputDirectory() + fileName);
            mediaScanIntent.setData(contentUri);
            Utils.getApp().sendBroadcast(mediaScanIntent);
        }
    }
    /**
     * onProgress gets elapsed milliseconds in steps of 1000. onError carries the failure, or null
     * when a recording finished normally.
     */
    public interface RecordCallback {

        void onStart();

        void onProgress(long totalDuration);

        void onError(Throwable throwable);
    }
}
