/*
 * Drives the world clock screens under Robolectric. It covers MainActivity's world clock tab, the
 * AddCountryActivity that lists zones, and a local TimeZoneApiServer from which the app downloads
 * the zone list. The app reaches that server through the system property named by
 * AddCountryActivity.API_URL_PROPERTY. The add screen is opened from the tab's add button, and its
 * result is fed back through receiveResult, so each test follows the user's path: pick zones,
 * return, see them listed. Background downloads are awaited with the inherited
 * waitForBackgroundWork.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.dev.diogo.clock7.activities.AddCountryActivity;
import pt.dev.diogo.clock7.activities.MainActivity;
import pt.dev.diogo.clock7.fragments.WorldClockFragment;
import pt.dev.diogo.clock7.objetos.TimeZone;
import timezoneapi.TimeZoneApiServer;

@RunWith(RobolectricTestRunner.class)
public class WorldClockJobsTest extends AppTestBase {

    /**
     * The server started by the current test, or null when the test starts none, so stopServer
     * knows what to shut down.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 gives open exchanges no time to finish before the server closes.
            server.stop(0);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed on return, so nothing
        // listens there and downloads to it fail until a server is started on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void pointAppAtPort(int port) {
        // A system property stays set for later tests in the same JVM, so each test that downloads
        // sets it first.
        System.setProperty(AddCountryActivity.API_URL_PROPERTY, "http://127.0.0.1:" + port);
    }

    private static TimeZone zone(String code, String country, String zoneName, long offset) {
        // The offset is in seconds, as 32400 for Tokyo (9 hours) and -10800 for Buenos Aires (−3
        // hours) show.
        return new TimeZone(code, country, zoneName, offset, 0, TimeZone.FALSE);
    }

    private static MainActivity openWorldClockTab() {
        // setup() runs the whole lifecycle up to visible. Page 1 of the pager is the world clock
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<android.support.v4.view.ViewPager>findViewById(R.id.main_view_pager).setCurrentItem(1);
        return main;
    }

    private static Intent clickAddCountry(MainActivity main) {
        main.findViewById(R.id.btAddCountry).performClick();
        // Robolectric records the started activity instead of launching it. The intent is returned
        // so the test can build AddCountryActivity from it and later pass it back to
        // receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static List<String> zoneNames(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast requires the adapter's items to be TimeZone objects.
            names.add(((TimeZone) adapter.getItem(i)).getZoneName());
        }
        return names;
    }

    @Test
    public void worldClockTabShowsChosenZonesOrTheEmptyView() {
        MainActivity empty = openWorldClockTab();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.list_cities_empty_view).getVisibility());
        // The next openWorldClockTab builds a new MainActivity, so it reads the zones saved in
        // between.
        empty.finish();

        dataSource().guardaTimeZones(new ArrayList<>(Arrays.asList(zone("JP", "Japan", "Asia/Tokyo", 32400))));
        dataSource().setSelectedTimeZones(zone("AR", "Argentina", "America/Argentina/Buenos_Aires", -10800));

        ListView list = openWorldClockTab().findViewById(R.id.list_view_cities);
        // Japan is only in the full list and Argentina is selected, so a count of 1 shows the tab
        // lists only selected zones.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Argentina", ((TextView) row.findViewById(R.id.added_tz_name)).getText().toString());
        // The zone name is shown with spaces around the slashes and underscores turned into
        // spaces.
        assertEquals("America / Argentina / Buenos Aires", ((TextView) row.findViewById(R.id.added_tz_zone_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.added_tz_diferenca_horas)).getText().length() > 0);
        // The row's TextClock is given the zone's id, so it shows that zone's time.
        assertEquals("America/Argentina/Buenos_Aires", ((TextClock) row.findViewById(R.id.added_tz_textClock)).getTimeZone());
    }

    @Test
    public void addingZonesFromTheApiShowsThemOnTheWorldClockTab() throws Exception {
        dataSource().guardaTimeZones(new ArrayList<>(Arrays.asList(zone("PT", "Portugal", "Europe/Lisbon", 0))));
        // Port 0 lets the server pick a port, which is read back from its address.
        server = TimeZoneApiServer.start(0);
        pointAppAtPort(server.getAddress().getPort());
        MainActivity main = openWorldClockTab();
        Intent request = clickAddCountry(main);
        ActivityController<AddCountryActivity> controller = Robolectric.buildActivity(AddCountryActivity.class, request);
        // Only create() has run, so the list shows just the cached zone. The downloaded zones
        // appear after the later lifecycle steps and waitForBackgroundWork.
        AddCountryActivity add = controller.create().get();
        ListView countries = add.findViewById(R.id.add_country_listview);
        assertEquals("cached zones are listed at once", Arrays.asList("Europe/Lisbon"), zoneNames(countries.getAdapter()));
        controller.start().postCreate(null).resume().visible();
        waitForBackgroundWork();
        assertTrue(zoneNames(countries.getAdapter()).contains("Asia/Tokyo"));
        assertTrue(countries.getAdapter().getCount() > 300);

        SearchView search = (SearchView) ((Toolbar) add.findViewById(R.id.addCountryToolbar)).getMenu()
                .findItem(R.id.menuSearch).getActionView();
        // Passing false changes the query without submitting it, and the list is expected to
        // filter at once to Tokyo.
        search.setQuery("tokyo", false);
        assertEquals(Arrays.asList("Asia/Tokyo"), zoneNames(countries.getAdapter()));
        // Clicking a single row picks it, finishes the screen and returns RESULT_OK.
        shadowOf(countries).performItemClick(0);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric delivers the result to MainActivity's onActivityResult, after which the tab
        // is expected to list Tokyo.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        ListView cities = main.findViewById(R.id.list_view_cities);
        assertEquals(Arrays.asList("Asia/Tokyo"), zoneNames(cities.getAdapter()));

        request = clickAddCountry(main);
        AddCountryActivity several = Robolectric.buildActivity(AddCountryActivity.class, request).setup().get();
        waitForBackgroundWork();
        countries = several.findViewById(R.id.add_country_listview);
        List<String> all = zoneNames(countries.getAdapter());
        int lisbon = all.indexOf("Europe/Lisbon");
        int paris = all.indexOf("Europe/Paris");
        // A long click on Lisbon starts the selection mode held in mActionMode, and the plain
        // click then adds Paris. Lisbon comes from the cache and Paris from the server.
        countries.getOnItemLongClickListener().onItemLongClick(countries, null, lisbon, lisbon);
        shadowOf(countries).performItemClick(paris);
        // The handler is called directly with a Robolectric menu item carrying the add id, as if
        // the action bar button were tapped.
        several.onActionItemClicked(several.mActionMode, new RoboMenuItem(R.id.action_mode_add));
        assertTrue(several.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        List<String> shown = zoneNames(cities.getAdapter());
        // Tokyo from the first pick plus Lisbon and Paris gives three zones, with none repeated.
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Asia/Tokyo", "Europe/Lisbon", "Europe/Paris")));
    }

    @Test
    public void failedDownloadShowsTheSnackbarWhoseTryAgainDownloadsAgain() throws Exception {
        int port = freePort();
        pointAppAtPort(port);
        // Built without an intent, the screen still downloads on its own.
        AddCountryActivity add = Robolectric.buildActivity(AddCountryActivity.class).setup().get();
        waitForBackgroundWork();
        TextView message = add.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(add.getString(R.string.add_country_error_getting_data), message.getText().toString());
        // Nothing was cached in this test, so the failed download leaves the list empty.
        assertEquals(0, ((ListView) add.findViewById(R.id.add_country_listview)).getAdapter().getCount());

        // The server starts on the port the app already points at, so the retry reaches it without
        // rebuilding the activity.
        server = TimeZoneApiServer.start(port);
        add.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForBackgroundWork();
        assertTrue(((ListView) add.findViewById(R.id.add_country_listview)).getAdapter().getCount() > 300);
    }

    @Test
    public void deletingWorldClocksMarksThemUnselected() throws Exception {
        // The three zones are saved as selected and are also expected in the full list, which the
        // last assertion counts.
        dataSource().setSelectedTimeZones(new ArrayList<>(Arrays.asList(zone("PT", "Portugal", "Europe/Lisbon", 0),
                zone("JP", "Japan", "Asia/Tokyo", 32400), zone("FR", "France", "Europe/Paris", 3600))));
        MainActivity main = openWorldClockTab();
        ListView cities = main.findViewById(R.id.list_view_cities);
        // The cast relies on the world clock fragment being second in the fragment list.
        WorldClockFragment fragment = (WorldClockFragment) main.getSupportFragmentManager().getFragments().get(1);

        // Positions follow the save order, so 0 is Lisbon and 2 is Paris. The long click and the
        // click select both, and delete removes both from the list.
        cities.getOnItemLongClickListener().onItemLongClick(cities, null, 0, 0);
        shadowOf(cities).performItemClick(2);
        fragment.onActionItemClicked(fragment.mActionMode, new RoboMenuItem(R.id.action_mode_delete));

        assertEquals(Arrays.asList("Asia/Tokyo"), zoneNames(cities.getAdapter()));
        List<String> stillSelected = new ArrayList<>();
        for (TimeZone zone : dataSource().getTimeZonesAdicionadas()) {
            stillSelected.add(zone.getZoneName());
        }
        assertEquals(Arrays.asList("Asia/Tokyo"), stillSelected);
        // Deleting only unselects zones: all three stay stored and only Tokyo remains selected.
        assertEquals(3, dataSource().getTimeZones().size());
    }
}
