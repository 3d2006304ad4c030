/*
 * Lets the user pick time zones from a list kept in the local database, and refreshes that list
 * from a remote API each time the screen opens. onCreate wires the list, loads the stored zones
 * through DataSource, then starts AsyncApi. Its JSON string comes back through onFinishedTask,
 * which hands it to AsyncParseAndSaveTimezones and reloads the list when saving succeeds. The
 * inner adapter reads filterTimeZones directly, so every click and selection position indexes the
 * filtered list and not the full one. A tap saves one zone, while the action mode saves several;
 * both end with RESULT_OK.
 */
package pt.dev.diogo.clock7.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.asynsTasks.AsyncApi;
import pt.dev.diogo.clock7.asynsTasks.AsyncParseAndSaveTimezones;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.interfaces.AsyncListener;
import pt.dev.diogo.clock7.objetos.TimeZone;
import pt.dev.diogo.clock7.utils.SelectableBaseAdapter;

public class AddCountryActivity extends ActivityActionMode implements AsyncListener {
    public static final String TAG = "AddCountryActivity";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * The API's address; the system property points the app at another server, such as a local
     * stand-in.
     */
    public static final String API_URL_PROPERTY = "clock7.timezoneApiUrl";
    private static final String API_URL_DEFAULT = "https://api.timezonedb.com";
    /**
     * Query path appended to the base URL in getDataFromApi; it asks for the zone list in JSON
     * form.
     */
    private static final String ZONES_LIST_URL = "/v2/list-time-zone?key=" + API_KEY + "&format=json";
    private SearchView searchView;
    /**
     * timeZones holds every zone read from the database; filterTimeZones is the subset on screen,
     * rebuilt by filter and reset to a full copy in populateListview.
     */
    private ArrayList<TimeZone> timeZones, filterTimeZones;


