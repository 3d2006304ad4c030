/*
 * Wraps the app's default SharedPreferences to remember the last open tab and to hand out
 * increasing alarm ids.
 */
package pt.dev.diogo.clock7.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {

    private final static String LAST_TAB_KEY = "last_tab";
    private final static String ALARM_ID_KEY = "alarm_id";
    private final static int ALARM_ID_START_NUMBER = 500;
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public void insereLastTabPref(int lastTab) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_TAB_KEY, lastTab);
        editor.apply();
    }

    public int getLastOpenTab() {
        // Returns -1 when no tab has been saved yet.
        return sharedPreferences.getInt(LAST_TAB_KEY, -1);
    }

    /**
     * The counter starts at 500. The first call, or the first after resetAlarmsIds stores -1,
     * saves and returns 500, and the next call returns 501. apply writes to disk in the background
     * but updates the in-memory value at once, so back-to-back calls still increase.
     */
    public int getAlarmId() {
        int ultimoId = sharedPreferences.getInt(ALARM_ID_KEY, -1);
        int retornoNovoId;
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (ultimoId == -1) {
            retornoNovoId = ALARM_ID_START_NUMBER;
            editor.putInt(ALARM_ID_KEY, ALARM_ID_START_NUMBER);
            editor.apply();
        } else {
            retornoNovoId = ultimoId + 1;
            editor.putInt(ALARM_ID_KEY, retornoNovoId);
            editor.apply();
        }
        return retornoNovoId;
    }

    public void resetAlarmsIds(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ALARM_ID_KEY, -1);
        editor.apply();
    }
}
