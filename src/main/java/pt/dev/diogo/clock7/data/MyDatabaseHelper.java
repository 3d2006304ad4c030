/*
 * Creates and opens the app's SQLite database, defining six tables: stopwatch state and its laps,
 * alarms and their weekdays, time zones, and the timer. Callers usually share one helper through
 * getsInstance and open readable or writable databases from it.
 */
package pt.dev.diogo.clock7.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME="db_clock";
    private static final int VERSION=1;

    /**
     * Package-private so other classes in this package can use the same table names in their
     * queries.
     */
    static final String STOPWATCH_TABLE_NAME="stopwatch";
    static final String MARCAS_TABLE_NAME="marcas";
    static final String ALARMES_TABLE_NAME="alarmes";
    static final String WEEKDAYS_TABLE_NAME="weekDays";
    static final String TIMEZONE_TABLE_NAME="timezone";
    static final String TIMER_TABLE_NAME="timer";

    private static MyDatabaseHelper sInstance;


    /**
     * Synchronized so two threads calling at once still share one helper. The context from the
     * first call is the one kept, and later calls ignore their context argument.
     */
    public static synchronized MyDatabaseHelper getsInstance(Context context)
    {
        if(sInstance==null)
        {
            sInstance=new MyDatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Public, so a caller can still build a separate helper on the same database file, as the
     * time-zone parser does.
     */
    public MyDatabaseHelper(Context context) {

        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet. Editing
        // these statements leaves databases already created on a device unchanged.
        String stopwatch_table_create="CREATE TABLE "+STOPWATCH_TABLE_NAME+" (isCounting INTEGER, isStopped INTEGER, start INTEGER, startSecundario INTEGER, pausa INTEGER, pausaSecundaria INTEGER)";
        String marca_table_create = "CREATE TABLE " + MARCAS_TABLE_NAME + " (id INTEGER, tempoMarcaPrincipal TEXT, tempoMarcaSecundaria TEXT)";
        String alarme_table_create = "CREATE TABLE " + ALARMES_TABLE_NAME + " (id INTEGER, idSnooze INTEGER, idAutoSnooze INTEGER, soundString TEXT, soundUri TEXT, dayOfMonth INTEGER, month INTEGER, year INTEGER, horas TEXT, minutos TEXT, nomeAlarme TEXT, temVibracao INTEGER, temSom INTEGER, cancelado INTEGER, temSnooze INTEGER, snoozeInterval INTEGER)";
        String days_of_week_table_create = "CREATE TABLE " + WEEKDAYS_TABLE_NAME + " (idAlarm INTEGER, sunday INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER)";
        String timezone_table_create = "CREATE TABLE " + TIMEZONE_TABLE_NAME + " (countryCode TEXT, countryName TEXT, zoneName TEXT, gmtOffset INTEGER, timeStamp INTEGER, adicionado INTEGER)";
        String timer_table_create = "CREATE TABLE " + TIMER_TABLE_NAME + " (tempo TEXT, isCounting INTEGER, isStopped INTEGER, startTime INTEGER, pauseTime INTEGER, soundUri TEXT)";

        db.execSQL(stopwatch_table_create);
        db.execSQL(marca_table_create);
        db.execSQL(alarme_table_create);
        db.execSQL(days_of_week_table_create);
        db.execSQL(timezone_table_create);
        db.execSQL(timer_table_create);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
