/*
 * Models one alarm: its time as hour and minute strings, a one-off date, optional weekdays for
 * repeating, sound, vibration and snooze settings, and three request ids. Activating or cancelling
 * first writes the alarm to the database through DataSource and then schedules or cancels its
 * broadcasts through AlarmManagerHelper, so the stored cancelado flag follows each change. Date
 * helpers turn the fields into a Calendar for scheduling and into strings for lists, the lock
 * screen and snooze text. Parcelable lets an alarm travel in a Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package pt.dev.diogo.clock7.objetos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.AlarmManagerHelper;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.helpers.SharedPreferencesHelper;
import pt.dev.diogo.clock7.utils.AlarmReceiver;
import pt.dev.diogo.clock7.utils.ParcelableUtil;

public class Alarm implements Parcelable {

    //VARIAVEIS

    //region VARIAVEIS

    private static final String TAG = "Alarm";

    /**
     * Integer flags for the int on/off fields (temVibracao, temSom, cancelado, temSnooze), which
     * hold 1 or 0 instead of a boolean.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * Request ids for the main alarm, its snooze and its auto-snooze; verificaAlarmeEstaAtivo uses
     * each one as a PendingIntent request code to find this alarm's pending broadcasts.
     */
    private int id;
    private int idSnooze;
    private int idAutoSnooze;
    private int cancelado;
    private int temVibracao;
    private int temSom;
    private int snoozeInterval;
    private int temSnooze;

    /**
     * One-off date; month is zero-based as in Calendar.MONTH, so getDataString adds 1 when showing
     * it.
     */
    private int dayOfMonth;
    private int month;
    private int year;

    /**
     * Hour and minute are kept as text such as "06" and "00"; getHoursInt and getMinutesInt parse
     * them when a number is needed.
     */
    private String horas;
    private String minutos;
    private String nomeAlarme;

    private String soundString;
    private String soundUri;

    /**
     * Weekdays in Calendar.DAY_OF_WEEK numbering (Sunday is 1); an empty list means a one-off
     * alarm on the stored date, a non-empty one a repeating alarm.
     */
    private List<Integer> daysOfWeek;

    //endregion

    //CONSTRUTORES

    //region CONSTRUTORES

    public Alarm(Context context) {
        // Fixed ids 1, 2 and 3 until setUniqueId draws new ones; the date defaults to tomorrow, so
        // a new alarm at 06:00 starts in the future.
        id = 1;
        idSnooze = 2;
        idAutoSnooze = 3;

        setDefaultRingtone(context);

        daysOfWeek = new ArrayList<>();
        setDateToTomorrow();
        horas = "06";
        minutos = "00";
        nomeAlarme = "";
        temVibracao = TRUE;
        temSom = TRUE;
        cancelado = FALSE;
        temSnooze = TRUE;
        snoozeInterval = 1;
    }

    public Alarm(Alarm alarm) {
        // Goes through copiaValores, so the new alarm shares the source's daysOfWeek list.
        copiaValores(alarm);
    }

    public Alarm(int id, int idSnooze, int idAutoSnooze, String soundString, String soundUri, List<Integer> daysOfWeek, int dayOfMonth, int month, int year, String horas, String minutos, String nomeAlarme, int temVibracao, int temSom, int cancelado, int temSnooze, int snoozeInterval) {
        this.id = id;
        this.idSnooze = idSnooze;
        this.idAutoSnooze = idAutoSnooze;
        this.soundString = soundString;
        this.soundUri = soundUri;
        this.daysOfWeek = daysOfWeek;
        this.dayOfMonth = dayOfMonth;
        this.month = month;
        this.year = year;
        this.horas = horas;
        this.minutos = minutos;
        this.nomeAlarme = nomeAlarme;
        this.temVibracao = temVibracao;
        this.temSom = temSom;
        this.cancelado = cancelado;
        this.temSnooze = temSnooze;
        this.snoozeInterval = snoozeInterval;
    }

    //endregion

    //MÉTODOS

    //region MÉTODOS

    public void copiaValores(Alarm alarmCopia) {
        // Copies every field from alarmCopia, but daysOfWeek comes by reference from the getter,
        // so both alarms then share one list and editing one's weekdays changes the other's.
        this.id = alarmCopia.getId();
        this.idSnooze = alarmCopia.getIdSnooze();
        this.idAutoSnooze = alarmCopia.getIdAutoSnooze();
        this.soundString = alarmCopia.getSoundString();
        this.soundUri = alarmCopia.getSoundUri();
        this.daysOfWeek = alarmCopia.getDaysOfWeek();
        this.dayOfMonth = alarmCopia.getDayOfMonth();
        this.month = alarmCopia.getMonth();
        this.year = alarmCopia.getYear();
        this.horas = alarmCopia.getHoras();
        this.minutos = alarmCopia.getMinutos();
        this.nomeAlarme = alarmCopia.getNomeAlarme();
        this.temVibracao = alarmCopia.getTemVibracao();
        this.temSom = alarmCopia.getTemSom();
        this.cancelado = alarmCopia.getCancelado();
        this.temSnooze = alarmCopia.getTemSnooze();
        this.snoozeInterval = alarmCopia.getSnoozeInterval();
    }

    //Ringtone

    private void setDefaultRingtone(Context context) {
        // The ringtone title is resolved now, so soundString holds a readable name while soundUri
        // keeps the URI as a string for parcelling.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(context, alert);

        soundUri = alert.toString();
        soundString = defaultRingtone.getTitle(context);
    }

    public void setRingtone(Context context, Uri ringUri) {

        // A null URI leaves the current sound unchanged.
        if(ringUri != null) {

            Ringtone defaultRingtone = RingtoneManager.getRingtone(context, ringUri);

            soundUri = ringUri.toString();
            soundString = defaultRingtone.getTitle(context);
        }
    }

    //BundleRequestCode/Id

    public void setUniqueId(Context context) {
        // Replaces the three fixed ids with values read one after another from
        // SharedPreferencesHelper; call it before the alarm is scheduled, since cancelling and
        // verificaAlarmeEstaAtivo find the alarm by these ids.
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);

        id = sharedPreferencesHelper.getAlarmId();
        idSnooze = sharedPreferencesHelper.getAlarmId();
        idAutoSnooze = sharedPreferencesHelper.getAlarmId();
    }

    //Dates

    private void setDateToTomorrow() {
        // Only the date fields change here; hour and minute stay as they are.
        Calendar tomorrowCalendar = DateAndTimeHelper.getTomorrowCalendar();

        dayOfMonth = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        month = tomorrowCalendar.get(Calendar.MONTH);
        year = tomorrowCalendar.get(Calendar.YEAR);
    }

    public void setHorasEminutos(String horasEminutos) {
        // Expects "HH:mm": "07:30" gives horas "07" and minutos "30"; a string without a colon
        // makes index 1 throw ArrayIndexOutOfBoundsException.
        horas = horasEminutos.split(":")[0];
        minutos = horasEminutos.split(":")[1];
    }

    //Método que retorna os milissegundos que faltam para a próxima vez que o alarme toca (caso tenha marcado um dia da semana em que vai tocar novamente)

    public long getTimeLeftForNextWeekDayAlarm() {
        //Calendar onde vai ser verificado os dias da semana no qual é preciso mudar
        Calendar currentCalendar = Calendar.getInstance();

        // currentDay marks today so that a listed weekday whose time has already passed today is
        // skipped.
        int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);

        //Calendar que vai ser comparado
        Calendar calendarToCompareCalendar = Calendar.getInstance();
        // This calendar is today at the alarm's hour and minute, and it moves forward one day
        // together with currentCalendar on each pass of the loop.
        calendarToCompareCalendar.set(Calendar.HOUR_OF_DAY, getHoursInt());
        calendarToCompareCalendar.set(Calendar.MINUTE, getMinutesInt());
        calendarToCompareCalendar.set(Calendar.SECOND, 0);
        calendarToCompareCalendar.set(Calendar.MILLISECOND, 0);

        //Percorre a lista dos dias da semana até encontrar a data após a data actual em que tem que tocar
        while (!daysOfWeek.contains(currentCalendar.get(Calendar.DAY_OF_WEEK)) || (currentDay == currentCalendar.get(Calendar.DAY_OF_YEAR) && !calendarToCompareCalendar.after(currentCalendar))) {
            //Aumenta a data em 1 dia
            currentCalendar.add(Calendar.DAY_OF_WEEK, 1);
            calendarToCompareCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // Example: on a Monday at 08:00 with an alarm at 07:00 and only Monday listed, today fails
        // because 07:00 is not after 08:00, Tuesday to Sunday are not listed, and the loop stops
        // on the next Monday, returning about 7 days minus 1 hour. The loop ends only on a listed
        // weekday, so daysOfWeek must not be empty.
        return calendarToCompareCalendar.getTimeInMillis() - System.currentTimeMillis();
    }

    //Getters

    public int getHoursInt() {
        // A null or non-numeric horas is logged and read as 0, so the alarm falls back to hour 0
        // instead of failing.
        int hora = 0;

        try {
            hora = Integer.parseInt(horas);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Could not parse hours " + e);
        }

        return hora;
    }

    public int getMinutesInt() {
        // Same rule as getHoursInt: unparsable minutes count as 0.
        int minuto = 0;

        try {
            minuto = Integer.parseInt(minutos);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Could not parse minutes " + e);
        }

        return minuto;
    }

    public Calendar getCalendarForAlarm() {
        Calendar calendarAux = Calendar.getInstance();
        // Starts from now and then replaces the date, hour and minute; seconds and milliseconds
        // are zeroed so comparisons and scheduling use the exact minute.
        calendarAux.setTimeInMillis(System.currentTimeMillis());
        calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendarAux.set(Calendar.MONTH, month);
        calendarAux.set(Calendar.YEAR, year);

        int hoursInt = getHoursInt();
        int minutesInt = getMinutesInt();

        calendarAux.set(Calendar.HOUR_OF_DAY, hoursInt);
        calendarAux.set(Calendar.MINUTE, minutesInt);

        calendarAux.set(Calendar.SECOND, 0);
        calendarAux.set(Calendar.MILLISECOND, 0);

        return calendarAux;
    }

    public String getHorasParaMostrar(boolean format24h) {

        String horasParaMostrar;

        // 24-hour output joins the stored strings unchanged, so "06" and "00" give "06:00";
        // 12-hour output comes from DateAndTimeHelper.
        if (!format24h) {
            horasParaMostrar = DateAndTimeHelper.convert24to12hString(horas, minutos);
        } else {
            horasParaMostrar = horas + ":" + minutos;
        }

        return horasParaMostrar;
    }

    public String getDataString() {
        // Month is zero-based, so 5 March (month 2) shows as "5/3".
        return dayOfMonth + "/" + (month + 1);
    }

    public String getDataStringForLockScreenActivity() {
        // Uses today's date, not the alarm's stored date.
        Calendar calendarAux = Calendar.getInstance();

        String monthName = DateAndTimeHelper.getCurrentMonthName();

        String weekDay = DateAndTimeHelper.getWeekDayNameWithCalendar(calendarAux);

        return weekDay + ", " + monthName + " " + calendarAux.get(Calendar.DAY_OF_MONTH);
    }

    public String getAndCorrectDateForAlarmsListView(boolean repetirAlarme) {

        // The weekday name and dataString are both taken from the stored date before any
        // correction below.
        Calendar alarmCalendar = getCalendarForAlarm();
        Calendar tomorrowCalendar = DateAndTimeHelper.getTomorrowCalendar();

        String dataString = getDataString();
        String weekDayName = DateAndTimeHelper.getWeekDayNameWithCalendar(alarmCalendar);

        // Changes the alarm: a date already past is moved to tomorrow in memory, though nothing
        // here saves it. When repetirAlarme is true the text still shows the old date computed
        // above; otherwise it is rebuilt from tomorrow, with getDataString called again to read
        // the new fields.
        if (alarmCalendar.before(Calendar.getInstance())) { //Ja nao tem a data do alarme no futuro
            setDateToTomorrow();

            if (repetirAlarme) {
                //Repete o alarme

                //Mostra a data do alarme
                dataString = weekDayName + ", " + dataString;
            } else {

                //Marca o amanha

                weekDayName = DateAndTimeHelper.getWeekDayNameWithCalendar(tomorrowCalendar);

                dataString = weekDayName + ", " + getDataString();

            }


        } else {
            //Mostra a data do alarme
            dataString = weekDayName + ", " + dataString;
        }

        return dataString;

    }

    public String getSnoozeIntervalString(Resources resources) {
        // snoozeInterval is passed twice: once to choose the plural form and once as the format
        // argument for the number.
        return resources.getQuantityString(R.plurals.snooze_interval_minutes, snoozeInterval, snoozeInterval);
    }

    public String getSnoozeTriggerTimeString(Context context) {
        Calendar calendarAux = Calendar.getInstance();
        // The snooze fires snoozeInterval minutes from now: at 10:58 with an interval of 5 this
        // gives "11:03", or "11:03" with an AM/PM marker from the default locale in 12-hour mode.
        calendarAux.add(Calendar.MINUTE, snoozeInterval);

        SimpleDateFormat sdf;

        if (DateAndTimeHelper.is24hours(context)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        return sdf.format(calendarAux.getTimeInMillis());
    }

    //Alarmes

    public byte[] getAsByteArray() {
        return ParcelableUtil.marshall(this);
    }

    //Ativa o alarme (marca um alarme para tocar na data do alarme)

    public boolean ativaAlarme(Context context) {
        /*
         * Cria o Alarm en sí
         * E guarda o alarme na base de dados como não cancelado
         */
        boolean sucessoMarcaAlarme = true;

        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

        // No weekdays means a one-off alarm, which is refused with a Toast and a false result
        // unless its minute is after now; a repeating alarm is always accepted and true is
        // returned.
        if (daysOfWeek.size() == 0) {

            //Alarme de uma só vez

            //Erro caso a data do alarme já tenha ocorrido
            if (!verificaDataFuturo()) {

                String erroDataNoPassado = context.getResources().getString(R.string.alarm_impossible_to_set_in_past);

                sucessoMarcaAlarme = false;

                Toast.makeText(context, erroDataNoPassado, Toast.LENGTH_SHORT).show();
            } else {
                // cancelado is cleared and the alarm saved before scheduling, so the database
                // shows it active by the time AlarmManagerHelper sets it.
                cancelado = FALSE;

                guardaAlarmeDb(context);

                //Marca o alarme
                alarmManagerHelper.scheduleSingleAlarm(this);
            }

        } else {
            //Alarme com varios dias marcados

            cancelado = FALSE;

            guardaAlarmeDb(context);

            //Marca o alarme
            alarmManagerHelper.scheduleRepeatingAlarm(this);
        }

        return sucessoMarcaAlarme;
    }

    //Cancela completamente o alarme

    public void fullAlarmCancel(Context context) {

        // Saves the cancelled state first, then cancels the main, snooze and auto-snooze alarms
        // and any shown notification.
        cancelado = TRUE;

        guardaAlarmeDb(context);

        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

        //Pede para cancelar o Alarm
        alarmManagerHelper.cancelAlarm(this);
        alarmManagerHelper.cancelaSnoozeAlarm(this);
        alarmManagerHelper.cancelAutoSnoozeAlarm(this);

        //Cancela a notifiação se estiver ativa
        NotificationHelper.cancelAlarmNotification(this, context);
    }

    //Cancela o alarme pre-marcado

    public void cancelaAlarme(Context context) {
        // Marks the alarm cancelled but cancels only the main and snooze alarms; unlike
        // fullAlarmCancel, the auto-snooze alarm and the notification are left in place.
        cancelado = TRUE;

        guardaAlarmeDb(context);

        AlarmManagerHelper alarmManagerHelper = new AlarmManagerHelper(context);

        //Pede para cancelar o Alarm
        alarmManagerHelper.cancelAlarm(this);
        alarmManagerHelper.cancelaSnoozeAlarm(this);
    }

    //Guarda/Salva o alarme na base de dados

    private void guardaAlarmeDb(Context context) {
        // Gets the writable database from the shared helper on each call; DataSource.guardaAlarme
        // does the actual write.
        SQLiteDatabase db = MyDatabaseHelper.getsInstance(context).getWritableDatabase();
        new DataSource(db, context).guardaAlarme(this);
    }

    //Verifica se o alarme está ativo

    public boolean verificaAlarmeEstaAtivo(Context context) {
        boolean estadoAlarme;

        // A one-off alarm counts as active while any of its three broadcasts is still pending;
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one. A match needs the
        // same request id and an Intent for AlarmReceiver that equals the scheduled one apart from
        // extras.
        if (daysOfWeek.size() == 0) {
            //Alarme de uma só vez

            estadoAlarme = true;

            //Verifica se existe pending Intents para esse alarme
            PendingIntent pendingIntentAlarme = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(context, idSnooze, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            PendingIntent pendingIntentAutoSnooze = PendingIntent.getBroadcast(context, idAutoSnooze, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);

            if (pendingIntentAlarme == null && pendingIntentSnooze == null && pendingIntentAutoSnooze == null) {
                estadoAlarme = false;
            }
        } else {
            //Alarme com dias marcados

            if (cancelado != FALSE) {
                estadoAlarme = false;
            } else {
                estadoAlarme = true;
            }
        }

        return estadoAlarme;
    }

    //Verificador Data Futuro
    public boolean verificaDataFuturo() {
        // Strictly after: an alarm for the current minute already counts as past, because
        // getCalendarForAlarm zeroes the seconds.
        return getCalendarForAlarm().after(Calendar.getInstance());
    }

    //endregion

    //PARCELABLE

    //region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly; a new field has
        // to go in the same place in both.
        dest.writeInt(id);
        dest.writeInt(idSnooze);
        dest.writeInt(idAutoSnooze);
        dest.writeString(soundString);
        dest.writeString(soundUri);
        dest.writeList(daysOfWeek);
        dest.writeInt(dayOfMonth);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeString(horas);
        dest.writeString(minutos);
        dest.writeString(nomeAlarme);
        dest.writeInt(temVibracao);
        dest.writeInt(temSom);
        dest.writeInt(cancelado);
        dest.writeInt(temSnooze);
        dest.writeInt(snoozeInterval);
    }

    /**
     * Android rebuilds alarms from a Parcel through CREATOR, which calls the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Alarm> CREATOR
            = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    private Alarm(Parcel parcel) {
        id = parcel.readInt();
        idSnooze = parcel.readInt();
        idAutoSnooze = parcel.readInt();
        soundString = parcel.readString();
        soundUri = parcel.readString();

        // A fresh list is filled here, so an alarm read from a Parcel never shares daysOfWeek with
        // the one that was written.
        daysOfWeek = new ArrayList<>();

        parcel.readList(daysOfWeek, Alarm.class.getClassLoader());

        dayOfMonth = parcel.readInt();
        month = parcel.readInt();
        year = parcel.readInt();

        horas = parcel.readString();
        minutos = parcel.readString();

        nomeAlarme = parcel.readString();

        temVibracao = parcel.readInt();
        temSom = parcel.readInt();

        cancelado = parcel.readInt();
        temSnooze = parcel.readInt();

        snoozeInterval = parcel.readInt();
    }

    //endregion

    //GETTERS SETTERS COMUNS


    public int getId() {
        return id;
    }

    public int getIdSnooze() {
        return idSnooze;
    }

    public int getIdAutoSnooze() {
        return idAutoSnooze;
    }

    public String getSoundString() {
        return soundString;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public String getHoras() {
        return horas;
    }

    public String getMinutos() {
        return minutos;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public String getNomeAlarme() {
        return nomeAlarme;
    }

    public int getTemVibracao() {
        return temVibracao;
    }

    public int getTemSom() {
        return temSom;
    }

    public int getCancelado() {
        return cancelado;
    }

    public int getTemSnooze() {
        return temSnooze;
    }

    public int getSnoozeInterval() {
        return snoozeInterval;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setHoras(String horas) {
        this.horas = horas;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this alarm.
     */
    public void setDaysOfWeek(List<Integer> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setTemVibracao(int temVibracao) {
        this.temVibracao = temVibracao;
    }

    public void setTemSom(int temSom) {
        this.temSom = temSom;
    }

    public void setNomeAlarme(String nomeAlarme) {
        this.nomeAlarme = nomeAlarme;
    }

    public void setTemSnooze(int temSnooze) {
        this.temSnooze = temSnooze;
    }

    public void setSnoozeInterval(int snoozeInterval) {
        this.snoozeInterval = snoozeInterval;
    }

}
