/*
 * Reads and writes the app's SQLite tables for the stopwatch, its lap marks, alarms with their
 * weekday rows, time zones and the timer, all through the database and context given to the
 * constructor. The public guarda methods act as upserts: each first runs a query to see whether a
 * matching row exists, then calls a private update or insert built from a shared ContentValues
 * helper. Stopwatch and timer state are kept to one row by inserting only when their table is
 * empty, while marks are replaced wholesale. Alarm rows and weekDays rows are kept in step by
 * alarm id, and time zones are keyed by country name plus zone name.
 */
package pt.dev.diogo.clock7.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.objetos.Marca;
import pt.dev.diogo.clock7.objetos.MyTimer;
import pt.dev.diogo.clock7.objetos.StopWatchInfo;
import pt.dev.diogo.clock7.objetos.TimeZone;

public class DataSource {

    private static final String TAG = "DataSource";
    /**
     * Shared by every read and write; no method here closes it, so opening and closing it stays
     * with the caller.
     */
    private SQLiteDatabase database;
    /**
     * Only needed for alarms, to give a new alarm its id and to cancel alarms being deleted; the
     * other tables never use it.
     */
    private Context context;

    /**
     * Shared by the time-zone existence check and the selection lookup; it selects only
     * adicionado, the one column the lookup reads.
     */
    private static final String TIMEZONE_QUERY_COUNTRYNAME_ZONENAME = "SELECT adicionado FROM timezone WHERE countryName = ? AND zoneName = ?";

    public DataSource(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
    }

    // stopwatch
    public StopWatchInfo getStopWatchInfo() {

        ArrayList<StopWatchInfo> listStopWatchInfo = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM stopwatch", null);

        // With no stopwatch saved this returns null rather than an empty object, so callers must
        // check before using the result.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        do {
            int isCounting = cursor.getInt(cursor.getColumnIndexOrThrow("isCounting"));
            int isStopped = cursor.getInt(cursor.getColumnIndexOrThrow("isStopped"));
            long start = cursor.getLong(cursor.getColumnIndexOrThrow("start"));
            long startSecundario = cursor.getLong(cursor.getColumnIndexOrThrow("startSecundario"));
            long pausa = cursor.getLong(cursor.getColumnIndexOrThrow("pausa"));
            long pausaSecundaria = cursor.getLong(cursor.getColumnIndexOrThrow("pausaSecundaria"));
            StopWatchInfo stopWatchInfo = new StopWatchInfo(isCounting, isStopped, start, startSecundario, pausa, pausaSecundaria);

            listStopWatchInfo.add(stopWatchInfo);
        } while (cursor.moveToNext());
        cursor.close();

