/*
 * Parses a JSON time-zone response off the main thread, stores the parsed zones through
 * DataSource, and reports the outcome to an AsyncListener on the main thread. doInBackground
 * returns END_SUCCESS only when the context is still alive and the parser yields at least one
 * zone; every other path returns the private error string. onPostExecute hands that string to the
 * listener, so callers compare it against END_SUCCESS.
 */
package pt.dev.diogo.clock7.asynsTasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.data.Parser;
import pt.dev.diogo.clock7.interfaces.AsyncListener;
import pt.dev.diogo.clock7.objetos.TimeZone;

public class AsyncParseAndSaveTimezones extends AsyncTask<Void, Integer, String> {

    /**
     * Held weakly so the running task does not keep the context from being collected; a cleared
     * reference ends the task with the error result before any parsing.
     */
    private WeakReference<Context> contextRef;
    private AsyncListener listener;
    private String apiJsonResponse;
    public static final String END_SUCCESS = "success";
    private static final String END_ERROR = "error";


    public AsyncParseAndSaveTimezones(Context context, String apiJsonResponse, AsyncListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.apiJsonResponse = apiJsonResponse;
    }

    @Override
    protected String doInBackground(Void... voids) {

        Context context = contextRef.get();
        if (context == null) {
            Log.d("AddCountryActivity", "aync parse & save - context null");
            return END_ERROR;
        }

        // parse json
        ArrayList<TimeZone> listaTimeZones = Parser.parseTimeZones(apiJsonResponse, context);
        // An empty parse result writes nothing to the database and ends with the error result.
        if (listaTimeZones.size() > 0) {
            // parse ok - guardar
            MyDatabaseHelper dbHelper = MyDatabaseHelper.getsInstance(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            DataSource dataSource = new DataSource(database, context);
            // Zones already stored, matched by country name plus zone name, are updated in place
            // and the rest are inserted.
            dataSource.guardaTimeZones(listaTimeZones);
            return END_SUCCESS;
        } else {
            Log.d("AddCountryActivity", "aync parse &  save - resultado json = 0 ou menos");
            return END_ERROR;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onFinishedTask(result);
    }
}
