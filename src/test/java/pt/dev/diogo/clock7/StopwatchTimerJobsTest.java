/*
 * Drives the stopwatch and timer tabs of MainActivity through clicks, wheel drags and moves of the
 * main looper's clock, and checks the times shown within small margins. Between screens, state
 * travels through the stored last tab and the database: openTab stores the tab before it builds a
 * screen, and leaveAndComeBack lets background saving finish before the clock moves on. Timer
 * checks also read AlarmManager's scheduled alarms, matched by request code MyTimer.ID, and the
 * notifications and lock screen that follow when the timer ends. The timer starts out with a
 * stored time of 30 s.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

import pt.dev.diogo.clock7.activities.MainActivity;
import pt.dev.diogo.clock7.activities.TimerLockScreenActivity;
import pt.dev.diogo.clock7.helpers.SharedPreferencesHelper;
import pt.dev.diogo.clock7.objetos.MyTimer;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTimerJobsTest extends AppTestBase {

    private static final int STOPWATCH_TAB = 2;
    private static final int TIMER_TAB = 3;

    /**
     * The stored tab makes a new MainActivity open on it, so each test lands on its tab without
     * swiping.
     */
    private static ActivityController<MainActivity> openTab(int tab) {
        new SharedPreferencesHelper(app()).insereLastTabPref(tab);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs every main-thread task that falls due within millis and moves the test clock by that
     * much, so the stopwatch and timer update as if the time had passed.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "mm:ss.cc" (stopwatch) or "hh:mm:ss" (timer) in milliseconds. */
    private static long millis(String text) {
        // Splits on ':' or '.': "01:02.50" gives (1*60+2)*1000+50*10 = 62500 ms, and "01:00:05"
        // gives ((1*60+0)*60+5)*1000 = 3605000 ms.
        String[] parts = text.split("[:.]");
        if (text.contains(".")) {
            return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 1000 + Long.parseLong(parts[2]) * 10;
        }
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
    }

    /** Each tap and frame moves the test clock a little, so times are compared within a margin. */
    private static void assertShows(long expectedMillis, long margin, String text) {
        assertTrue(text + " is not " + expectedMillis + " ms", Math.abs(millis(text) - expectedMillis) <= margin);
    }

    private static void assertStopwatchShows(long expectedMillis, String text) {
        // A margin of 250 ms absorbs the clock steps that clicks and redraws add.
        assertShows(expectedMillis, 250, text);
    }

    private static void assertLap(ListView laps, int position, String number, long lapMillis, long totalMillis) {
        // With no view to reuse, the adapter builds the row at once, so its texts can be read
        // without laying out the list.
        View row = laps.getAdapter().getView(position, null, laps);
        assertEquals(number, ((TextView) row.findViewById(R.id.marca_numero)).getText().toString());
        assertStopwatchShows(lapMillis, ((TextView) row.findViewById(R.id.marca_tempo_secundario)).getText().toString());
        assertStopwatchShows(totalMillis, ((TextView) row.findViewById(R.id.marca_tempo_principal)).getText().toString());
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Leaves the app and comes back later, to a new screen built from what was saved. */
    private static MainActivity leaveAndComeBack(ActivityController<MainActivity> controller, int tab, long awayMillis) throws Exception {
        controller.pause().stop();
        // Saving happens in background tasks; they must finish before the clock moves, or the new
        // screen could read old state.
        waitForBackgroundWork();
        advance(awayMillis);
        return openTab(tab).get();
    }

    @Test
    public void stopwatchCountsLapsPausesResumesSurvivesLeavingAndResets() throws Exception {
        ActivityController<MainActivity> controller = openTab(STOPWATCH_TAB);
        MainActivity main = controller.get();
        click(main, R.id.btStart);
        advance(6000);
        assertStopwatchShows(6000, text(main, R.id.chronometer));

        click(main, R.id.btMarcar);
        advance(3000);
        click(main, R.id.btMarcar);
        ListView laps = main.findViewById(R.id.list_view_marcas);
        assertTrue(visible(main, R.id.list_view_marcas));
        assertEquals(2, laps.getAdapter().getCount());
        // The newest lap comes first: lap 2 took 3 s and ends at 9 s in total, and lap 1 took the
        // first 6 s.
        assertLap(laps, 0, "2", 3000, 9000);
        assertLap(laps, 1, "1", 6000, 6000);

        click(main, R.id.btStop);
        String paused = text(main, R.id.chronometer);
        advance(3000);
        // While paused, the display keeps the paused value through 3 s.
        assertStopwatchShows(millis(paused), text(main, R.id.chronometer));
        assertTrue(visible(main, R.id.btContinuar) && visible(main, R.id.btReset) && !visible(main, R.id.btStop));

        click(main, R.id.btContinuar);
        advance(3000);
        // 9 s before the pause plus 3 s after continuing gives 12 s, and the lap clock shows the 3
        // s since lap 2 at 9 s.
        assertStopwatchShows(12_000, text(main, R.id.chronometer));
        assertStopwatchShows(3000, text(main, R.id.segundoCronometro));

        // The 3 s away still count, since the stopwatch was running: 15 s in total and 6 s since
        // the last lap, with the laps and the running buttons restored.
        main = leaveAndComeBack(controller, STOPWATCH_TAB, 3000);
        // A short step lets the new screen draw its first update.
        advance(30);
        assertStopwatchShows(15_000, text(main, R.id.chronometer));
        assertStopwatchShows(6000, text(main, R.id.segundoCronometro));
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view_marcas)).getAdapter().getCount());
        assertTrue(visible(main, R.id.btStop) && visible(main, R.id.btMarcar));

        click(main, R.id.btStop);
        click(main, R.id.btReset);
        // Reset zeroes the display, empties and hides the lap list, and brings back Start.
        assertStopwatchShows(0, text(main, R.id.chronometer));
        assertFalse(visible(main, R.id.list_view_marcas));
        assertEquals(0, ((ListView) main.findViewById(R.id.list_view_marcas)).getAdapter().getCount());
        assertTrue(visible(main, R.id.btStart));
    }

    @Test
    public void pausedStopwatchSurvivesLeaving() throws Exception {
        ActivityController<MainActivity> controller = openTab(STOPWATCH_TAB);
        click(controller.get(), R.id.btStart);
        advance(4500);
        click(controller.get(), R.id.btStop);
        String paused = text(controller.get(), R.id.chronometer);

        // Paused, the stopwatch shows the same time after 10 s away.
        MainActivity main = leaveAndComeBack(controller, STOPWATCH_TAB, 10_000);
        assertStopwatchShows(millis(paused), text(main, R.id.chronometer));
        assertTrue(visible(main, R.id.btContinuar));
    }
    /**
     * Finds the scheduled alarm whose PendingIntent has request code MyTimer.ID, or null when none
     * is set.
     */
    private static ScheduledAlarm timerAlarm() {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == MyTimer.ID) {
                return alarm;
            }
        }
        return null;
    }

    private static void assertTimerAlarmIn(long millis) {
        ScheduledAlarm alarm = timerAlarm();
        assertNotNull(alarm);
        // The trigger must fall within 3 s of now plus millis.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (System.currentTimeMillis() + millis)) < 3000);
    }

    /** Drags a wheel by whole items: positive steps show the next items. */
    private static void spin(Activity activity, int wheelId, int steps) {
        WheelView wheel = activity.findViewById(wheelId);
        // Treats the wheel as five items tall, so moving the finger up by steps items shows that
        // many later items.
        float itemHeight = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - steps * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - steps * itemHeight, 0));
    }

    private static DonutProgress donut(Activity activity) {
        return activity.findViewById(R.id.timer_donut_progress);
    }

    @Test
    public void timerWheelsStartPauseResumeCancel() {
        MainActivity main = openTab(TIMER_TAB).get();
        View start = main.findViewById(R.id.btTimerStart);
        assertTrue("the stored 30 s timer can start", start.isEnabled());
        // Thirty steps back bring the stored 30 s down to 0 s, and a zero timer can't start.
        spin(main, R.id.wheelSeconds, -30);
        assertFalse(start.isEnabled());
        spin(main, R.id.wheelHours, 1);
        spin(main, R.id.wheelMinutes, 1);
        // 1 h, 1 min and 5 s make 3665 s, hence the alarm at 3_665_000 ms.
        spin(main, R.id.wheelSeconds, 5);
        assertTrue(start.isEnabled());

        click(main, R.id.btTimerStart);
        assertTrue(visible(main, R.id.timer_donut_progress) && !visible(main, R.id.timer_wheels_container));
        assertTrue(visible(main, R.id.btTimerPause) && visible(main, R.id.btTimerCancel) && !visible(main, R.id.btTimerStart));
        assertTimerAlarmIn(3_665_000);
        advance(20_000);
        // After 20 s, 3645 s are left; the display is allowed to lie between 3645 and 3647 s.
        assertShows(3_646_000, 1000, donut(main).getText());

        click(main, R.id.btTimerPause);
        String paused = donut(main).getText();
        // Pausing cancels the scheduled end.
        assertNull(timerAlarm());
        advance(10_000);
        assertEquals(paused, donut(main).getText());

        click(main, R.id.btTimerResume);
        // Resuming schedules the end again from the paused 3645 s.
        assertTimerAlarmIn(3_645_000);
        advance(3_641_000);
        // After 3641 s, 4 s remain, shown within 1 s of 5 s, and the ring has turned red near the
        // end.
        assertShows(5000, 1000, donut(main).getText());
        assertEquals(Color.RED, donut(main).getFinishedStrokeColor());

        click(main, R.id.btTimerCancel);
        // Cancel removes the alarm and brings back the wheels and Start.
        assertNull(timerAlarm());
        assertTrue(visible(main, R.id.timer_wheels_container) && visible(main, R.id.btTimerStart));
    }

    @Test
    public void runningAndPausedTimersSurviveLeaving() throws Exception {
        ActivityController<MainActivity> controller = openTab(TIMER_TAB);
        click(controller.get(), R.id.btTimerStart);
        advance(10_000);

        MainActivity main = leaveAndComeBack(controller, TIMER_TAB, 5_000);
        advance(5);
        // 10 s before leaving and 5 s away leave 15 s of the 30 s timer, shown within 1 s of 16 s.
        assertShows(16_000, 1000, donut(main).getText());
        // With about 15 s left, the ring is not yet red.
        assertEquals(main.getResources().getColor(R.color.colorAccent), donut(main).getFinishedStrokeColor());
        assertTrue(visible(main, R.id.btTimerPause));

        // A second screen is opened on the timer tab and paused; after 60 s away, the paused text,
        // Resume and the absence of an alarm must all hold.
        controller = openTab(TIMER_TAB);
        click(controller.get(), R.id.btTimerPause);
        String paused = donut(controller.get()).getText();
        main = leaveAndComeBack(controller, TIMER_TAB, 60_000);
        assertEquals(paused, donut(main).getText());
        assertTrue(visible(main, R.id.btTimerResume));
        assertNull(timerAlarm());
    }

    @Test
    public void timerEndRingsAndRestartRunsItAgainOnTheOpenTab() throws Exception {
        ActivityController<MainActivity> controller = openTab(TIMER_TAB);
        click(controller.get(), R.id.btTimerStart);
        advance(31_000);
        ScheduledAlarm end = timerAlarm();
        // With the tab open, the end goes by while the alarm stays set; the ringing itself comes
        // when the alarm fires.
        assertNotNull("the end seen on the open tab is left to AlarmReceiver", end);
        assertTrue(visible(controller.get(), R.id.btTimerStart));
        controller.pause().stop();
        // With the screen off, the ringing timer must open its lock screen activity.
        turnScreenOff();

        // Fires the end as AlarmManager would, through the alarm's PendingIntent.
        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = notificationManager();
        Notification timeUp = shadowOf(notifications).getNotification(MyTimer.ID);
        assertEquals("Time's up", timeUp.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Restart", timeUp.actions[0].title.toString());
        // FLAG_INSISTENT makes the notification sound repeat until it is handled.
        assertTrue("the sound repeats", (timeUp.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals(TimerLockScreenActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Pressing Restart posts an ongoing notification on "timer_onGoing_channel" and sets a new
        // end 30 s away.
        timeUp.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("timer_onGoing_channel", shadowOf(notifications).getNotification(MyTimer.ID).getChannelId());
        assertTimerAlarmIn(30_000);
        advance(31_000);
        assertNotNull("the restarted timer still rings", timerAlarm());

        // The restarted timer rings and is restarted again; the screen then comes back and must
        // show it running with the normal ring color.
        timerAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notifications).getNotification(MyTimer.ID).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.start().resume().get();
        assertTrue(visible(main, R.id.btTimerPause) && visible(main, R.id.timer_donut_progress));
        assertEquals("no longer red", main.getResources().getColor(R.color.colorAccent), donut(main).getFinishedStrokeColor());
    }

    @Test
    public void timerLockScreenRestartsOrDismisses() {
        TimerLockScreenActivity restart = Robolectric.buildActivity(TimerLockScreenActivity.class).setup().get();
        // Restart on the lock screen closes it, marks the timer as counting in the database and
        // sets the end 30 s away.
        click(restart, R.id.timer_lockScreen_restart);
        assertTrue(restart.isFinishing());
        assertEquals(MyTimer.TRUE, dataSource().getMyTimer().getIsCounting());
        assertTimerAlarmIn(30_000);

        NotificationManager notifications = notificationManager();
        // Restart left a notification, and Dismiss must remove it.
        assertNotNull(shadowOf(notifications).getNotification(MyTimer.ID));
        TimerLockScreenActivity dismiss = Robolectric.buildActivity(TimerLockScreenActivity.class).setup().get();
        click(dismiss, R.id.timer_lockScreen_dismiss);
        assertTrue(dismiss.isFinishing());
        assertNull(shadowOf(notifications).getNotification(MyTimer.ID));
    }

    @Test
    public void timerSoundMenuPicksTheSoundOrOpensTheChannelSettings() throws Exception {
        ActivityController<MainActivity> controller = openTab(TIMER_TAB);
        MainActivity main = controller.get();
        // On the first use of the menu, the ringtone picker opens, and the URI it returns is
        // stored as the timer's sound.
        shadowOf(main).clickMenuItem(R.id.timer_sound_menu_item);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri picked = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), dataSource().getMyTimer().getSoundUri());

        click(main, R.id.btTimerStart);
        // Once the timer rings, the "timer_channel" notification channel carries the picked sound.
        timerAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = notificationManager();
        assertEquals(picked, notifications.getNotificationChannel("timer_channel").getSound());

        // Now that the channel exists, the same menu item opens that channel's notification
        // settings instead of the picker.
        shadowOf(main).clickMenuItem(R.id.timer_sound_menu_item);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("timer_channel", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