    private SpinKitView loadingView;
    private View rootView;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_country);
        Log.d(TAG, "onCreate()");

        // iniciar view
        rootView = findViewById(R.id.add_country_rootLayout);
        loadingView = findViewById(R.id.loadingSpinView);
        setSupportActionBar(findViewById(R.id.addCountryToolbar));
        listView = findViewById(R.id.add_country_listview);
        // Listeners are set before any data loads, and populateListview must run before
        // getDataFromApi because that method reads timeZones.size().
        setListviewClickListeners();


        populateListview();
        getDataFromApi();

    }


    public void finishActivityWithSuccess(){
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "create menu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_country, menu);


        MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.menu_search_icon_title));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling; the
                // filtering happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((AddCountryListViewAdapter) adapter).filter(newText);
                return true;
            }
        });
        return true;
    }

    private void setListviewClickListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no action mode active, a tap saves that single zone and closes the screen;
                // while selecting, the tap only toggles the row through the inherited selection
                // handling.
                if (mActionMode == null) {
                    TimeZone selectedTimeZone = ((AddCountryListViewAdapter) adapter).getItem(position);
                    addTimeZones(selectedTimeZone);
                } else {
                    onListItemSelected(position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelected(position);
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    private void populateListview() {
        SQLiteDatabase SQ = MyDatabaseHelper.getsInstance(getApplicationContext()).getReadableDatabase();
        timeZones = new DataSource(SQ, getApplicationContext()).getTimeZones();
        // Copying keeps filter free to clear and refill filterTimeZones without touching
        // timeZones; it also drops any earlier filter, which is why onFinishedTask applies the
        // query again.
        filterTimeZones = new ArrayList<>(timeZones);
        // The first call creates and attaches the adapter; a reload after the API refresh only
        // notifies the existing one.
        if (adapter == null) {
            adapter = new AddCountryListViewAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onFinishedTask(String stringResult) {
        Log.d(TAG, "onFinishedTask - Api");
        // A null string means the API request failed, so nothing is parsed and the retry snackbar
        // is offered.
        if (stringResult != null) {
            new AsyncParseAndSaveTimezones(getApplicationContext(), stringResult, new AsyncListener() {
                @Override
                public void onFinishedTask(String result) {
                    Log.d(TAG, "onFinishedTask - Parse And Save");
                    if (result.equals(AsyncParseAndSaveTimezones.END_SUCCESS)) {
                        populateListview();
                        // populateListview has just reset the shown list to all zones, so a query
                        // typed while loading is applied again to keep the list matching the
                        // search box.
                        if (searchView.getQuery().toString().length() > 0) {
                            ((AddCountryListViewAdapter) adapter).filter(searchView.getQuery().toString());
                        }
                    } else {
                        Log.d(TAG, "erro AsyncParseAndSaveTimezones - erro a fazer parse ou guardar na db");
                        showErrorSnackBar();
                    }
                    // Loading stops on both outcomes of parsing and saving.
                    stopLoading();
                }
            }).execute();
        } else {
            Log.d(TAG, "erro AsyncApi - erro a obter dados da api");
            stopLoading();
            showErrorSnackBar();
        }

    }

    private void getDataFromApi() {
        // The spinner replaces the list only when no zones are stored yet, for example on a first
        // launch; otherwise the stored list stays usable while the refresh runs.
        if (timeZones.size() <= 0) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // With the system property unset, the request goes to API_URL_DEFAULT followed by
        // ZONES_LIST_URL.
        new AsyncApi(this, System.getProperty(API_URL_PROPERTY, API_URL_DEFAULT) + ZONES_LIST_URL).execute();
    }

    private void showErrorSnackBar() {
        Snackbar snackbar = Snackbar.make(rootView, getResources().getString(R.string.add_country_error_getting_data), Snackbar.LENGTH_LONG);
        snackbar.setAction(getResources().getString(R.string.add_country_try_again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataFromApi();
            }
        });
        snackbar.show();
    }


    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The empty view is attached only here, so its message cannot show while the spinner is
        // still visible.
        listView.setEmptyView(findViewById(R.id.add_country_listview_empty_view));
    }

    private void addTimeZones(TimeZone timeZones) {
        SQLiteDatabase SQ = MyDatabaseHelper.getsInstance(getApplicationContext()).getWritableDatabase();
        new DataSource(SQ, getApplicationContext()).setSelectedTimeZones(timeZones);
        finishActivityWithSuccess();
    }

    private void addTimeZones(ArrayList<TimeZone> timeZones) {
        SQLiteDatabase SQ = MyDatabaseHelper.getsInstance(getApplicationContext()).getWritableDatabase();
        new DataSource(SQ, getApplicationContext()).setSelectedTimeZones(timeZones);
        finishActivityWithSuccess();
    }

    @Override
    public void deleteOrSaveRows() {
        Log.d(TAG, "deleteOrSaveRows");
        ArrayList<TimeZone> selectedTimeZones = new ArrayList<>();
        SparseBooleanArray selected = adapter.getSelectedIds();
        // Keys of the sparse array are positions in filterTimeZones, and only entries whose value
        // is true are collected; walking backwards gives the zones in descending position order.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                selectedTimeZones.add(filterTimeZones.get(selected.keyAt(i)));
            }
        }
        addTimeZones(selectedTimeZones);
        mActionMode.finish();
        finishActivityWithSuccess();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the add action saves; any other action item is still reported as handled.
        if (item.getItemId() == R.id.action_mode_add) {
            deleteOrSaveRows();
        }
        return true;
    }

    private class AddCountryListViewAdapter extends SelectableBaseAdapter {

        private Context context;

        AddCountryListViewAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return filterTimeZones.size();
        }

        @Override
        public TimeZone getItem(int i) {
            return filterTimeZones.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row's id is simply its position in the filtered list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and inflation happens only when none is given; if the
            // inflater service is unavailable the row is returned as null.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi == null) {
                    return null;
                }
                view = vi.inflate(R.layout.country_list_item, viewGroup, false);

            }
            TimeZone item = getItem(i);
            TextView txtCountryName = view.findViewById(R.id.text_country_name);
            TextView txtZoneName = view.findViewById(R.id.text_zone_name);
            TextView txtGmtOffset = view.findViewById(R.id.text_gmt_offset);

            txtCountryName.setText(item.getCountryName());
            txtZoneName.setText(item.getZoneNameFormatado());
            txtGmtOffset.setText(item.getGmtOffsetHoursString());
            // Colors the row according to whether position i is currently selected.
            convertViewSelectedColor(view, i, context);
            return view;
        }

        void filter(String text) {
            // Matching is case-insensitive substring search on country code, country name and zone
            // name; for example "lis" keeps a zone named "Europe/Lisbon", while empty text
            // restores every zone.
            String search = text.toLowerCase();
            filterTimeZones.clear();
            if (search.length() == 0) {
                filterTimeZones.addAll(timeZones);
            } else {
                for (TimeZone timeZone : timeZones) {
                    String searchCountryCode = timeZone.getCountryCode().toLowerCase();
                    String searchCountryName = timeZone.getCountryName().toLowerCase();
                    String searchZoneName = timeZone.getZoneName().toLowerCase();
                    if (searchCountryCode.contains(search) || searchCountryName.contains(search) || searchZoneName.contains(search)) {
                        filterTimeZones.add(timeZone);
                    }
                }
            }

            notifyDataSetChanged();

        }

    }
}
