/*
 * Schedules and cancels AlarmManager broadcasts to AlarmReceiver for daily alarms, single alarms,
 * snoozes, auto-snoozes and a countdown timer. Each schedule method builds an Intent tagged with
 * an AlarmReceiver type string, wraps it in a PendingIntent, and hands it to AlarmManager. The
 * PendingIntent's request code is the alarm id, snooze id, auto-snooze id or MyTimer.ID. Each
 * cancel method rebuilds a PendingIntent with the same receiver and request code; this matches the
 * scheduled one because PendingIntent matching ignores extras. Scheduling an alarm or snooze also
 * posts a status-bar alarm-clock entry. Cancels of alarms and snoozes run checkAlarmClock, which
 * reads every alarm from the database on a background thread and keeps or removes that entry. All
 * methods share the Context and AlarmManager taken in the constructor.
 */
package pt.dev.diogo.clock7.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.objetos.MyTimer;
import pt.dev.diogo.clock7.utils.AlarmReceiver;

public class AlarmManagerHelper {

    private static final String TAG = "AlarmManagerHelper";
    private AlarmManager alarmManager;
    private Context context;

    /**
     * Request code reserved for the alarm-clock PendingIntent. Both setAlarmClock() and
     * checkAlarmClock use it, so they address the same PendingIntent, and the later call replaces
     * or cancels what the earlier one set.
     */
    private static final int ALARM_CLOCK_REQUEST_CODE = 33;
    /**
     * Minutes from the moment scheduleAutoSnoozeAlarm is called until the auto-snooze broadcast
     * fires.
     */
    private static final int AUTO_SNOOZE_DELAY_MINUTES = 2;

    public AlarmManagerHelper(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    //----------------------------------------------------------------------------------------------

    /*
    *   Alarmes Repetidos
    * */

    //-----------------------------------------------------------------------------------------------
    public void scheduleRepeatingAlarm(Alarm alarm) {
        Log.d(TAG, "scheduleRepeatingAlarm()");

        Intent intent = getAlarmIntent(alarm, AlarmReceiver.TYPE_REPEATING_WEEK_ALARM);

        // FLAG_UPDATE_CURRENT with the alarm id as request code means rescheduling the same alarm
        // reuses its PendingIntent with fresh extras. AlarmManager then replaces the earlier alarm
        // for that PendingIntent instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //tem de ter este dia de acordo com a timeformat stored
        Calendar calendarPicked = alarm.getCalendarForAlarm();

        //colocar o calendario picked to todays date with the info of the hours and minutes from calendarpicked
        Calendar dataAlarmeToday = Calendar.getInstance();
        // Only hour and minute are taken from the alarm's calendar; the date stays today and
        // seconds and millis are zeroed, so the first trigger lands exactly on the minute.
        dataAlarmeToday.set(Calendar.HOUR_OF_DAY, calendarPicked.get(Calendar.HOUR_OF_DAY));
        dataAlarmeToday.set(Calendar.MINUTE, calendarPicked.get(Calendar.MINUTE));
        dataAlarmeToday.set(Calendar.SECOND, 0);
        dataAlarmeToday.set(Calendar.MILLISECOND, 0);
        long startAlarmDate = dataAlarmeToday.getTimeInMillis();

        //alarme começa hoje ou amanha (primeira alarme)
        long aDayAlarmCalendarMilli = startAlarmDate;
        //se a hora de hoje já passou
        if (dataAlarmeToday.before(Calendar.getInstance())) {
            //add a day
            aDayAlarmCalendarMilli = aDayAlarmCalendarMilli + (60 * 60 * 24 * 1000);
        }

        // The alarm fires every 24 hours from the first trigger. The interval is in milliseconds:
        // 24 × 60 × 60 × 1000 = 86,400,000.
        long ONE_DAY_INTERVAL = 24 * 60 * 60 * 1000; //um dia intervalo

        // Trace: at 08:00 with an alarm set for 07:30, today's 07:30 is already past, so the first
        // trigger is tomorrow at 07:30 and then daily. From KitKat on, the system may batch
        // setRepeating deliveries rather than fire them at the exact time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, aDayAlarmCalendarMilli, ONE_DAY_INTERVAL, pendingIntent);

        // The toast reports the alarm's own time-left value, not aDayAlarmCalendarMilli. Because
        // convertCalendarToTimeDifferenceString adds a minute, a gap of 7 h 59 min reads as 8
        // hours.
        String timeDiference = DateAndTimeHelper.convertCalendarToTimeDifferenceString(alarm.getTimeLeftForNextWeekDayAlarm(), context);
        Toast.makeText(context, context.getResources().getString(R.string.alarm_scheduled,
                timeDiference
        ), Toast.LENGTH_SHORT).show();

        //set alarm clock
        setAlarmClock();
    }

    //----------------------------------------------------------------------------------------------

    /*

        Alarme simples

     */

    //-----------------------------------------------------------------------------------------------

    public void scheduleSingleAlarm(Alarm alarm) {
        Log.d(TAG, "scheduleSingleAlarm()");

        Intent intent = getAlarmIntent(alarm, AlarmReceiver.TYPE_SINGLE_ALARM);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This is an absolute wall-clock time taken straight from the alarm's calendar, with no
        // roll-over to tomorrow here. AlarmManager fires a time already in the past right away.
        long delayAlarm = alarm.getCalendarForAlarm().getTimeInMillis();

        setExactAlarmIfPossible(delayAlarm, pendingIntent);

        // The toast shows the gap between the trigger and now. For example, a trigger 90 minutes
        // ahead reads as 1 hour and 31 minutes, after the added minute.
        String timeDiference = DateAndTimeHelper.convertCalendarToTimeDifferenceString(delayAlarm - System.currentTimeMillis(), context);
        Toast.makeText(context, context.getResources().getString(R.string.alarm_scheduled,
                timeDiference
        ), Toast.LENGTH_SHORT).show();

        //set alarm clock
        setAlarmClock();
    }
    //----------------------------------------------------------------------------------------------

    /*

        CANCELA ALARME simples

     */

    //-----------------------------------------------------------------------------------------------

    public void cancelAlarm(Alarm alarm) {

        Log.d(TAG, "cancelAlarm()");

        // No extras are needed: the receiver component plus the alarm id identify the
        // PendingIntent created by either schedule method for this alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself, besides the alarm, stops any later lookup of it
        // from returning the old token.
        pendingIntent.cancel();

        // Runs after the cancel so the database check decides whether the status-bar alarm-clock
        // entry should stay.
        checkAlarmClock();
    }


    //----------------------------------------------------------------------------------------------

    /*

        SNOOZE ALARM

     */

    //-----------------------------------------------------------------------------------------------

    public void scheduleSnoozeAlarm(Alarm alarm) {

        Log.d(TAG, "scheduleSnoozeAlarm()");

        Intent intent = getAlarmIntent(alarm, AlarmReceiver.TYPE_SNOOZE_ALARM);

        // The snooze uses its own request code, so a pending snooze and the alarm's regular
        // schedule can exist at the same time without replacing each other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getIdSnooze(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        int snoozeToMinutes = alarm.getSnoozeInterval();

        // The snooze interval is in minutes from now; an interval of 10 at 07:30:20 fires at
        // 07:40:20.
        calendar.add(Calendar.MINUTE, snoozeToMinutes);

        long delayAlarm = calendar.getTimeInMillis();

        setExactAlarmIfPossible(delayAlarm, pendingIntent);

        setAlarmClock();

        // A snooze notification is posted once the broadcast is scheduled.
        NotificationHelper.notificationAlertSnooze(alarm,context);

    }
    //----------------------------------------------------------------------------------------------

    /*

        CANCELA SNOOZE

     */

    //-----------------------------------------------------------------------------------------------

    public void cancelaSnoozeAlarm(Alarm alarm) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Uses the snooze request code, so this removes only the snooze and leaves the alarm's
        // regular schedule alone.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getIdSnooze(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        checkAlarmClock();
    }

