package recorder;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.service.RecorderService;
import com.ralrefen.openlauncher.widget.CCItemDb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.AppPreferences;
import app.util.Logger;

/**
 * Records the screen into the app's movies folder: the user's capture consent (given to
 * ScreenRecorderActivity), RecorderService in the foreground, MediaProjection feeding a
 * MediaRecorder, with the microphone when the record option is on.
 */
public class RecordHelper {

    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int RECORDING = 2;

    /** 0 idle, 1 starting, 2 recording. */
    public static int state = IDLE;

    private static int consentCode;
    private static Intent consent;
    private static MediaProjection projection;
    private static MediaRecorder recorder;
    private static VirtualDisplay display;
    private static CCItemDb tile;
    private static File output;

    /** The consent handed to RecorderService. */
    public static final String EXTRA_CODE = "consent_code", EXTRA_DATA = "consent_data";

    /** Keeps the capture consent that ScreenRecorderActivity received, for the next start. */
    public static void setConsent(int resultCode, Intent data) {
        consentCode = resultCode;
        consent = data;
    }

    /** Answers at once whether a recording may start: only while a capture consent is held. */
    public static void requestStart(Context context, int type, RecordCallback callback) {
        callback.onResult(consent != null);
    }

    /**
     * Starts recording (the consent is used up and handed to RecorderService, which calls record
     * once it is in the foreground); the tile, when given, shows it.
     */
    public static void start(Context context, CCItemDb item) {
        if (state != IDLE || consent == null) return;
        state = STARTING;
        tile = item;
        Context app = context.getApplicationContext();
        ContextCompat.startForegroundService(app, new Intent(app, RecorderService.class)
                .putExtra(EXTRA_CODE, consentCode).putExtra(EXTRA_DATA, consent));
        consent = null;
    }

    /** Takes the projection and records; a failure stops everything and says so. */
    public static void record(Context context, int code, Intent data) {
        if (state != STARTING) return;
        Context app = context.getApplicationContext();
        try {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            File folder = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (folder == null) folder = new File(app.getFilesDir(), Environment.DIRECTORY_MOVIES);
            folder.mkdirs();
            output = new File(folder, "screen_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
            recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(app) : new MediaRecorder();
            boolean withSound = AppPreferences.getInstance().isRecordAudio();
            if (withSound) recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withSound) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(6_000_000);
            recorder.prepare();
            MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(code, data);
            if (projection == null) throw new SecurityException("screen capture refused");
            // the platform ends a projection (e.g. from its own UI) through this callback
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stop(app, false);
                }
            }, null);
            display = projection.createVirtualDisplay("screen-recorder", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            Logger.logError("start recording", e);
            stop(app, false);
            Toast.makeText(app, R.string.recorder_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        state = RECORDING;
        if (tile != null) {
            tile.item.active = true;
            tile.update();
        }
    }

    /**
     * Stops the recording and saves the file; the service is stopped too, unless it is the one
     * asking (its notification's stop action).
     */
    public static void stop(Context context, boolean fromService) {
        if (state == IDLE) return;
        try {
            if (recorder != null) recorder.stop();
        } catch (Exception e) {
            Logger.logError("stop recording", e);
        }
        if (recorder != null) recorder.release();
        if (display != null) display.release();
        if (projection != null) projection.stop();
        recorder = null;
        display = null;
        projection = null;
        if (output != null) Logger.log("recording saved: " + output);
        state = IDLE;
        if (tile != null) tile.reset();
        tile = null;
        if (!fromService) {
            Context app = context.getApplicationContext();
            app.stopService(new Intent(app, RecorderService.class));
        }
    }
}
