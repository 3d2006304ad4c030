/*
 * Receives the scheduled alarm broadcasts and dispatches on a type string stored in the intent
 * extras. Single, weekly and snooze alarms rebuild the Alarm from a byte extra, post its
 * notification and do per-type cleanup, then broadcast locally so the alarm list refreshes.
 * Auto-snooze forwards the raw alarm bytes to the snooze intent from NotificationHelper. The timer
 * and alarm-clock types need no Alarm and only call their helpers.
 */
package pt.dev.diogo.clock7.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;

import pt.dev.diogo.clock7.helpers.AlarmManagerHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.objetos.Alarm;

public class AlarmReceiver extends BroadcastReceiver {

    // tag que vai indicar qual o tipo de notificação a enviar
    public static final String NOTIFICATION_TYPE_TAG = "tipoNotificacao";

    // notificação para alarmes single
    public static final String TYPE_SINGLE_ALARM = "singleAlarm";

    // notificação para alarmes que se repetem semanalmente
    public static final String TYPE_REPEATING_WEEK_ALARM = "weekRepeatingAlarm";

    // notificação para tipo de alarme snooze
    public static final String TYPE_SNOOZE_ALARM = "snoozeAlarm";

    // notificação para tipo de alarme snooze automático
    public static final String TYPE_AUTO_SNOOZE = "auto_snooze";

    // notificação para tipo de alarme do timer
    public static final String TYPE_TIMER = "timerAlarm";

    // notificação para o tipo de alarme do alarm clock
    public static final String TYPE_ALARM_CLOCK = "alarm_clock";

    public static final String MY_ALARM = "myAlarmObject";

    private static final String TAG = "AlarmReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        // The type comes from the NOTIFICATION_TYPE_TAG string extra rather than the intent
        // action, and an intent without it is ignored.
        String action = intent.getStringExtra(NOTIFICATION_TYPE_TAG);
        if (action != null) {
            // Only these three types carry an Alarm to unmarshall and end with the list refresh;
            // every other type goes to the else branch.
            if (action.equals(TYPE_SINGLE_ALARM) || action.equals(TYPE_REPEATING_WEEK_ALARM) || action.equals(TYPE_SNOOZE_ALARM)) {
                byte[] arrayBytes = intent.getByteArrayExtra(MY_ALARM);
                Alarm alarm = ParcelableUtil.unmarshall(arrayBytes, Alarm.CREATOR);

                switch (action) {
                    case TYPE_SINGLE_ALARM:

                        NotificationHelper.notificationAlarm(alarm, context);

                        // A single alarm is notified and then cancelled at once.
                        alarm.cancelaAlarme(context);
                        break;
                    case TYPE_REPEATING_WEEK_ALARM:

                        // Compares today's Calendar.DAY_OF_WEEK value against the alarm's day
                        // list; for example, on a Monday this is Calendar.MONDAY (2), so the
                        // notification appears only if the list contains 2.
                        boolean alarmeDia = alarm.getDaysOfWeek().contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                        if (alarmeDia) {
                            Log.d(TAG, "é dia de notificar");
                            NotificationHelper.notificationAlarm(alarm, context);
                        }
                        break;

                    case TYPE_SNOOZE_ALARM:
                        NotificationHelper.notificationAlarm(alarm, context);

                        AlarmManagerHelper helper = new AlarmManagerHelper(context);
                        // After the snooze alarm fires and is notified, its snooze entry is
                        // cancelled through the helper.
                        helper.cancelaSnoozeAlarm(alarm);

                        break;
                }

                    // enviar sinal para atualizar a lista de alarmes
                    Intent intentUso = new Intent("localBroadcastAlarm");
                    // Sent for all three alarm types, including a weekly alarm that fired on a day
                    // not in its list and so posted no notification.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentUso);


            }
            else {
                switch (action) {
                    case TYPE_AUTO_SNOOZE:
                        Log.d(TAG, "received autoSnooze");
                        byte[] arrayBytes = intent.getByteArrayExtra(MY_ALARM);

                        // The bytes are not unmarshalled here; they go unchanged into the intent
                        // built by getIntentSnooze and are sent as a global broadcast.
                        context.sendBroadcast(NotificationHelper.getIntentSnooze(arrayBytes, context));

                        break;

                    case TYPE_TIMER:
                        // The timer type uses no extras; only the context is passed on.
                        NotificationHelper.notificationTimer(context);
                        break;
                    case TYPE_ALARM_CLOCK:
                        Log.d(TAG, "alarm clock icon");
                        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

                        // marcar o próximo alarm clock alarm
                        alarmManagerHelper.checkAlarmClock();
                        break;
                }
            }

        }
    }
}
