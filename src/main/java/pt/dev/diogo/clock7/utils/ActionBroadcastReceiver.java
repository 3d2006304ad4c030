/*
 * Handles the actions fired from alarm and timer notifications, choosing the work by the intent
 * action. The two snooze actions rebuild the Alarm from a byte extra, clear its notification and
 * its automatic snooze, and then either schedule or cancel the snooze. They then broadcast locally
 * so the alarm list refreshes and the lock screen closes. The timer restart action loads the
 * stored timer, restarts it and swaps its notification for a running one.
 */
package pt.dev.diogo.clock7.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import pt.dev.diogo.clock7.activities.AlarmLockScreenActivity;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.AlarmManagerHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.objetos.MyTimer;

/**
 * Classe do BroadcastReceiver principal da app
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {

    // Tags de identificação dos intents
    public static final String INTENT_ACTION_ACTIVATE_SNOOZE_ALARM = "snoozeAlarm";
    public static final String INTENT_ACTION_CANCEL_SNOOZE_ALARM = "cancelSnoozeAlarm";
    public static final String INTENT_ACTION_RESTART_TIMER = "restartTimer";

    public static final String MY_ALARM = "myAlarmObject";

    private static final String TAG = "ActionBroadcastReceiver";



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive - Action BroadcastReceiver");
        String action = intent.getAction();
        // An intent with no action does nothing, and any action not matched by the switch is also
        // ignored.
        if(action != null) {
            switch (action) {
                case INTENT_ACTION_ACTIVATE_SNOOZE_ALARM:
                // Both snooze actions share every step except the one chosen by the inner switch
                // below.
                case INTENT_ACTION_CANCEL_SNOOZE_ALARM: {
                    byte[] arrayBytes = intent.getByteArrayExtra(MY_ALARM);
                    // The Alarm travels as bytes under MY_ALARM and is rebuilt with its Parcelable
                    // CREATOR.
                    Alarm alarm = ParcelableUtil.unmarshall(arrayBytes, Alarm.CREATOR);

                    NotificationHelper.cancelAlarmNotification(alarm, context);

                    AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

                    // Runs for both actions, before the branch that picks between scheduling and
                    // cancelling the snooze.
                    alarmManagerHelper.cancelAutoSnoozeAlarm(alarm);


                    switch (action) {
                        case INTENT_ACTION_ACTIVATE_SNOOZE_ALARM:  // activar o snooze
                            alarmManagerHelper.scheduleSnoozeAlarm(alarm);
                            break;
                        case INTENT_ACTION_CANCEL_SNOOZE_ALARM:
                            alarmManagerHelper.cancelaSnoozeAlarm(alarm);
                            break;
                    }

                    // enviar sinal para atualizar a lista de alarmes
                    Intent intentUso = new Intent("localBroadcastAlarm");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentUso);

                    // Tells an open AlarmLockScreenActivity to close, since the alarm was already
                    // handled from the notification.
                    Intent intentClose = new Intent(AlarmLockScreenActivity.LOCAL_BROADCAST_CLOSE);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentClose);

                    break;
                }


                case INTENT_ACTION_RESTART_TIMER: {
                    // The timer is read through the shared MyDatabaseHelper instance, on a
                    // writable database.
                    DataSource ds = new DataSource(MyDatabaseHelper.getsInstance(context).getWritableDatabase(),context);
                    MyTimer timer = ds.getMyTimer();

                    // reset


                    timer.startMode(context);
                    // The old timer notification is cleared first, and the running notification is
                    // posted only after the local refresh broadcast.
                    NotificationHelper.cancelTimerNotification(context);

                    // atualizar a grid e a notificação
                    Intent intentUso = new Intent("localBroadcastTimer");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentUso);

                    NotificationHelper.notificationTimerRunning(context, timer);

                    break;
                }


            }
        }
    }



}
