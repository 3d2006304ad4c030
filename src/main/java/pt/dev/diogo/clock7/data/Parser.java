/*
 * Turns a JSON response listing time zones into TimeZone objects and marks each with whether it is
 * already stored locally. The database is opened only when the response status is OK. Each zone is
 * then checked through DataSource, and the database is closed again before the list is returned.
 */
package pt.dev.diogo.clock7.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.dev.diogo.clock7.objetos.TimeZone;

public class Parser
{
    /**
     * Returns an empty list unless "status" is "OK". On malformed JSON it returns the zones parsed
     * before the failure.
     */
    public static ArrayList<TimeZone> parseTimeZones(String json, Context context)
    {
        ArrayList<TimeZone> zones = new ArrayList<>();

        JSONObject objektJson;
        int isAdicionado;
        MyDatabaseHelper myDatabaseHelper = null;

        try
        {
            objektJson = new JSONObject(json);
            // A missing key makes org.json throw JSONException rather than return null, so a
            // response without "status" ends in the catch with an empty list.
            String status=getString(objektJson.getString("status"));

            if(status.equals("OK"))
            {
                JSONArray zonesArray = objektJson.getJSONArray("zones");
                JSONObject zone;

                // This is a separate helper from the shared instance, so closing it below does not
                // close the shared one.
                myDatabaseHelper = new MyDatabaseHelper(context);
                SQLiteDatabase db=myDatabaseHelper.getWritableDatabase();

                DataSource dataSource = new DataSource(db, context);

                for (int i = 0; i < zonesArray.length(); i++)
                {
                    zone = zonesArray.getJSONObject(i);
                    String countryCode = getString(zone.getString("countryCode"));
                    String countryName = getString(zone.getString("countryName"));
                    String zoneName = getString(zone.getString("zoneName"));
                    // Offsets and timestamps are read as longs; the timestamp key is lower-case in
                    // the JSON.
                    long gmtOffset = zone.getLong("gmtOffset");
                    long timeStamp = zone.getLong("timestamp");


                    // Looks the zone up by country name and zone name; the returned int is stored
                    // on the TimeZone unchanged.
                    isAdicionado=dataSource.verificaSeTimeZoneEstaAdicionado(countryName,zoneName);

                    zones.add(new TimeZone(countryCode, countryName, zoneName, gmtOffset, timeStamp,isAdicionado));
                }
                db.close();

            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        } finally
        {
            // Also reached when an entry fails to parse, so the database never stays open.
            if (myDatabaseHelper != null)
            {
                myDatabaseHelper.close();
            }
        }


        return zones;
    }


    /**
     * Replaces a null with the text "Error"; any other string, including an empty one, is returned
     * unchanged.
     */
    private static String getString(String str) {
        if (str == null) {
            return "Error";
        } else {
            return str;
        }
    }
}
