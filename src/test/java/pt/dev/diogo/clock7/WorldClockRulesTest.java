/*
 * Checks the rules behind the world clock data: how Parser.parseTimeZones reads an API response
 * into TimeZone objects, how a selection survives saving the zone list again, how
 * AddCountryActivity's search filters zones, and how TimeZone words its GMT offset and its
 * difference from local time. Responses are built by hand from the two zone objects below, wrapped
 * by response in a status, a message and a zones array.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.dev.diogo.clock7.activities.AddCountryActivity;
import pt.dev.diogo.clock7.data.Parser;
import pt.dev.diogo.clock7.objetos.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorldClockRulesTest extends AppTestBase {

    /**
     * The timestamps 1 and 2 let the selection test tell which copy of a zone was kept. gmtOffset
     * is in seconds.
     */
    private static final String LISBON = "{\"countryCode\":\"PT\",\"countryName\":\"Portugal\",\"zoneName\":\"Europe/Lisbon\",\"gmtOffset\":0,\"timestamp\":1}";
    private static final String TOKYO = "{\"countryCode\":\"JP\",\"countryName\":\"Japan\",\"zoneName\":\"Asia/Tokyo\",\"gmtOffset\":32400,\"timestamp\":2}";

    private static String response(String status, String zones) {
        return "{\"status\":\"" + status + "\",\"message\":\"\",\"zones\":[" + zones + "]}";
    }

    @Test
    public void parserRefusesAFailedStatusAndKeepsWhatPrecedesMalformedJson() {
        // A status other than OK, and text that is not JSON, are both expected to give an empty
        // list rather than an exception.
        assertTrue(Parser.parseTimeZones(response("FAILED", LISBON), app()).isEmpty());
        assertTrue(Parser.parseTimeZones("not json", app()).isEmpty());

        // The Japan entry carries only a country code. The result keeps just Lisbon, the complete
        // entry before it.
        List<TimeZone> zones = Parser.parseTimeZones(response("OK", LISBON + ",{\"countryCode\":\"JP\"}"), app());
        assertEquals(1, zones.size());
        assertEquals("Europe/Lisbon", zones.get(0).getZoneName());
        // Parsed zones start unselected.
        assertEquals(TimeZone.FALSE, zones.get(0).getAdicionado());
    }

    @Test
    public void aSelectedZoneStaysSelectedWhenTheListIsSavedAgain() {
        dataSource().setSelectedTimeZones(new TimeZone("JP", "Japan", "Asia/Tokyo", 32400, 0, TimeZone.FALSE));

        ArrayList<TimeZone> refreshed = Parser.parseTimeZones(response("OK", LISBON + "," + TOKYO), app());
        // The refreshed Tokyo has timestamp 2 and no selection. After saving, Tokyo is expected to
        // stay selected, take timestamp 2 and not appear twice.
        dataSource().guardaTimeZones(refreshed);

        assertEquals(2, dataSource().getTimeZones().size());
        List<TimeZone> selected = dataSource().getTimeZonesAdicionadas();
        assertEquals(1, selected.size());
        assertEquals("Asia/Tokyo", selected.get(0).getZoneName());
        assertEquals(2, selected.get(0).getTimestamp());
    }

    private static List<String> shownFor(SearchView search, ListAdapter adapter, String query) {
        // The adapter is read right after the query changes, so filtering is expected to happen at
        // once.
        search.setQuery(query, false);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TimeZone) adapter.getItem(i)).getZoneName());
        }
        return names;
    }

    @Test
    public void searchMatchesCountryCodeCountryNameOrZoneName() throws Exception {
        // Nothing is expected to answer on port 1, so the list holds just the two zones saved
        // below.
        System.setProperty(AddCountryActivity.API_URL_PROPERTY, "http://127.0.0.1:1");
        dataSource().guardaTimeZones(Parser.parseTimeZones(response("OK", LISBON + "," + TOKYO), app()));
        AddCountryActivity add = Robolectric.buildActivity(AddCountryActivity.class).setup().get();
        waitForBackgroundWork();
        SearchView search = (SearchView) ((Toolbar) add.findViewById(R.id.addCountryToolbar)).getMenu()
                .findItem(R.id.menuSearch).getActionView();
        ListAdapter adapter = ((ListView) add.findViewById(R.id.add_country_listview)).getAdapter();

        // Matching ignores case and looks at the country code (jp), the country name (PORTU) and
        // part of the zone name (asia/). An empty query shows every zone again.
        assertEquals(Arrays.asList("Asia/Tokyo"), shownFor(search, adapter, "jp"));
        assertEquals(Arrays.asList("Europe/Lisbon"), shownFor(search, adapter, "PORTU"));
        assertEquals(Arrays.asList("Asia/Tokyo"), shownFor(search, adapter, "asia/"));
        assertEquals(Arrays.asList(), shownFor(search, adapter, "mars"));
        assertEquals(2, shownFor(search, adapter, "").size());
    }

    private static String localOffsetText(String zoneName) {
        // The gmtOffset passed is 0, yet the texts below differ by zone, so the local difference
        // is worked out from the zone name.
        return new TimeZone("XX", "X", zoneName, 0, 0, 0).getLocalTimeOffSetString(app());
    }

    @Test
    public void offsetTexts() {
        // 19800 s is 5.5 hours, shown as +5:30. Whole hours have no minutes, as with −4, and zero
        // still carries a plus sign.
        assertEquals("GMT +5:30", new TimeZone("IN", "India", "Asia/Kolkata", 19800, 0, 0).getGmtOffsetHoursString());
        assertEquals("GMT -4", new TimeZone("BO", "Bolivia", "America/La_Paz", -14400, 0, 0).getGmtOffsetHoursString());
        assertEquals("GMT -3:30", new TimeZone("CA", "Canada", "America/St_Johns", -12600, 0, 0).getGmtOffsetHoursString());
        assertEquals("GMT +0", new TimeZone("GH", "Ghana", "Africa/Accra", 0, 0, 0).getGmtOffsetHoursString());

        // setDefault changes the whole JVM, so the original zone is restored in finally.
        java.util.TimeZone local = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            assertEquals("9 hours ahead", localOffsetText("Asia/Tokyo"));
            // With UTC as local time, one hour takes the singular form, and half hours are written
            // as h:mm, as in 5:30 for Kolkata.
            assertEquals("1 hour ahead", localOffsetText("Africa/Lagos"));
            assertEquals("5:30 hours ahead", localOffsetText("Asia/Kolkata"));
            assertEquals("5 hours behind", localOffsetText("America/Bogota"));
            assertEquals("9:30 hours behind", localOffsetText("Pacific/Marquesas"));
            assertEquals("Same as local time", localOffsetText("Africa/Abidjan"));
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            // With Kolkata (+5:30) as local time, Kathmandu at +5:45 is 0:15 ahead and Karachi at
            // +5 is 0:30 behind, so a zero hour part is still printed.
            assertEquals("0:15 hours ahead", localOffsetText("Asia/Kathmandu"));
            assertEquals("0:30 hours behind", localOffsetText("Asia/Karachi"));
        } finally {
            java.util.TimeZone.setDefault(local);
        }
    }
}