    //----------------------------------------------------------------------------------------------

    /*

        Alarm AutoSnooze: daqui a AUTO_SNOOZE_DELAY_MINUTES minutos faz auto snooze da alarme

     */

    //-----------------------------------------------------------------------------------------------

    void scheduleAutoSnoozeAlarm(Alarm alarm) {

        Intent intent = getAlarmIntent(alarm, AlarmReceiver.TYPE_AUTO_SNOOZE);

        // The auto-snooze has a third request code, separate from both the alarm and the manual
        // snooze. This method does not refresh the alarm-clock entry.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getIdAutoSnooze(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MINUTE, AUTO_SNOOZE_DELAY_MINUTES);

        long delayAlarm = calendar.getTimeInMillis();

        setExactAlarmIfPossible(delayAlarm, pendingIntent);

    }

    /*
        AUTO SNOOZE:   Cancela alarme do snooze
     */
    public void cancelAutoSnoozeAlarm(Alarm alarm) {

        Log.d(TAG, "AUTO SNOOZE ALARM CANCELED");

        Intent intent = new Intent(context, AlarmReceiver.class);

        // Matches the PendingIntent from scheduleAutoSnoozeAlarm through the same auto-snooze
        // request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarm.getIdAutoSnooze(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        checkAlarmClock();
    }
    //----------------------------------------------------------------------------------------------

    /*

        TIMER NOTIFICAÇÃO

     */

    //-----------------------------------------------------------------------------------------------

    public void scheduleTimerNotification(MyTimer timerVariables) {

        Intent intent = new Intent(context, AlarmReceiver.class);

        // The timer carries only the type extra, with no alarm bytes, under the fixed MyTimer.ID
        // request code. Only one timer can be scheduled at a time, and each new one replaces the
        // last.
        intent.putExtra(AlarmReceiver.NOTIFICATION_TYPE_TAG, AlarmReceiver.TYPE_TIMER);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                MyTimer.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // getTimeLeft is added to now as the delay in milliseconds.
        long delayAlarm = System.currentTimeMillis() + timerVariables.getTimeLeft();

        setExactAlarmIfPossible(delayAlarm, pendingIntent);

    }


    //----------------------------------------------------------------------------------------------

