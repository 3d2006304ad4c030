/*
 * After the device finishes booting, reads every stored alarm and reactivates the ones that are
 * not cancelled and are still due. Android clears registered alarms on reboot, so they must be
 * scheduled again here.
 */
package pt.dev.diogo.clock7.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.objetos.Alarm;

/**
 * Classe do broadcastReceiver que é executado após reboot
 */
public class RestartAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "RestartAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        // Any other action that reaches this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            // buscar os alarmes a BD
            MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(context);
            SQLiteDatabase db = myDatabaseHelper.getReadableDatabase();

            DataSource ds = new DataSource(db,context);
            List<Alarm> alarmeList = ds.getAllAlarmes();

            for(Alarm alarm: alarmeList) {

                // verificar o alarme
                if (alarm.getCancelado() == Alarm.FALSE) {

                    // An alarm qualifies if its date is still ahead or it repeats on at least one
                    // weekday; for example, a one-off alarm whose date has passed and whose day
                    // list is empty is skipped.
                    if(alarm.verificaDataFuturo() || alarm.getDaysOfWeek().size() > 0) {
                        Log.d(TAG,"ativar alarme depois do reboot para as "+alarm.getHorasParaMostrar(DateAndTimeHelper.is24hours(context)));
                        alarm.ativaAlarme(context);
                    }
                    else {
                        Log.d(TAG,"o alarme nao é valido para marcar pois a data ou os dias nao sao validos");
                    }
                }
                else {
                    Log.d(TAG,"alarme esta cancelado");
                }
            }
            // Both the database and the helper are closed after the loop, because this receiver
            // created its own helper instance.
            db.close();
            myDatabaseHelper.close();
        }



    }
}
