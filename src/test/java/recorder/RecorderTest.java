/*
 * Robolectric tests that drive the screen-recording flow: the start sheet, the consent screen it
 * opens, and the recorder service, checking the static RecordHelper.state after each step.
 * startFromTheSheet clicks Start and feeds the consent screen an answer; runTheService then takes
 * the service intent that answer queued, creates the service and gives it its command, so it must
 * follow startFromTheSheet. Each test starts from reset singletons and ends with a forced stop, so
 * no recording outlives its test.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.activity.ScreenRecorderActivity;
import com.ralrefen.openlauncher.activity.StartRecordActivity;
import com.ralrefen.openlauncher.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before each test so values held by shared singletons in an earlier test do not
        // carry into this one.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void idle() {
        // RecordHelper keeps its state in static fields, which outlive a test instance; stopping
        // here keeps one test's recording from reaching the next.
        RecordHelper.stop(app, true);
    }

    /** The sheet's Start, with no consent held, goes to the consent screen, which gets this answer. */
    private void startFromTheSheet(int answer, Intent data) {
        StartRecordActivity sheet = Robolectric.buildActivity(StartRecordActivity.class).setup().get();
        sheet.findViewById(R.id.action_text).performClick();
        // Reading the next started activity takes it off the shadow's queue, so each intent is
        // checked once.
        Intent consentScreen = shadowOf(sheet).getNextStartedActivity();
        assertEquals(ScreenRecorderActivity.class.getName(), consentScreen.getComponent().getClassName());
        // The sheet finishes once it hands off to the consent screen.
        assertTrue(sheet.isFinishing());

        ScreenRecorderActivity recorder = Robolectric.buildActivity(ScreenRecorderActivity.class, consentScreen).setup().get();
        // Setting up the consent screen makes it ask for a result at once; receiveResult then
        // answers as the user would.
        ShadowActivity.IntentForResult ask = shadowOf(recorder).getNextStartedActivityForResult();
        shadowOf(recorder).receiveResult(ask.intent, answer, data);
        // Work posted to the main looper after the result must run before the screen can be seen
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
    }

    /** A granted consent carries the platform's projection token. */
    private static Intent granted() {
        Bundle token = new Bundle();
        // Any binder under the projection key counts as a token; a test that passes a plain empty
        // Intent leaves it out.
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        return new Intent().putExtras(token);
    }

    /** The service as the platform runs it: created (in the foreground), then given its intent. */
    private ServiceController<RecorderService> runTheService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), service.getComponent().getClassName());
        // Only create() here, not the command, so the checks below see the service right after
        // creation: still STARTING, yet already holding a foreground notification.
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, service).create();
        assertEquals(RecordHelper.STARTING, RecordHelper.state);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // Flags 0 and start id 1; the returned controller lets a test send the service more
        // commands.
        return controller.startCommand(0, 1);
    }

    @Test
    public void consentStartsTheServiceWhichRecordsOnceInTheForegroundAndStopReturnsToIdle() {
        startFromTheSheet(Activity.RESULT_OK, granted());
        assertEquals(RecordHelper.STARTING, RecordHelper.state);
        RecorderService running = runTheService().get();
        // The command moves the state on from STARTING, which the helper itself left after
        // consent.
        assertEquals(RecordHelper.RECORDING, RecordHelper.state);
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals(app.getString(R.string.recorder_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // the sheet, now showing Stop, stops it
        StartRecordActivity sheet = Robolectric.buildActivity(StartRecordActivity.class).setup().get();
        // Lets posted updates run so the sheet shows Stop, matching the running state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.record_stop),
                ((android.widget.TextView) sheet.findViewById(R.id.action_text)).getText().toString());
        sheet.findViewById(R.id.action_text).performClick();
        assertEquals(RecordHelper.IDLE, RecordHelper.state);
        // Stopping from the sheet goes through a stopService call on the app.
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theNotificationsStopActionEndsTheRecording() {
        startFromTheSheet(Activity.RESULT_OK, granted());
        ServiceController<RecorderService> controller = runTheService();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification's first action carries a pending intent; its saved intent is sent back
        // to the same service as a new command.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(stop).startCommand(0, 1);
        assertEquals(RecordHelper.IDLE, RecordHelper.state);
        // Unlike the sheet's stop, the notification path ends with the service stopping itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void refusingConsentRecordsNothing() {
        startFromTheSheet(Activity.RESULT_CANCELED, null);
        assertEquals(RecordHelper.IDLE, RecordHelper.state);
        // Null means no service intent was queued, so nothing was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRefusedProjectionLeavesTheRecordingStoppedAndSaysSo() {
        // RESULT_OK without the projection token: the service still starts, but then fails and
        // stops.
        startFromTheSheet(Activity.RESULT_OK, new Intent());
        runTheService();
        assertEquals(RecordHelper.IDLE, RecordHelper.state);
        assertEquals(app.getString(R.string.recorder_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theMicrophoneOptionTogglesOnlyWhileIdle() {
        StartRecordActivity sheet = Robolectric.buildActivity(StartRecordActivity.class).setup().get();
        assertFalse(AppPreferences.getInstance().isRecordAudio());
        sheet.findViewById(R.id.toggle_drawable).performClick();
        assertTrue(AppPreferences.getInstance().isRecordAudio());
        assertEquals(app.getString(R.string.record_sound_on),
                ((android.widget.TextView) sheet.findViewById(R.id.toggle_text)).getText().toString());

        // Consent and start with an empty Intent and null take the helper out of idle; the forced
        // stop after the test clears it.
        RecordHelper.setConsent(Activity.RESULT_OK, new Intent());
        RecordHelper.start(app, null);
        sheet.findViewById(R.id.toggle_drawable).performClick();
        // Still on: the click is ignored while not idle.
        assertTrue(AppPreferences.getInstance().isRecordAudio());
    }
}