    /*

        CANCELA TIMER NOTIFICAÇÃO

     */

    //-----------------------------------------------------------------------------------------------

    public void cancelaTimerAlarm() {

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Same receiver and MyTimer.ID as scheduleTimerNotification, so this addresses the
        // scheduled timer. The alarm-clock entry is not rechecked here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                MyTimer.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
    //----------------------------------------------------------------------------------------------

    /*

        ALARM CLOCK VERIFICAR STATS

     */

    //-----------------------------------------------------------------------------------------------
    /*
    *   ALARM CLOCK - VAI VER SE DÁ TOGGLE OU NAO
    * */
    public void checkAlarmClock() {
        // setAlarmClock and AlarmClockInfo exist only from Lollipop on; on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The database read runs on AsyncTask's background executor so it never blocks the
            // calling thread. The result is applied on that thread as well.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    DataSource dataSource = new DataSource(MyDatabaseHelper.getsInstance(context)
                            .getReadableDatabase(), context);
                    List<Alarm> alarmList = dataSource.getAllAlarmes();
                    boolean temAlarmeAtiva = false;


                    /*
                        if one alarm is active, at least 1
                         temAlarmeAtiva = true
                    * */
                    //verifica se tem alarmes ativas
                    for (Alarm alarm : alarmList) {
                        // The loop stops at the first alarm that reports itself active. An empty
                        // list leaves the flag false, and the branch below then removes the entry.
                        temAlarmeAtiva = alarm.verificaAlarmeEstaAtivo(context);
                        if (temAlarmeAtiva)
                            break;
                    }
                    Intent intentToReceiver = new Intent(context, AlarmReceiver.class);
                    //------------------------------------------------
                    //PUSH POR FORA QUE É ALARM CLOCK
                    //------------------------------------------------
                    intentToReceiver.putExtra(AlarmReceiver.NOTIFICATION_TYPE_TAG, AlarmReceiver.TYPE_ALARM_CLOCK);

                    PendingIntent alarmClockPendingIntent = PendingIntent.getBroadcast(context, ALARM_CLOCK_REQUEST_CODE, intentToReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (temAlarmeAtiva) {

                        setAlarmClock(alarmClockPendingIntent);

                    } else {

                        // No alarm is active, so both the scheduled alarm clock and its
                        // PendingIntent are removed.
                        alarmManager.cancel(alarmClockPendingIntent);
                        alarmClockPendingIntent.cancel();

                    }
                }

            });
        }
    }
    //----------------------------------------------------------------------------------------------

    /*

        SETTER ALARM CLOCK

     */

    //-----------------------------------------------------------------------------------------------

    /*
    * ALARMCLOCK set
    * */
    private void setAlarmClock(PendingIntent pendingIntentShowAlarm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //alarm clock daqui a um mês, às 5 horas
            Calendar calendarOfAlarmClock = Calendar.getInstance();
            // Trace: called on 10 March at 14:37 gives 10 April at 05:37. Only the hour is set, so
            // the current minute and second carry over.
            calendarOfAlarmClock.add(Calendar.MONTH,1);
            calendarOfAlarmClock.set(Calendar.HOUR_OF_DAY, 5);

            // The show intent is null, so AlarmClockInfo carries only the trigger time. The
            // broadcast goes to AlarmReceiver with the alarm-clock type.
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(calendarOfAlarmClock.getTimeInMillis(), null),
                    pendingIntentShowAlarm);
        }
    }

    private void setAlarmClock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Intent intentToReceiver = new Intent(context, AlarmReceiver.class);
            intentToReceiver.putExtra(AlarmReceiver.NOTIFICATION_TYPE_TAG, AlarmReceiver.TYPE_ALARM_CLOCK);
            // Builds the same PendingIntent as checkAlarmClock (same receiver, request code and
            // type extra), so each call moves the one alarm-clock entry a month ahead rather than
            // adding another.
            PendingIntent alarmClockPendingIntent = PendingIntent.getBroadcast(context, ALARM_CLOCK_REQUEST_CODE, intentToReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

            setAlarmClock(alarmClockPendingIntent);

        }
    }

    //----------------------------------------------------------------------------------------------

    /*

        HELPERS

     */

    //-----------------------------------------------------------------------------------------------
    private Intent getAlarmIntent(Alarm alarm, String alarmType) {
        //alarm to byte para transferir no intent
        byte[] alarmByte = alarm.getAsByteArray();

        // The type string passed by the caller is one of the AlarmReceiver TYPE_ constants and
        // tells the receiver which schedule fired.
        Intent intent = new Intent(context, AlarmReceiver.class);
        //diz ao receiver de que tipo é a notificação
        intent.putExtra(AlarmReceiver.NOTIFICATION_TYPE_TAG, alarmType);
        // The alarm travels as a byte array under MY_ALARM. These keys must match wherever
        // the intent is read.
        intent.putExtra(AlarmReceiver.MY_ALARM, alarmByte);

        return intent;
    }

    /**
     * From KitKat on, set() may be deferred, so setExact keeps the requested
     * time; before KitKat, set() is already exact.
     */
    private void setExactAlarmIfPossible(long timeInMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

}
