/*
 * Static helpers post, replace and cancel the app's alarm and timer notifications and, on Android
 * 8.0 and later, create the channels they need before each post. An alarm or timer notification is
 * built on a channel created at first use. Its action PendingIntents send the serialized alarm, or
 * a restart request, to ActionBroadcastReceiver, and its tap intent opens MainActivity on the
 * matching tab. It is posted under the alarm's id or MyTimer.ID, and a lock-screen activity is
 * started when the device is off, locked or too old for heads-up notifications. The request-code
 * counters are static state shared by every call in the process.
 */
package pt.dev.diogo.clock7.helpers;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.activities.AlarmLockScreenActivity;
import pt.dev.diogo.clock7.activities.MainActivity;
import pt.dev.diogo.clock7.activities.TimerLockScreenActivity;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.objetos.MyTimer;
import pt.dev.diogo.clock7.utils.ActionBroadcastReceiver;

import static android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC;

/**
 * Has no instance state: every field and method is static, so the request-code counters live as
 * long as the process and restart from their initial values in a new one.
 */
public class NotificationHelper {


    // Tipos de notificação, usados para escolher a tab da MainActivity
    private static final int NOTIFICATION_ALARM = 0;
    /**
     * getPendingIntentToMainActivity turns these into intent actions, and any other value falls
     * back to the timer tab.
     */
    private static final int NOTIFICATION_TIMER = 1;
    // Channel ids para o Oreo ou mais recentes
    public static final String ALARM_CHANNEL_ID = "alarm_channel";
    public static final String TIMER_CHANNEL_ID = "timer_channel";
    private static final String TIMER_ON_GOING_CHANNEL_ID = "timer_onGoing_channel";
    private static final String ALARM_SNOOZE_ALERT_CHANNEL_ID = "alarm_snooze_alert_channel";
    /**
     * Each PendingIntent helper increments its own counter before use, so cancel codes start at
     * 101, snooze codes at 201 and main-activity codes at 1. This gives each notification its own
     * PendingIntent rather than one shared and overwritten in place by FLAG_UPDATE_CURRENT.
     */
    private static int MAIN_ACTIVITY_INTENT_REQUEST_CODE = 0;
    private static int CANCEL_INTENT_REQUEST_CODE = 100;
    private static int SNOOZE_INTENT_REQUEST_CODE = 200;
    /**
     * Durations in milliseconds: sMedium is 500 and sLong 1000. Android reads the first entry of
     * alarmPattern as a delay and then alternates on and off times. The first row therefore buzzes
     * 1 s with 0.5 s gaps. Each row has 13 entries, an odd count, so the next row swaps to 0.5 s
     * buzzes with 1 s gaps. Each row totals 10 s, so the six rows span 60 s. noVibrate holds only
     * a zero delay and no on time, so nothing buzzes.
     */
    private final static int sMedium = 2 * 250;
    private final static int sLong = 4 * 250;
    // Vibration pattern para o alarme
    private final static long[] alarmPattern = {0,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,
            sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong, sMedium, sLong,};
    // Sem vibração
    private final static long[] noVibrate = {0};

