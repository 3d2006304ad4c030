/*
 * Robolectric tests that drive the alarm feature end to end: the alarm tab list, creating and
 * editing alarms in AddAlarmActivity, the row switch, deleting in action mode, ringing through
 * AlarmManager, notification and lock-screen actions, and rescheduling at boot. Scheduled alarms
 * are located by the request code of their PendingIntent, which the tests match against the
 * alarm's id, snooze id or auto-snooze id. Ringing is simulated by sending the scheduled
 * PendingIntent and idling the main looper so its broadcast is handled.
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
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pt.dev.diogo.clock7.activities.AddAlarmActivity;
import pt.dev.diogo.clock7.activities.AlarmLockScreenActivity;
import pt.dev.diogo.clock7.activities.MainActivity;
import pt.dev.diogo.clock7.fragments.AlarmFragment;
import pt.dev.diogo.clock7.helpers.SharedPreferencesHelper;
import pt.dev.diogo.clock7.objetos.Alarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends AppTestBase {

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has this request code, or null when
     * nothing with that code is scheduled.
     */
    private static ScheduledAlarm scheduledWithRequestCode(int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** A stored one-shot alarm, tomorrow at the given time. */
    private static Alarm storedAlarm(String horas, String minutos, String nome, Integer... days) {
        // The alarm is stored but not scheduled; tests call ativaAlarme or cancelaAlarme
        // themselves. Passing no days gives a one-shot alarm.
        Alarm alarm = new Alarm(app());
        alarm.setHorasEminutos(horas + ":" + minutos);
        alarm.setNomeAlarme(nome);
        alarm.setDaysOfWeek(new ArrayList<>(Arrays.asList(days)));
        dataSource().guardaAlarme(alarm);
        return alarm;
    }

    /** AlarmManager delivers the alarm's scheduled broadcast. */
    private static void ring(Alarm alarm) throws Exception {
        // Fails with a NullPointerException if nothing is scheduled for the alarm's id; idling
        // runs the broadcast that the send queued.
        scheduledWithRequestCode(alarm.getId()).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity openAlarmTab() {
        // The goToAlarmFragment action makes MainActivity open on the alarm tab instead of the
        // last saved one.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).setAction("goToAlarmFragment")).setup().get();
    }

    private static ListView alarmList(Activity main) {
        return main.findViewById(R.id.list_view_alarm);
    }

    private static View row(ListView list, int position) {
        // A null convertView forces a new row, so each call reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static AddAlarmActivity openStartedAddAlarm(Activity main) {
        // Checks that the last click started AddAlarmActivity for a result, then builds it from
        // that exact Intent so any alarm extras come with it.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(AddAlarmActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AddAlarmActivity.class, started).setup().get();
    }

    @Test
    public void alarmTabListsStoredAlarmsOrTheEmptyView() {
        use24HourClock(false);
        MainActivity empty = openAlarmTab();
        // With no stored alarms, the list's empty view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.list_alarm_empty_view).getVisibility());
        empty.finish();

        // One active one-shot alarm and one cancelled alarm repeating on Monday and Friday.
        Alarm active = storedAlarm("19", "05", "Gym");
        active.ativaAlarme(app());
        storedAlarm("07", "30", "", Calendar.MONDAY, Calendar.FRIDAY).cancelaAlarme(app());

        ListView list = alarmList(openAlarmTab());
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // With the 12-hour clock off, 19:05 shows as 07:05 PM.
        assertEquals("07:05 PM", ((TextView) first.findViewById(R.id.alarm_item_horas)).getText().toString());
        assertEquals("Gym", ((TextView) first.findViewById(R.id.alarm_item_nome)).getText().toString());
        assertTrue(((SwitchCompat) first.findViewById(R.id.alarm_item_switch)).isChecked());
        // The one-shot row shows the alarm's date as the ending of the date text.
        assertTrue(((TextView) first.findViewById(R.id.alarm_item_data)).getText().toString().endsWith(active.getDataString()));

        View repeating = row(list, 1);
        assertEquals(View.VISIBLE, repeating.findViewById(R.id.alarm_item_weekdays).getVisibility());
        // A repeating row shows the weekday indicator, and a cancelled alarm leaves its switch
        // off.
        assertFalse(((SwitchCompat) repeating.findViewById(R.id.alarm_item_switch)).isChecked());

        use24HourClock(true);
        // The list is reopened after the format change, since rows take is24h when the adapter is
        // created.
        list = alarmList(openAlarmTab());
        assertEquals("19:05", ((TextView) row(list, 0).findViewById(R.id.alarm_item_horas)).getText().toString());
    }

    @Test
    public void addAlarmStoresSchedulesAndListsIt() {
        use24HourClock(true);
        MainActivity main = openAlarmTab();
        main.findViewById(R.id.btAddAlarm).performClick();
        // The request is kept so its result can be delivered back to MainActivity at the end.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddAlarmActivity add = openStartedAddAlarm(main);

        ((WheelView) add.findViewById(R.id.wheelHoursAlarm)).setCurrentItem(7);
        ((WheelView) add.findViewById(R.id.wheelMinutesAlarm)).setCurrentItem(45);
        ListView options = add.findViewById(R.id.list_view_alarm_options);

        // Row 1 opens the name dialog; the looper is idled after the positive button so the new
        // name is applied.
        shadowOf(options).performItemClick(1);
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.compatEditText)).setText("Work");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 opens the snooze interval choices; item 4 is the one that the test later checks as
        // 15 minutes.
        shadowOf(options).performItemClick(2);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);

        // Clicking the vibration switch turns vibration off, which shows that it starts on.
        View vibrationRow = options.getAdapter().getView(4, null, options);
        vibrationRow.findViewById(R.id.alarm_option_switch).performClick();

        add.findViewById(R.id.add_alarm_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));

        List<Alarm> stored = dataSource().getAllAlarmes();
        assertEquals(1, stored.size());
        Alarm alarm = stored.get(0);
        assertEquals("07:45", alarm.getHorasParaMostrar(true));
        assertEquals("Work", alarm.getNomeAlarme());
        assertEquals(15, alarm.getSnoozeInterval());
        assertEquals(Alarm.FALSE, alarm.getTemVibracao());
        ScheduledAlarm scheduled = scheduledWithRequestCode(alarm.getId());
        assertNotNull(scheduled);
        // The trigger time scheduled in AlarmManager equals the alarm's own calendar time.
        assertEquals(alarm.getCalendarForAlarm().getTimeInMillis(), scheduled.getTriggerAtMs());

        // Delivering RESULT_OK to MainActivity makes the alarm tab reload and show the new alarm.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, alarmList(main).getAdapter().getCount());
    }

    @Test
    public void typedTimeAndRepeatDaysReachTheSavedAlarm() {
        use24HourClock(false);
        MainActivity main = openAlarmTab();
        main.findViewById(R.id.btAddAlarm).performClick();
        AddAlarmActivity add = openStartedAddAlarm(main);

        // The floating button switches between the wheels and typed fields; switching back with an
        // empty minutes field leaves the wheels unchanged.
        add.findViewById(R.id.edit_floating_bt).performClick();
        ((EditText) add.findViewById(R.id.editTextHoras)).setText("9");
        ((EditText) add.findViewById(R.id.editTextMinutos)).setText("");
        add.findViewById(R.id.edit_floating_bt).performClick();
        assertEquals("wheels keep their time when a field is empty", 5, ((WheelView) add.findViewById(R.id.wheelHoursAlarm)).getCurrentItem());

        // Typed 9:15 plus AM/PM wheel item 1 is saved as 21:15, so item 1 is PM.
        add.findViewById(R.id.edit_floating_bt).performClick();
        ((EditText) add.findViewById(R.id.editTextHoras)).setText("9");
        ((EditText) add.findViewById(R.id.editTextMinutos)).setText("15");
        ((WheelView) add.findViewById(R.id.wheelAmPm)).setCurrentItem(1);

        ListView options = add.findViewById(R.id.list_view_alarm_options);
        // Children 0 and 6 of the weekday strip are Monday and Sunday.
        ViewGroup days = (ViewGroup) options.getAdapter().getView(0, null, options);
        days.getChildAt(0).performClick();
        days.getChildAt(6).performClick();

        // Row 3 starts the ringtone picker; its result carries the picked URI, which the saved
        // alarm then holds.
        shadowOf(options).performItemClick(3);
        Intent picker = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // Turning the sound switch off is saved as getTemSom FALSE, while the picked URI is kept.
        options.getAdapter().getView(3, null, options).findViewById(R.id.alarm_option_switch).performClick();
        assertEquals("Monday, Sunday", ((TextView) add.findViewById(R.id.dataTextView)).getText().toString());

        add.findViewById(R.id.add_alarm_save).performClick();
        assertTrue(add.isFinishing());

        Alarm alarm = dataSource().getAllAlarmes().get(0);
        assertEquals("21:15", alarm.getHorasParaMostrar(true));
        // The stored days come out as Sunday then Monday, not in the order they were clicked.
        assertEquals(Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY), alarm.getDaysOfWeek());
        assertEquals(picked.toString(), alarm.getSoundUri());
        assertEquals(Alarm.FALSE, alarm.getTemSom());
        assertNotNull(scheduledWithRequestCode(alarm.getId()));
    }

    @Test
    public void pastOneShotAlarmIsRefusedAndCancelStoresNothing() {
        use24HourClock(true);
        MainActivity main = openAlarmTab();
        main.findViewById(R.id.btAddAlarm).performClick();
        AddAlarmActivity add = openStartedAddAlarm(main);
        // Today's date at 00:00 is already past, so saving must fail with the toast and leave the
        // activity open.
        Calendar today = Calendar.getInstance();
        add.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((WheelView) add.findViewById(R.id.wheelHoursAlarm)).setCurrentItem(0);
        ((WheelView) add.findViewById(R.id.wheelMinutesAlarm)).setCurrentItem(0);

        add.findViewById(R.id.add_alarm_save).performClick();
        assertEquals(add.getString(R.string.alarm_impossible_to_set_in_past), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(dataSource().getAllAlarmes().isEmpty());

        // Cancel finishes with RESULT_CANCELED and still stores nothing.
        add.findViewById(R.id.add_alarm_cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertTrue(dataSource().getAllAlarmes().isEmpty());
    }

    @Test
    public void tappingARowEditsThatAlarm() {
        use24HourClock(true);
        Alarm alarm = storedAlarm("06", "00", "Old");
        MainActivity main = openAlarmTab();
        shadowOf(alarmList(main)).performItemClick(0);
        AddAlarmActivity edit = openStartedAddAlarm(main);

        // The edit screen opens with the stored hour on the hour wheel.
        assertEquals(6, ((WheelView) edit.findViewById(R.id.wheelHoursAlarm)).getCurrentItem());
        ((WheelView) edit.findViewById(R.id.wheelMinutesAlarm)).setCurrentItem(20);
        // Typing hour 24 and switching back does not change the wheels, so the saved time is 06:20
        // from the minute wheel.
        edit.findViewById(R.id.edit_floating_bt).performClick();
        ((EditText) edit.findViewById(R.id.editTextHoras)).setText("24");
        edit.findViewById(R.id.edit_floating_bt).performClick();
        edit.findViewById(R.id.add_alarm_save).performClick();

        List<Alarm> stored = dataSource().getAllAlarmes();
        assertEquals(1, stored.size());
        // Editing rewrites the same alarm id instead of adding a second alarm.
        assertEquals(alarm.getId(), stored.get(0).getId());
        assertEquals("06:20", stored.get(0).getHorasParaMostrar(true));
        assertEquals("Old", stored.get(0).getNomeAlarme());
    }

    @Test
    public void rowSwitchTurnsTheAlarmOffAndOn() {
        Alarm alarm = storedAlarm("06", "00", "");
        alarm.ativaAlarme(app());
        ListView list = alarmList(openAlarmTab());
        View row = row(list, 0);

        // Switching off removes the scheduled alarm and stores the alarm as cancelled.
        row.findViewById(R.id.alarm_item_switch).performClick();
        assertNull(scheduledWithRequestCode(alarm.getId()));
        assertEquals(Alarm.TRUE, dataSource().getAllAlarmes().get(0).getCancelado());

        // A fresh row shows the switch off; clicking again reschedules the alarm and clears the
        // cancelled flag.
        row = row(list, 0);
        assertFalse(((SwitchCompat) row.findViewById(R.id.alarm_item_switch)).isChecked());
        row.findViewById(R.id.alarm_item_switch).performClick();
        assertNotNull(scheduledWithRequestCode(alarm.getId()));
        assertEquals(Alarm.FALSE, dataSource().getAllAlarmes().get(0).getCancelado());
    }

    @Test
    public void deletingAllAlarmsCancelsThemAndResetsTheIds() throws Exception {
        Alarm first = storedAlarm("06", "00", "");
        first.ativaAlarme(app());
        Alarm second = storedAlarm("08", "00", "", Calendar.TUESDAY);
        second.ativaAlarme(app());
        // Ringing the first alarm leaves a notification and an auto-snooze, which the delete must
        // also clear.
        ring(first);
        MainActivity main = openAlarmTab();
        ListView list = alarmList(main);
        AlarmFragment fragment = (AlarmFragment) main.getSupportFragmentManager().getFragments().get(0);

        // A long click starts the fragment's action mode, and the following item click adds the
        // second row to the selection.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNotNull(fragment.mActionMode);
        shadowOf(list).performItemClick(1);
        fragment.onActionItemClicked(fragment.mActionMode, new RoboMenuItem(R.id.action_mode_delete));
        // The delete finishes in the background, so the assertions wait for it.
        waitForBackgroundWork();

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(dataSource().getAllAlarmes().isEmpty());
        assertNull(scheduledWithRequestCode(first.getId()));
        assertNull(scheduledWithRequestCode(second.getId()));
        assertNull("a ringing alarm stops", shadowOf(notificationManager()).getNotification(first.getId()));
        assertNull("and is not snoozed", scheduledWithRequestCode(first.getIdAutoSnooze()));
        // After all alarms are gone, the stored alarm id counter is back at 500.
        assertEquals(500, new SharedPreferencesHelper(app()).getAlarmId());
    }

    @Test
    public void scheduledAlarmRingsWithItsActionsAndLockScreen() throws Exception {
        Alarm alarm = storedAlarm("06", "00", "Wake");
        alarm.ativaAlarme(app());
        // With the screen off, ringing also starts the lock-screen activity.
        turnScreenOff();

        ring(alarm);

        Notification notification = shadowOf(notificationManager()).getNotification(alarm.getId());
        assertNotNull(notification);
        assertEquals("Wake", notification.extras.getString(Notification.EXTRA_TITLE));
        // FLAG_INSISTENT makes the notification sound repeat until the user acts.
        assertTrue("the sound repeats", (notification.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals("Dismiss", notification.actions[0].title.toString());
        assertEquals("Snooze", notification.actions[1].title.toString());
        Intent lockScreen = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmLockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());
        // Ringing schedules an auto-snooze under its own request code, more than a minute ahead.
        ScheduledAlarm autoSnooze = scheduledWithRequestCode(alarm.getIdAutoSnooze());
        assertNotNull(autoSnooze);
        assertTrue(autoSnooze.getTriggerAtMs() > System.currentTimeMillis() + 60_000);
    }

    @Test
    public void repeatingAlarmRingsOnlyOnItsWeekdays() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // today % 7 + 1 is tomorrow's Calendar day; for Saturday (7) it gives Sunday (1), so the
        // alarm's broadcast today posts no notification.
        Alarm notToday = storedAlarm("06", "00", "", today % 7 + 1);
        notToday.ativaAlarme(app());
        ring(notToday);
        assertNull(shadowOf(notificationManager()).getNotification(notToday.getId()));

        Alarm everyToday = storedAlarm("06", "00", "", today);
        everyToday.ativaAlarme(app());
        ring(everyToday);
        assertNotNull(shadowOf(notificationManager()).getNotification(everyToday.getId()));
    }

    @Test
    public void snoozeFromTheNotificationSchedulesItAndRefreshesTheList() throws Exception {
        Alarm alarm = storedAlarm("06", "00", "");
        alarm.setSnoozeInterval(10);
        alarm.ativaAlarme(app());
        MainActivity main = openAlarmTab();
        ring(alarm);
        ListView list = alarmList(main);
        // The adapter reference is kept so the test can tell whether the open list was rebuilt.
        Object adapterBefore = list.getAdapter();

        Notification ringing = shadowOf(notificationManager()).getNotification(alarm.getId());
        // Action 1 is Snooze; afterwards the notification is no longer ongoing, the auto-snooze is
        // gone and a snooze is due in 10 minutes, with 5 seconds of slack.
        ringing.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification alert = shadowOf(notificationManager()).getNotification(alarm.getId());
        assertEquals(0, alert.flags & Notification.FLAG_ONGOING_EVENT);
        assertNull(scheduledWithRequestCode(alarm.getIdAutoSnooze()));
        ScheduledAlarm snooze = scheduledWithRequestCode(alarm.getIdSnooze());
        long inTenMinutes = System.currentTimeMillis() + 10 * 60_000;
        assertTrue(Math.abs(snooze.getTriggerAtMs() - inTenMinutes) < 5_000);
        assertTrue("the open list was reloaded", list.getAdapter() != adapterBefore);

        // Action 0 of the snooze notification dismisses, which removes the notification and the
        // pending snooze.
        alert.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificationManager()).getNotification(alarm.getId()));
        assertNull(scheduledWithRequestCode(alarm.getIdSnooze()));
    }

    @Test
    public void lockScreenButtonsDismissOrSnoozeAndClose() throws Exception {
        Alarm alarm = storedAlarm("06", "00", "Lock");
        alarm.ativaAlarme(app());
        turnScreenOff();
        ring(alarm);
        // The same lock-screen Intent is used to build two screens, one for each button.
        Intent lockIntent = shadowOf(app()).getNextStartedActivity();

        AlarmLockScreenActivity snoozeScreen = Robolectric.buildActivity(AlarmLockScreenActivity.class, lockIntent).setup().get();
        assertEquals("Lock", ((TextView) snoozeScreen.findViewById(R.id.alarm_lockScreen_name)).getText().toString());
        snoozeScreen.findViewById(R.id.alarm_lockScreen_snooze).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snoozeScreen.isFinishing());
        assertNotNull(scheduledWithRequestCode(alarm.getIdSnooze()));

        AlarmLockScreenActivity dismissScreen = Robolectric.buildActivity(AlarmLockScreenActivity.class, lockIntent).setup().get();
        dismissScreen.findViewById(R.id.alarm_lockScreen_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissScreen.isFinishing());
        // Dismissing after a snooze clears both the snooze and the notification.
        assertNull(scheduledWithRequestCode(alarm.getIdSnooze()));
        assertNull(shadowOf(notificationManager()).getNotification(alarm.getId()));
    }

    @Test
    public void bootSchedulesOnlyActiveFutureOrRepeatingAlarms() {
        Alarm future = storedAlarm("06", "00", "");
        Alarm repeating = storedAlarm("07", "00", "", Calendar.WEDNESDAY);
        Alarm cancelled = storedAlarm("08", "00", "");
        cancelled.cancelaAlarme(app());
        Alarm past = storedAlarm("09", "00", "");
        // Setting the year to 2020 puts this one-shot alarm in the past, so boot must skip it.
        past.setYear(2020);
        dataSource().guardaAlarme(past);

        // The boot broadcast is limited to this package, and afterwards only the active future and
        // repeating alarms are scheduled.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(scheduledWithRequestCode(future.getId()));
        assertNotNull(scheduledWithRequestCode(repeating.getId()));
        assertNull(scheduledWithRequestCode(cancelled.getId()));
        assertNull(scheduledWithRequestCode(past.getId()));
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }
}