        // Every row is read into the list but only the first is returned; guardaStopWatchInfo
        // inserts only into an empty table, so there is one row.
        return listStopWatchInfo.get(0);
    }

    private void insereStopWatchInfo(StopWatchInfo stopWatchInfo) {
        ContentValues values = getStopWatchContentValues(stopWatchInfo);
        database.insert("stopwatch", null, values);
    }

    private void updateStopWatchInfo(StopWatchInfo stopWatchInfo) {
        ContentValues values = getStopWatchContentValues(stopWatchInfo);
        // No WHERE clause, so every row in the table is overwritten; this relies on
        // guardaStopWatchInfo keeping the table to a single row.
        database.update("stopwatch", values, null, null);
    }

    public void guardaStopWatchInfo(StopWatchInfo stopWatchInfo) {
        if (verificaSeJaTemStopWatch()) {
            updateStopWatchInfo(stopWatchInfo);
        } else {
            insereStopWatchInfo(stopWatchInfo);
        }
    }

    private boolean verificaSeJaTemStopWatch() {
        Cursor cursor = database.rawQuery("SELECT * FROM stopwatch", null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    private ContentValues getStopWatchContentValues(StopWatchInfo stopWatchInfo) {

        ContentValues values = new ContentValues();
        values.put("isCounting", stopWatchInfo.getIsCounting());
        values.put("isStopped", stopWatchInfo.getIsStopped());
        values.put("start", stopWatchInfo.getStart());
        values.put("startSecundario", stopWatchInfo.getStartSecundario());
        values.put("pausa", stopWatchInfo.getPausa());
        values.put("pausaSecundaria", stopWatchInfo.getPausaSecundaria());

        return values;
    }



    // marcas

    public ArrayList<Marca> getMarcas() {

        ArrayList<Marca> listMarcas = new ArrayList<>();
        // Descending id order, so marks with ids 1, 2 and 3 come back as 3, 2, 1; an empty table
        // gives an empty list, never null.
        Cursor cursor = database.rawQuery("SELECT * FROM marcas ORDER BY id desc", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return listMarcas;
        }

        cursor.moveToFirst();
        do {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String tempoMarcaPrincipal = cursor.getString(cursor.getColumnIndexOrThrow("tempoMarcaPrincipal"));
            String tempoMarcaSecundaria = cursor.getString(cursor.getColumnIndexOrThrow("tempoMarcaSecundaria"));
            Marca marca = new Marca(id, tempoMarcaPrincipal, tempoMarcaSecundaria);
            listMarcas.add(marca);
        } while (cursor.moveToNext());
        cursor.close();

        return listMarcas;
    }

    private void insereMarcas(ArrayList<Marca> listMarcas) {

        for (Marca marca: listMarcas) {
            ContentValues values = new ContentValues();
            // The id is copied from the Marca, not generated by the database, so getMarcas returns
            // the same ids and order that were saved.
            values.put("id", marca.getId());
            values.put("tempoMarcaPrincipal", marca.getTempoMarcaPrincipal());
            values.put("tempoMarcaSecundaria", marca.getTempoMarcaSecundaria());

            database.insert("marcas", null, values);
        }
    }

    /**
     * Replaces the whole table: marks missing from the list are lost, and an empty list leaves the
     * table empty.
     */
    public void guardaMarcas(ArrayList<Marca> listaMarcas) {

        // eliminar todas as marcas da base de dados
        if (verificaSeTemMarcas()) {
            eliminaTodasMarcas();
        }

        // inserir todas as marcas da lista

        insereMarcas(listaMarcas);
    }

    private void eliminaTodasMarcas() {
        database.delete("marcas", null, null);
    }

    private boolean verificaSeTemMarcas() {
        Cursor cursor = database.rawQuery("SELECT * FROM marcas", null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    // alarmes

    public ArrayList<Alarm> getAllAlarmes() {

        Log.d(TAG, "getAllAlarmes()");

        ArrayList<Alarm> listaAlarmes = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM alarmes", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return listaAlarmes;
        }

        cursor.moveToFirst();
        do {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            int idSnooze = cursor.getInt(cursor.getColumnIndexOrThrow("idSnooze"));
            int idAutoSnooze = cursor.getInt(cursor.getColumnIndexOrThrow("idAutoSnooze"));
            String soundName = cursor.getString(cursor.getColumnIndexOrThrow("soundString"));
            String soundUri = cursor.getString(cursor.getColumnIndexOrThrow("soundUri"));
            // The days come from the weekDays table by this alarm's id, one extra query per alarm
            // row while the outer cursor is still open.
            List<Integer> daysOfWeek = getListWeekDays(id);
            int dayOfMonth = cursor.getInt(cursor.getColumnIndexOrThrow("dayOfMonth"));
            int month = cursor.getInt(cursor.getColumnIndexOrThrow("month"));
            int year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
            String horas = cursor.getString(cursor.getColumnIndexOrThrow("horas"));
            String minutos = cursor.getString(cursor.getColumnIndexOrThrow("minutos"));
            String nomeAlarme = cursor.getString(cursor.getColumnIndexOrThrow("nomeAlarme"));
            int temVibracao = cursor.getInt(cursor.getColumnIndexOrThrow("temVibracao"));
            int temSom = cursor.getInt(cursor.getColumnIndexOrThrow("temSom"));
            int cancelado = cursor.getInt(cursor.getColumnIndexOrThrow("cancelado"));
            int temSnooze = cursor.getInt(cursor.getColumnIndexOrThrow("temSnooze"));
            int snoozeInterval = cursor.getInt(cursor.getColumnIndexOrThrow("snoozeInterval"));

            Alarm alarme = new Alarm(id, idSnooze, idAutoSnooze, soundName, soundUri, daysOfWeek, dayOfMonth, month, year, horas, minutos, nomeAlarme, temVibracao, temSom, cancelado, temSnooze, snoozeInterval);
            listaAlarmes.add(alarme);
        } while (cursor.moveToNext());
        cursor.close();

        return listaAlarmes;
    }

    private void insereAlarme(Alarm alarme) {
        ContentValues values = getContentValuesForAlarm(alarme);
        database.insert("alarmes", null, values);
        // Once inserted the alarm row exists, so the call re-enters guardaAlarme, takes the update
        // path, rewrites the same values and, through updateAlarme, writes the weekDays row. An
        // alarm with no days gets no weekDays row at all.
        if (alarme.getDaysOfWeek().size() > 0) {
            // guarda daysOfWeek, impede criar um registo vazio
            guardaAlarme(alarme);
        }
    }

    private boolean verificaSeExisteAlarm(Alarm alarme) {
        Cursor cursor = database.rawQuery("SELECT id FROM alarmes WHERE id = ?",
                new String[] {String.valueOf(alarme.getId())});
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    private void updateAlarme(Alarm alarm) {
        ContentValues values = getContentValuesForAlarm(alarm);
        database.update("alarmes", values,
                "id = " + alarm.getId(), null);
        // The weekDays row follows the day list: a non-empty list is upserted, an empty one
        // deletes any row left from an earlier save, so an alarm saved again without days no
        // longer reads back the old ones.
        if (alarm.getDaysOfWeek().size() > 0) {
            // guarda aldarmeDaysOfWeek, se ainda não existir, guarda-os
            guardaWeekDays(alarm);
        } else {
            // elimina daysOfWeek que ficaram obsoletos
            if (verificaSeExistemWeekDays(alarm)) {
                deleteWeekDays(alarm);
            }
        }
    }

    /**
     * Existence is decided by id. Only an alarm not yet stored goes through setUniqueId, and the
     * insert then uses whatever id that call leaves on the object, so a stored alarm keeps its id
     * across saves.
     */
    public void guardaAlarme(Alarm alarme) {
        if (verificaSeExisteAlarm(alarme)) {
            updateAlarme(alarme);
        } else {
            alarme.setUniqueId(context);
            insereAlarme(alarme);
        }
    }

    public void deleteAlarmes(ArrayList<Alarm> deleteList) {

        for (Alarm alarme: deleteList) {
            // Each alarm is cancelled, with its auto-snooze and notification, before its row is removed.
            alarme.fullAlarmCancel(context);
            database.delete("alarmes", "id = " + alarme.getId(), null);
            // Its weekDays row goes too, or a later alarm given the same id would inherit the days.
            deleteWeekDays(alarme);
        }
    }

    /**
     * Holds every alarms column except the days, which live in the weekDays table keyed by
     * idAlarm.
     */
    private ContentValues getContentValuesForAlarm(Alarm alarme) {
        ContentValues values = new ContentValues();
        values.put("id", alarme.getId());
        values.put("idSnooze", alarme.getIdSnooze());
        values.put("idAutoSnooze", alarme.getIdAutoSnooze());
        values.put("soundString", alarme.getSoundString());
        values.put("soundUri", alarme.getSoundUri());
        values.put("dayOfMonth", alarme.getDayOfMonth());
        values.put("month", alarme.getMonth());
        values.put("year", alarme.getYear());
        values.put("horas", alarme.getHoras());
        values.put("minutos", alarme.getMinutos());
        values.put("nomeAlarme", alarme.getNomeAlarme());
        values.put("temVibracao", alarme.getTemVibracao());
        values.put("temSom", alarme.getTemSom());
        values.put("cancelado", alarme.getCancelado());
        values.put("temSnooze", alarme.getTemSnooze());
        values.put("snoozeInterval", alarme.getSnoozeInterval());

        return values;
    }
    // weekDays

    private List<Integer> getListWeekDays(long idAlarm) {
        List<Integer> daysOfWeek = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM weekDays WHERE idAlarm = ?", new String[] {String.valueOf(idAlarm)});

        if (cursor.getCount() == 0) {
            cursor.close();
            return daysOfWeek;
        }

        cursor.moveToFirst();

        // Only the first weekDays row for the alarm is read; the columns are listed Sunday to
        // Saturday so that array index i maps to day number i + 1.
        int sunday = cursor.getInt(cursor.getColumnIndexOrThrow("sunday"));
        int monday = cursor.getInt(cursor.getColumnIndexOrThrow("monday"));
        int tuesday = cursor.getInt(cursor.getColumnIndexOrThrow("tuesday"));
        int wednesday = cursor.getInt(cursor.getColumnIndexOrThrow("wednesday"));
        int thursday = cursor.getInt(cursor.getColumnIndexOrThrow("thursday"));
        int friday = cursor.getInt(cursor.getColumnIndexOrThrow("friday"));
        int saturday = cursor.getInt(cursor.getColumnIndexOrThrow("saturday"));

        int[] days = {sunday, monday, tuesday, wednesday, thursday, friday, saturday};

        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                // Example: monday = 1 and friday = 1 with the rest 0 gives [2, 6]. Only a stored
                // value of exactly 1 counts as selected.
                daysOfWeek.add(i + 1);
            }
        }

        cursor.close();

        return daysOfWeek;
    }

    private void insereDaysOfWeek(Alarm alarm) {
        List<Integer> daysOfWeek = alarm.getDaysOfWeek();
        Integer sunday = 0;
        Integer monday = 0;
        Integer tuesday = 0;
        Integer wednesday = 0;
        Integer thursday = 0;
        Integer friday = 0;
        Integer saturday = 0;

        // Inverse of getListWeekDays: day 1 is Sunday up to 7 for Saturday, and any other number
        // in the list is ignored. Example: [1, 7] stores sunday = 1 and saturday = 1, the other
        // five 0.
        if (daysOfWeek.contains(1)) {
            sunday = 1;
        }
        if (daysOfWeek.contains(2)) {
            monday = 1;
        }
        if (daysOfWeek.contains(3)) {
            tuesday = 1;
        }
        if (daysOfWeek.contains(4)) {
            wednesday = 1;
        }
        if (daysOfWeek.contains(5)) {
            thursday = 1;
        }
        if (daysOfWeek.contains(6)) {
            friday = 1;
        }
        if (daysOfWeek.contains(7)) {
            saturday = 1;
        }

        ContentValues values = new ContentValues();
        values.put("idAlarm", alarm.getId());
        values.put("sunday", sunday);
        values.put("monday", monday);
        values.put("tuesday", tuesday);
        values.put("wednesday", wednesday);
        values.put("thursday", thursday);
        values.put("friday", friday);
        values.put("saturday", saturday);

        database.insert("weekDays", null, values);
    }

    /**
     * Same day mapping as insereDaysOfWeek, but rewrites the row already matched by idAlarm so the
     * alarm keeps a single weekDays row.
     */
    private void updateDaysOfWeek(Alarm alarm) {
        List<Integer> daysOfWeek = alarm.getDaysOfWeek();
        Integer sunday = 0;
        Integer monday = 0;
        Integer tuesday = 0;
        Integer wednesday = 0;
        Integer thursday = 0;
        Integer friday = 0;
        Integer saturday = 0;

        if (daysOfWeek.contains(1)) {
            sunday = 1;
        }
        if (daysOfWeek.contains(2)) {
            monday = 1;
        }
        if (daysOfWeek.contains(3)) {
            tuesday = 1;
        }
        if (daysOfWeek.contains(4)) {
            wednesday = 1;
        }
        if (daysOfWeek.contains(5)) {
            thursday = 1;
        }
        if (daysOfWeek.contains(6)) {
            friday = 1;
        }
        if (daysOfWeek.contains(7)) {
            saturday = 1;
        }

        ContentValues values = new ContentValues();
        values.put("idAlarm", alarm.getId());
        values.put("sunday", sunday);
        values.put("monday", monday);
        values.put("tuesday", tuesday);
        values.put("wednesday", wednesday);
        values.put("thursday", thursday);
        values.put("friday", friday);
        values.put("saturday", saturday);

        database.update("weekDays", values, "idAlarm"
                + " = " + alarm.getId(), null);
    }

    private boolean verificaSeExistemWeekDays(Alarm alarm) {
        Cursor cursor = database.rawQuery("SELECT idAlarm FROM weekDays WHERE idAlarm = " + alarm.getId(), null);
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    /**
     * Called from updateAlarme, so by then the alarm row itself is already stored.
     */
    private void guardaWeekDays(Alarm alarm) {
        if (verificaSeExistemWeekDays(alarm)) {
            updateDaysOfWeek(alarm);
        } else {
            insereDaysOfWeek(alarm);
        }
    }

    /**
     * Removes every weekDays row for the alarm id; when none exists nothing changes.
     */
    private void deleteWeekDays(Alarm alarm) {
        database.delete("weekDays", "idAlarm"
                + " = " + alarm.getId(), null);
    }


    // TIMEZONE

    public ArrayList<TimeZone> getTimeZones() {
        ArrayList<TimeZone> listaTimezone = new ArrayList<>();
        // Every stored zone, selected or not; an empty table gives an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM timezone", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return listaTimezone;
        }

        cursor.moveToFirst();
        do {

            String countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
            String countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
            String zoneName = cursor.getString(cursor.getColumnIndexOrThrow("zoneName"));
            long gmtOffset = cursor.getLong(cursor.getColumnIndexOrThrow("gmtOffset"));
            long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp"));
            int adicionado = cursor.getInt(cursor.getColumnIndexOrThrow("adicionado"));

            TimeZone timeZone = new TimeZone(countryCode, countryName, zoneName, gmtOffset, timeStamp, adicionado);
            listaTimezone.add(timeZone);
        } while (cursor.moveToNext());
        cursor.close();

        return listaTimezone;
    }

    public ArrayList<TimeZone> getTimeZonesAdicionadas() {

        ArrayList<TimeZone> listaTimezonesAdicionadas = new ArrayList<>();
        // Filters on the stored flag value 1; when no zone matches, the result is an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM timezone WHERE adicionado = 1", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return listaTimezonesAdicionadas;
        }

        cursor.moveToFirst();

        do {

            String countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
            String countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
            String zoneName = cursor.getString(cursor.getColumnIndexOrThrow("zoneName"));
            long gmtOffset = cursor.getLong(cursor.getColumnIndexOrThrow("gmtOffset"));
            long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp"));
            int adicionado = cursor.getInt(cursor.getColumnIndexOrThrow("adicionado"));

            TimeZone timeZone = new TimeZone(countryCode, countryName, zoneName, gmtOffset, timeStamp, adicionado);
            listaTimezonesAdicionadas.add(timeZone);

        } while (cursor.moveToNext());
        cursor.close();

        return listaTimezonesAdicionadas;
    }

    private void insereTimeZone(TimeZone timeZone) {

        ContentValues values = getContentValuesForTimeZone(timeZone);
        database.insert("timezone", null, values);
    }

    /**
     * Upserts each parsed zone by country name plus zone name. The update writes every column,
     * adicionado included, from the given object, so the stored flag takes whatever value that
     * object carries.
     */
    public void guardaTimeZones(ArrayList<TimeZone> listTimeZone) {

        for (TimeZone timeZone : listTimeZone) {
            if (verificaSeExisteTimezone(timeZone)) {
                updateTimeZone(timeZone);
            } else {
                insereTimeZone(timeZone);
            }
        }
    }

    /**
     * Same upsert as a single pass of guardaTimeZones, used by the selection setters below.
     */
    private void guardar1TimeZone(TimeZone timeZone) {
        if (verificaSeExisteTimezone(timeZone)) {
            updateTimeZone(timeZone);
        } else {
            insereTimeZone(timeZone);
        }
    }

    private void updateTimeZone(TimeZone timeZone) {

        // Country name and zone name together identify a row, so the same zone name under two
        // countries stays as two rows.
        String selection = "countryName = ? AND zoneName = ?";
        String[] args = {timeZone.getCountryName(), timeZone.getZoneName()};
        ContentValues values = getContentValuesForTimeZone(timeZone);

        database.update("timezone", values, selection, args);

    }

    private ContentValues getContentValuesForTimeZone(TimeZone timeZone) {
        ContentValues values = new ContentValues();
        values.put("countryCode", timeZone.getCountryCode());
        values.put("countryName", timeZone.getCountryName());
        values.put("zoneName", timeZone.getZoneName());
        values.put("gmtOffset", timeZone.getGmtOffset());
        values.put("timeStamp", timeZone.getTimestamp());
        values.put("adicionado", timeZone.getAdicionado());

        return values;
    }

    /**
     * Sets the flag on the caller's own objects before saving, so they show it afterwards; a zone
     * not yet stored is inserted already marked.
     */
    public void setSelectedTimeZones(ArrayList<TimeZone> listaTimezonesAdicionadas) {

        for (TimeZone timeZone: listaTimezonesAdicionadas) {
            timeZone.setAdicionado(TimeZone.TRUE);
            guardar1TimeZone(timeZone);
        }
    }

    public void setSelectedTimeZones(TimeZone timeZone) {

        timeZone.setAdicionado(TimeZone.TRUE);
        guardar1TimeZone(timeZone);
    }

    /**
     * Clears the flag the same way; a zone missing from the table is inserted with the cleared
     * flag rather than skipped.
     */
    public void setUnselectTimeZones(ArrayList<TimeZone> listaUnselected) {
        for (TimeZone timeZone: listaUnselected) {
            timeZone.setAdicionado(TimeZone.FALSE);
            guardar1TimeZone(timeZone);
        }
    }

    private boolean verificaSeExisteTimezone(TimeZone timeZone) {

        String countryName = timeZone.getCountryName();
        String zoneName = timeZone.getZoneName();

        Cursor cursor = database.rawQuery(TIMEZONE_QUERY_COUNTRYNAME_ZONENAME, new String[] {countryName, zoneName});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns the stored adicionado value of the first matching row, or 0 when the zone is not
     * stored, so an unknown zone reads the same as one stored with 0.
     */
    public int verificaSeTimeZoneEstaAdicionado(String countryName, String zoneName) {

        Cursor cursor = database.rawQuery(TIMEZONE_QUERY_COUNTRYNAME_ZONENAME, new String[] {countryName, zoneName});
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        int adicionado = cursor.getInt(cursor.getColumnIndexOrThrow("adicionado"));
        cursor.close();
        return adicionado;
    }


    // TIMER

    public MyTimer getMyTimer() {

        // Only the first timer row is read; with none, a default-built MyTimer is returned instead
        // of null, unlike getStopWatchInfo.
        Cursor cursor = database.rawQuery("SELECT * FROM timer LIMIT 1", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return new MyTimer();
        }

        cursor.moveToFirst();
        String tempo = cursor.getString(cursor.getColumnIndexOrThrow("tempo"));
        int isCounting = cursor.getInt(cursor.getColumnIndexOrThrow("isCounting"));
        int isStopped = cursor.getInt(cursor.getColumnIndexOrThrow("isStopped"));
        long startTime = cursor.getLong(cursor.getColumnIndexOrThrow("startTime"));
        long pauseTime = cursor.getLong(cursor.getColumnIndexOrThrow("pauseTime"));
        String soundUri = cursor.getString(cursor.getColumnIndexOrThrow("soundUri"));

        cursor.close();

        return new MyTimer(tempo, isCounting, isStopped, startTime, pauseTime, soundUri);

    }

    private void insertMyTimer(MyTimer myTimer) {

        ContentValues values = getContentValuesForMyTimer(myTimer);
        database.insert("timer", null, values);
    }

    private void updateMyTimer(MyTimer myTimer) {
        ContentValues values = getContentValuesForMyTimer(myTimer);
        // No WHERE clause, so every timer row is overwritten; guardaMyTimer inserts only into an
        // empty table, which keeps it to one row.
        database.update("timer", values, null, null);

    }

    private ContentValues getContentValuesForMyTimer(MyTimer myTimer) {
        ContentValues values = new ContentValues();
        values.put("tempo", myTimer.getTempo());
        values.put("isCounting", myTimer.getIsCounting());
        values.put("isStopped", myTimer.getIsStopped());
        values.put("startTime", myTimer.getStartTime());
        values.put("pauseTime", myTimer.getPauseTime());
        values.put("soundUri", myTimer.getSoundUri());
        return values;
    }

    public void guardaMyTimer(MyTimer myTimer) {
        if (verificaSeTemMyTimer()) {
            updateMyTimer(myTimer);
        } else {
            insertMyTimer(myTimer);
        }
    }

    private boolean verificaSeTemMyTimer() {
        Cursor cursor = database.rawQuery("SELECT tempo FROM timer", null);
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }
}