    /**
     * Notificação do alarme
     */
    public static void notificationAlarm(Alarm alarm, Context context) {

        // Every step needs the manager; if getSystemService returns null, nothing is posted and no
        // lock-screen activity starts.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            // On Android 8.0 and later the channel must exist before notify. Its sound and
            // vibration, fixed by whichever alarm created it, take precedence over the builder's
            // setSound and setVibrate below.
            createAlarmChannel(alarm, notificationManager, context);

            String alarmName;
            String contextWithTime;

            // An alarm with an empty name is titled with the alarm tab's title string instead.
            if (alarm.getNomeAlarme().isEmpty()) {
                alarmName = context.getResources().getString(R.string.tab_title_alarm);
            } else {
                alarmName = alarm.getNomeAlarme();
            }

            contextWithTime = DateAndTimeHelper.getStringHorasAgora24Ou12(context);

            PendingIntent pendingIntentToMainActivity = getPendingIntentToMainActivity(context, NOTIFICATION_ALARM);

            // Ongoing and not auto-cancelled, so it stays until cancelAlarmNotification removes it
            // or another notify with the same id replaces it. Maximum priority with public
            // visibility lets it show as a heads-up and display its content on the lock screen.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALARM_CHANNEL_ID)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setVisibility(VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.drawable.ic_alarm_notification_blue)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(alarmName)
                    .setContentText(contextWithTime)
                    .setContentIntent(pendingIntentToMainActivity);

            // The same serialized bytes go into both action intents, so the receiver gets this
            // exact alarm back from the MY_ALARM extra whichever button is pressed.
            byte[] byteArrayAlarm = alarm.getAsByteArray();

            NotificationCompat.Action cancelAlarmAction = getCancelSnoozeAlarmAction(byteArrayAlarm, context);
            builder.addAction(cancelAlarmAction);

            // Only snooze-enabled alarms get the snooze button. Its PendingIntent is also set as
            // the delete intent, so removing the notification sends the same snooze broadcast as
            // pressing the button. The alarm is also passed to
            // AlarmManagerHelper.scheduleAutoSnoozeAlarm each time such an alarm rings.
            if (alarm.getTemSnooze() == Alarm.TRUE) {
                PendingIntent snoozePendingIntent = getPendingIntentSnooze(byteArrayAlarm, context);
                Resources resources = context.getResources();
                String actionTitle = resources.getString(R.string.alarm_options_snooze);
                NotificationCompat.Action snoozeAction = new NotificationCompat.Action(0, actionTitle, snoozePendingIntent);
                builder.setDeleteIntent(snoozePendingIntent).addAction(snoozeAction);
                AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);
                alarmManagerHelper.scheduleAutoSnoozeAlarm(alarm);
            }

            // A null Uri means no sound, so before Android 8.0 an alarm without sound can only
            // vibrate and flash. Any sound plays on the alarm stream.
            Uri soundUri = alarm.getTemSom() == Alarm.TRUE ? Uri.parse(alarm.getSoundUri()) : null;
            builder.setSound(soundUri, AudioManager.STREAM_ALARM);

            builder.setVibrate(alarm.getTemVibracao() == Alarm.TRUE ? alarmPattern : noVibrate);

            Notification notification = builder.build();
            // The sound repeats until the alarm is dismissed or snoozed.
            notification.flags |= Notification.FLAG_INSISTENT;
            // notificationAlertSnooze posts under the same alarm.getId(), so it replaces this
            // notification. cancelAlarmNotification removes whichever of the two is showing.
            notificationManager.notify(alarm.getId(), notification);

            // The Alarm object travels under ALARM_OBJECT_KEY. FLAG_ACTIVITY_NEW_TASK is needed
            // because startActivity is called on a plain Context, not an Activity.
            Intent intentLockScreen = new Intent(context, AlarmLockScreenActivity.class);
            intentLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentLockScreen.putExtra(AlarmLockScreenActivity.ALARM_OBJECT_KEY, alarm);

