/*
 * Holds a countdown timer: its length as an "HH:MM:SS" string, counting and stopped flags, start
 * and pause readings on the SystemClock.elapsedRealtime clock, and a sound URI. startMode records
 * the start, schedules the end notification through AlarmManagerHelper and then saves the timer
 * with DataSource. getTimeLeft measures against that same clock, so startTime must come from
 * elapsedRealtime. cancelAlarmToNotify removes the notification and the scheduled alarm but leaves
 * the fields and the database as they are.
 */
package pt.dev.diogo.clock7.objetos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.AlarmManagerHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;

public class MyTimer {

    //VARIAVEIS

    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * Positions of hours, minutes and seconds, both in the split tempo string and in the array
     * from getTempoArray.
     */
    public static final int HORAS_INDEX = 0;
    public static final int MINUTES_INDEX = 1;
    public static final int SECONDS_INDEX = 2;

    public static final int ID = 77;

    private static final String TEMPO_PADRAO = "00:00:30"; //Timer de 30 segundos

    private String tempo;

    private int isCounting;
    private int isStopped;

    /**
     * startTime is an elapsedRealtime reading, which keeps counting through deep sleep and ignores
     * wall-clock changes, so the remaining time stays right across both.
     */
    private long startTime;
    private long pauseTime;

    private String soundUri;

    //CONSTRUTORES

    //Construtor base
    public MyTimer() {
        // Starts idle, with zero times and the system default alarm sound.
        tempo = TEMPO_PADRAO;

        isCounting = FALSE;
        isStopped = FALSE;

        startTime = 0;
        pauseTime = 0;

        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
    }

    //Construtor principal
    public MyTimer(String tempo, int isCounting, int isStopped, long startTime, long pauseTime, String soundUri) {
        this.tempo = tempo;

        this.isCounting = isCounting;
        this.isStopped = isStopped;

        this.startTime = startTime;
        this.pauseTime = pauseTime;

        this.soundUri = soundUri;
    }

    //Utils

    public void startMode(Context context) {
        // The start is set before activateAlarmToNotify runs, so scheduling sees the new start,
        // and the timer is saved last; pauseTime is cleared to 0.
        this.startTime = SystemClock.elapsedRealtime();
        this.pauseTime = 0;

        this.isCounting = TRUE;
        this.isStopped = FALSE;

        activateAlarmToNotify(context);

        saveTimer(context);
    }

    //Guarda/Salva o timer na base de dados

    public void saveTimer(Context context) {
        SQLiteDatabase db = MyDatabaseHelper.getsInstance(context).getWritableDatabase();
        DataSource dataSource = new DataSource(db, context);

        dataSource.guardaMyTimer(this);
    }

    public int[] getTempoArray() {
        // Needs three colon-separated numeric parts; fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException.
        String[] partes = tempo.split(":");

        int[] tempoPartido = new int[3];

        tempoPartido[HORAS_INDEX] = Integer.parseInt(partes[HORAS_INDEX]);
        tempoPartido[MINUTES_INDEX] = Integer.parseInt(partes[MINUTES_INDEX]);
        tempoPartido[SECONDS_INDEX] = Integer.parseInt(partes[SECONDS_INDEX]);

        return tempoPartido;
    }

    public long getTempoMilliseconds() {
        long milliseconds;

        int[] tempoPartido = getTempoArray();

        // Example: "01:02:03" gives 3600000 + 120000 + 3000 = 3723000 ms.
        milliseconds = TimeUnit.HOURS.toMillis(tempoPartido[HORAS_INDEX]) + TimeUnit.MINUTES.toMillis(tempoPartido[MINUTES_INDEX]) + TimeUnit.SECONDS.toMillis(tempoPartido[SECONDS_INDEX]);

        return milliseconds;
    }

    public long getTimeLeft() {
        return getTimeLeft(SystemClock.elapsedRealtime());
    }

    public long getTimeLeft(long systemTime) {
        long timeLeft;

        // The time remaining: the length minus the time since start. A 30 s timer started at
        // 1000 returns 10000 at 21000, and the value goes negative once the timer ends. pauseTime
        // plays no part.
        timeLeft = getTempoMilliseconds() - (systemTime - startTime);

        return timeLeft;
    }

    //Constroi e seta uma string com o tempo do timer

    public void buildAndSetTempo(String horas, String minutos, String segundos) {
        // No padding is added: "1", "5" and "0" give "1:5:0", which getTempoArray still parses.
        tempo = horas + ":" + minutos + ":" + segundos;
    }

    //Notification Helpers

    public void activateAlarmToNotify(Context context) {
        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

        alarmManagerHelper.scheduleTimerNotification(this);
    }

    //Cancela a notificação

    public void cancelAlarmToNotify(Context context) {
        //Remove a notificação da barra de status
        NotificationHelper.cancelTimerNotification(context);

        //Cancela o alarme do timer
        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

        // Only the scheduled alarm and the notification are removed; the timer's fields and saved
        // row stay unchanged.
        alarmManagerHelper.cancelaTimerAlarm();
    }

    //GETTERS

    public String getTempo() {
        return tempo;
    }

    public int getIsCounting() {
        return isCounting;
    }

    public int getIsStopped() {
        return isStopped;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setIsCounting(int isCounting) {
        this.isCounting = isCounting;
    }

    public void setIsStopped(int isStopped) {
        this.isStopped = isStopped;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

}