            showLockScreenActivityIfNeeded(intentLockScreen, context);

        }
    }

    /**
     * Notificação que avisa que o utilizador adiou o alarme. Esta notificação não é permanente.
     * O titulo desta notificação inclui o nome do alarme, se este foi definido pelo utilizador,
     * o texto inclui as horas até o alarme tocar
     */
    static void notificationAlertSnooze(Alarm alarm, Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            // This channel is created on first use with no sound and no vibration, and at default
            // importance, so the reminder never rings.
            createSnoozeAlertChannel(notificationManager, context);
            Resources resources = context.getResources();

            String contentTitle;

            if (alarm.getNomeAlarme().isEmpty()) {
                contentTitle = resources.getString(R.string.snooze_alert_notification_title);
            } else {
                contentTitle = resources.getString(R.string.snooze_alert_notification_title_with_name, alarm.getNomeAlarme());
            }

            // The text embeds the snooze trigger time string produced by the Alarm; only the title
            // changes with the alarm's name.
            String contentText = resources.getString(R.string.snooze_alert_notification_content_text, alarm.getSnoozeTriggerTimeString(context));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALARM_SNOOZE_ALERT_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_alarm_notification_blue)
                    .setVisibility(VISIBILITY_PUBLIC)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .addAction(getCancelSnoozeAlarmAction(alarm.getAsByteArray(), context))
                    .setContentIntent(getPendingIntentToMainActivity(context, NOTIFICATION_ALARM));

            // Uses the alarm's own id, so the reminder replaces the ringing notification for that
            // alarm rather than appearing beside it.
            notificationManager.notify(alarm.getId(), builder.build());
        }

    }

    /**
     * Cancela a notificação permanente de um alarme
     */
    public static void cancelAlarmNotification(Alarm alarm, Context context) {

        // Cancels by the alarm's id, which removes either the ringing notification or the snooze
        // reminder, whichever is posted.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(alarm.getId());
        }
    }

    /**
     * Notificação do timer
     */
    public static void notificationTimer(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            // Timer settings are read from the database on every call; here only the stored sound
            // Uri is used, for the channel and the builder.
            MyTimer myTimer = new DataSource(MyDatabaseHelper.getsInstance(context.getApplicationContext()).getReadableDatabase(), context).getMyTimer();

            createTimerChannel(myTimer, notificationManager, context);

            PendingIntent pendingIntentToMainActivity = getPendingIntentToMainActivity(context, NOTIFICATION_TIMER);

            // A single restart broadcast serves both the action button and the button inside the
            // heads-up layout. Its fixed request code 4, with FLAG_UPDATE_CURRENT, reuses the same
            // PendingIntent on each call.
            Intent intent = new Intent(context, ActionBroadcastReceiver.class);
            intent.setAction(ActionBroadcastReceiver.INTENT_ACTION_RESTART_TIMER);

            PendingIntent pendingIntentRestart = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Resources resources = context.getResources();
            NotificationCompat.Action restartTimerAction = new NotificationCompat.Action(0,
                    resources.getString(R.string.restart),
                    pendingIntentRestart);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.timer_notification_layout);
            // The base is set to now and counting is started, so the heads-up chronometer counts
            // up the time elapsed since the timer ran out.
            remoteViews.setChronometer(R.id.timer_notification_chronometer, SystemClock.elapsedRealtime(), null, true);
            remoteViews.setOnClickPendingIntent(R.id.timer_notification_bt_restart, pendingIntentRestart);


            // Auto-cancel clears it on tap. The full-screen intent reuses the tap intent, so when
            // the system shows a full-screen alert it launches MainActivity on the timer tab.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TIMER_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(VISIBILITY_PUBLIC)
                    .setVibrate(alarmPattern)
                    .setSmallIcon(R.drawable.ic_timer)
                    .setContentTitle(context.getResources().getString(R.string.tab_title_timer))
                    .setContentText(context.getResources().getString(R.string.timer_notification_time_up))
                    .setUsesChronometer(true)
                    .addAction(restartTimerAction)
                    .setCustomHeadsUpContentView(remoteViews)
                    .setContentIntent(pendingIntentToMainActivity)
                    .setFullScreenIntent(pendingIntentToMainActivity, true);


            // Unlike the alarm, the timer always sets a sound, parsed from the stored Uri string,
            // and always uses the 60 s vibration pattern.
            Uri soundUri = Uri.parse(myTimer.getSoundUri());
            builder.setSound(soundUri, AudioManager.STREAM_ALARM);
            builder.setVibrate(alarmPattern);

            Notification notification = builder.build();
            // The sound repeats until the notification is dismissed or the timer restarted.
            notification.flags |= Notification.FLAG_INSISTENT;
            // notificationTimerRunning uses the same MyTimer.ID, so this time-up notification
            // replaces the running countdown. cancelTimerNotification removes either one.
            notificationManager.notify(MyTimer.ID, notification);

            // No extras are attached; TimerLockScreenActivity receives only the launch itself.
            Intent intentLockScreen = new Intent(context, TimerLockScreenActivity.class);
            intentLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            showLockScreenActivityIfNeeded(intentLockScreen, context);

        }

    }

    /**
     * Notificação do timer enquanto este está a contar.
     */
    public static void notificationTimerRunning(Context context, MyTimer myTimer) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            // The ongoing channel is silent and has no vibration, so reposting the countdown never
            // rings.
            createTimerOnGoingChannel(notificationManager, context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.timer_notification_running);

            // getTimeLeft is evaluated at the same elapsedRealtime instant used as the starting
            // point, so the base minus now equals the remaining time plus the extra second below.
            // Example: with 90 000 ms left at now 5 000 000, timeMillis is 5 090 000 and the
            // chronometer base is 5 091 000, which is 91 s ahead of now.
            long elapsedReal = SystemClock.elapsedRealtime();
            long timeMillis = elapsedReal + myTimer.getTimeLeft(elapsedReal);

            // The chronometer base is measured on the elapsedRealtime clock, which is why
            // SystemClock.elapsedRealtime is used rather than wall-clock time.
            remoteViews.setChronometer(R.id.timer_notification_running_chronometer,
                    timeMillis + 1000,
                    null, true);

            // Para a API 24 ou mais recente o cronómetro pode contar decrescentemente
            if (checkBuildVersionGreaterThan24()) {
                remoteViews.setChronometerCountDown(R.id.timer_notification_running_chronometer, true);
            }

            // Has no action buttons; tapping opens MainActivity on the timer tab.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TIMER_ON_GOING_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_timer)
                    .setVisibility(VISIBILITY_PUBLIC)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(getPendingIntentToMainActivity(context, NOTIFICATION_TIMER));

            notificationManager.notify(MyTimer.ID, builder.build());
        }
    }

    /**
     * Removes whichever timer notification is posted under MyTimer.ID, the running countdown or
     * the time-up alert.
     */
    public static void cancelTimerNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(MyTimer.ID);
        }
    }

    /**
     * Pending intent utilizado por todas as notificações para iniciar a MainActivity quando o
     * utilizador clicar na notificação
     *
     * @param whichTab inteiro que diz a que tab ir, recebe valores de NOTIFICATION_ALARM e NOTIFICATION_TIMER
     */
    private static PendingIntent getPendingIntentToMainActivity(Context context, int whichTab) {

        // Every call takes a fresh request code, so each notification holds its own PendingIntent
        // instead of sharing one updated in place.
        MAIN_ACTIVITY_INTENT_REQUEST_CODE++;

        Intent intentToMainActivity = new Intent(context, MainActivity.class);
        // The action string tells MainActivity which tab to open; a whichTab other than the two
        // constants keeps this timer default.
        intentToMainActivity.setAction("goToTimerFragment");

        switch (whichTab) {
            case NOTIFICATION_ALARM:
                intentToMainActivity.setAction("goToAlarmFragment");
                break;
            case NOTIFICATION_TIMER:
                intentToMainActivity.setAction("goToTimerFragment");
                break;
        }

        return PendingIntent.getActivity(context, MAIN_ACTIVITY_INTENT_REQUEST_CODE, intentToMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Intent utilizado para "Adiar" o alarme. Este intent é enviado e recebido por um broadcastReceiver
     *
     * @param byteArray        é o alarme serializado
     */
    public static Intent getIntentSnooze(byte[] byteArray, Context applicationContext) {

        // Returns the plain Intent; getPendingIntentSnooze wraps it for the notification's button
        // and delete intent.
        Intent intentSnooze = new Intent(applicationContext, ActionBroadcastReceiver.class);
        intentSnooze.setAction(ActionBroadcastReceiver.INTENT_ACTION_ACTIVATE_SNOOZE_ALARM);
        // The alarm travels as bytes, and the receiver reads it back from MY_ALARM.
        intentSnooze.putExtra(ActionBroadcastReceiver.MY_ALARM, byteArray);

        return intentSnooze;
    }

    /**
     * Pending intent que contem @see{getIntentSnooze}
     */
    private static PendingIntent getPendingIntentSnooze(byte[] byteArray, Context context) {

        // Intents that differ only in the MY_ALARM extra count as equal to the system. A shared
        // request code would therefore let FLAG_UPDATE_CURRENT give every snooze button the last
        // alarm posted.
        SNOOZE_INTENT_REQUEST_CODE++;

        Intent intentSnooze = getIntentSnooze(byteArray, context);

        return PendingIntent.getBroadcast(context, SNOOZE_INTENT_REQUEST_CODE, intentSnooze, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Action que cancela por completo o alarme
     */
    private static NotificationCompat.Action getCancelSnoozeAlarmAction(byte[] byteArray, Context context) {

        // Same reason as for the snooze code: each dismiss button must keep the serialized alarm
        // it was built with.
        CANCEL_INTENT_REQUEST_CODE++;

        Intent cancelAlarmIntent = new Intent(context, ActionBroadcastReceiver.class);
        cancelAlarmIntent.setAction(ActionBroadcastReceiver.INTENT_ACTION_CANCEL_SNOOZE_ALARM);
        cancelAlarmIntent.putExtra(ActionBroadcastReceiver.MY_ALARM, byteArray);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, CANCEL_INTENT_REQUEST_CODE,
                cancelAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The button is labelled with the dismiss string and sends the CANCEL_SNOOZE_ALARM action
        // with the serialized alarm to ActionBroadcastReceiver.
        return new NotificationCompat.Action(0, context.getResources().getString(R.string.dismiss), pendingIntent);
    }

    /**
     * Verifica se deve mostrar um LockScreenActivity
     */
    private static void showLockScreenActivityIfNeeded(Intent intentLockScreen, Context context) {

        // Below API 21 there are no heads-up notifications, so the activity always starts. On
        // newer versions it starts only when checkWillShowLockScreen reports the screen off or
        // locked, so an active user sees the heads-up notification instead.
        if (!checkHasHeadsUpNotification()) {
            context.startActivity(intentLockScreen);
        } else if (checkWillShowLockScreen(context)) {
            context.startActivity(intentLockScreen);
        }
    }

    /**
     * Verifica se vai aparecer a LockScreenActivity (o KeyguardManager é utilizado para verificar
     * se o ecrã está bloqueado).
     */
    private static boolean checkWillShowLockScreen(Context context) {

        // Returns true whenever it cannot tell: no PowerManager, API below 20 where isInteractive
        // does not exist, or no KeyguardManager. Otherwise it returns true when the screen is not
        // interactive or the keyguard restricts input, so an awake, unlocked phone gives false.
        int sdkInt = Build.VERSION.SDK_INT;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager myKM;

        if (powerManager == null) {
            return true;
        } else if (sdkInt < Build.VERSION_CODES.KITKAT_WATCH) {
            return true;
        } else {
            if (!powerManager.isInteractive()) {
                return true;
            } else {
                myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (myKM == null) {
                    return true;
                } else {
                    return myKM.inKeyguardRestrictedInputMode() || !powerManager.isInteractive();
                }
            }
        }
    }

    /**
     * Verifica se a API é 24 ou mais recente (o cronómetro pode contar decrescentemente)
     */
    private static boolean checkBuildVersionGreaterThan24() {
        // True on API 24 and above, including 24 itself, where setChronometerCountDown is
        // available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Verifica se podem aparecer Heads up notifications, que começaram na API 21
     */
    private static boolean checkHasHeadsUpNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Verifica se precisa de canais de notificações
     */
    static boolean checkBuildVersionGreaterThanOreo() {
        // Gates every channel call in this class, since NotificationChannel exists only from API
        // 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Cria o canal do alarme, São específicos para APIs mais recentes que a Oreo. O canal do alarme
     * é criado tendo atenção se este tem som e vibração.
     */
    private static void createAlarmChannel(Alarm alarm, NotificationManager notificationManager, Context context) {
        // Does nothing when the channel already exists, because the app cannot change a channel's
        // sound or vibration after creation. The alarm that first reaches this point decides both;
        // for example, an alarm without sound creates a silent channel that later alarms share.
        if (checkBuildVersionGreaterThanOreo()) {

            String alarmChannelName = context.getResources().getString(R.string.alarm_channel_name);
            String alarmChannelDescription = context.getResources().getString(R.string.alarm_channel_description);

            if (notificationManager.getNotificationChannel(ALARM_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(ALARM_CHANNEL_ID,
                        alarmChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(alarmChannelDescription);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(VISIBILITY_PUBLIC);

                // With a null sound the channel stays silent, while the attributes still mark it
                // for alarm usage.
                if (alarm.getTemSom() == Alarm.TRUE) {
                    notificationChannel.setSound(Uri.parse(alarm.getSoundUri()), getAlarmChannelAudioAttributes());
                } else {
                    notificationChannel.setSound(null, getAlarmChannelAudioAttributes());
                }

                notificationChannel.setVibrationPattern(alarm.getTemVibracao() == Alarm.TRUE ? alarmPattern : noVibrate);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Verifica se o canal do alarme foi criado.
     */
    public static boolean checkAlarmChannelWasCreated(Context context) {
        // Returns false both below Oreo and when there is no manager, so false alone does not show
        // that a channel-capable device lacks the channel.
        if (checkBuildVersionGreaterThanOreo()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                return notificationManager.getNotificationChannel(ALARM_CHANNEL_ID) != null;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Uri do Som que está definido no canal do alarme.
     */
    public static Uri getAlarmChannelSoundUri(Context context) {
        // Returns null below Oreo, without a manager or channel, or when the channel was created
        // without a sound.
        if (checkBuildVersionGreaterThanOreo()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(ALARM_CHANNEL_ID);
                if (notificationChannel != null) {
                    return notificationChannel.getSound();
                }
            }
        }
        return null;
    }

    /**
     * Cria o channel da notificação de "alerta de adiar". Esta notificação faz um "pop-up" das horas
     * até o alarme tocar
     */
    private static void createSnoozeAlertChannel(NotificationManager notificationManager, Context context) {
        if (checkBuildVersionGreaterThanOreo()) {

            String alarmChannelName = context.getResources().getString(R.string.alert_snooze_channel_name);
            String alarmChannelDescription = context.getResources().getString(R.string.alert_snooze_channel_description);

            if (notificationManager.getNotificationChannel(ALARM_SNOOZE_ALERT_CHANNEL_ID) == null) {

                NotificationChannel notificationChannel = new NotificationChannel(ALARM_SNOOZE_ALERT_CHANNEL_ID,
                        alarmChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(alarmChannelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(VISIBILITY_PUBLIC);
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(noVibrate);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Cria o canal do timer, com o som definido no timer
     */
    private static void createTimerChannel(MyTimer myTimer, NotificationManager notificationManager, Context context) {
        // Created once from the timer's sound at that moment, so a later change to the timer sound
        // does not reach an existing channel.
        if (checkBuildVersionGreaterThanOreo()) {

            String timerChannelName = context.getResources().getString(R.string.tab_title_timer);
            String timerChannelDescription = context.getResources().getString(R.string.timer_channel_description);

            if (notificationManager.getNotificationChannel(TIMER_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(TIMER_CHANNEL_ID,
                        timerChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(timerChannelDescription);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(VISIBILITY_PUBLIC);
                notificationChannel.setSound(Uri.parse(myTimer.getSoundUri()), getAlarmChannelAudioAttributes());
                notificationChannel.setVibrationPattern(alarmPattern);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Verifica se o canal do timer foi criado.
     */
    public static boolean checkTimerChannelWasCreated(Context context) {
        // Same rules as checkAlarmChannelWasCreated, applied to the timer channel id.
        if (checkBuildVersionGreaterThanOreo()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                return notificationManager.getNotificationChannel(TIMER_CHANNEL_ID) != null;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Cria o canal "ongoing" do timer. Este apenas é necessário para correr o método
     * @see notificationTimerRunning
     */
    private static void createTimerOnGoingChannel(NotificationManager notificationManager, Context context) {
        if (checkBuildVersionGreaterThanOreo()) {
            String timerOnGoingChannelName = context.getResources().getString(R.string.timer_onGoing_channel_name);
            String timerOnGoingChannelDescription = context.getResources().getString(R.string.timer_onGoing_channel_description);

            if (notificationManager.getNotificationChannel(TIMER_ON_GOING_CHANNEL_ID) == null) {

                NotificationChannel notificationChannel = new NotificationChannel(TIMER_ON_GOING_CHANNEL_ID,
                        timerOnGoingChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(timerOnGoingChannelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(VISIBILITY_PUBLIC);
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(noVibrate);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Define os atributos utilizados para o som do alarme
     */
    private static AudioAttributes getAlarmChannelAudioAttributes() {
        // USAGE_ALARM routes channel sound as an alarm. The null branch is reached only below API
        // 21, and every caller here runs only on API 26 or later, so callers always receive
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
        } else {
            return null;
        }

    }
}
