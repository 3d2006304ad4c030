/*
 * Lists the world clocks the user has added: each row shows the country, a formatted zone name,
 * the offset from local time and a TextClock running in that zone. The rows are loaded from the
 * database through DataSource. A floating button opens AddCountryActivity, and the list reloads
 * when that activity returns OK. A long press selects rows through the inherited action-mode
 * support, later taps toggle rows while it is active, and the delete action unselects the chosen
 * zones in the database and drops them from the list.
 */
package pt.dev.diogo.clock7.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.activities.AddCountryActivity;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.objetos.TimeZone;
import pt.dev.diogo.clock7.utils.SelectableBaseAdapter;

public class WorldClockFragment extends FragmentActionMode implements AdapterView.OnItemClickListener,
                                                                       AdapterView.OnItemLongClickListener {

    private static final String TAG = "WorldClockFragment";

    /**
     * Matched in onActivityResult so that only this activity's result triggers a reload.
     */
    private static final int ADD_COUNTRY_ACTIVITY_REQUEST_CODE = 3;

    private ListView listView;

    private Context context;

    private ArrayList<TimeZone> timeZonesAdicionadas;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context is passed to setActionModeStateListener before any view exists.
        setActionModeStateListener(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            context = getActivity().getApplicationContext();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (inflater == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_world_clock, container, false);

        listView = rootView.findViewById(R.id.list_view_cities);
        listView.setEmptyView(rootView.findViewById(R.id.list_cities_empty_view));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // This needs listView, so it must run after the view is found.
        populateListview();

        // floatingActionButton is an inherited field.
        floatingActionButton = rootView.findViewById(R.id.btAddCountry);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddCountryActivity.class);
                startActivityForResult(intent, ADD_COUNTRY_ACTIVITY_REQUEST_CODE);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_COUNTRY_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                populateListview();
            }
        }
    }

    /**
     * Each call loads the zones again and installs a new adapter, so any selection held by the old
     * adapter is dropped.
     */
    public void populateListview() {
        MyDatabaseHelper databaseHelper = MyDatabaseHelper.getsInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        DataSource dataSource = new DataSource(database, context);

        timeZonesAdicionadas = dataSource.getTimeZonesAdicionadas();
        adapter = new TimezonesAddedListAdapter(getActivity());
        listView.setAdapter(adapter);
    }


    /*
    * Abaixo começa o código para deletar as linhas selecionadas no ActionMode
    * */

    @Override
    public void deleteOrSaveRows() {
        Log.d(TAG, "deleteOrSaveRows");
        ArrayList<TimeZone> timeZonesToUnSelect = new ArrayList<>();
        SparseBooleanArray selected = adapter.getSelectedIds();
        // SparseBooleanArray keys are sorted ascending, so walking backwards removes the highest
        // positions first. For example, with [A,B,C,D] and positions 1 and 3 selected, removing 3
        // and then 1 leaves [A,C]. Going forwards would shift D to position 2, and index 3 would
        // be out of range.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            // Entries stored as false are skipped.
            if (selected.valueAt(i)){
                // The item is captured before its removal shifts the list.
                timeZonesToUnSelect.add(timeZonesAdicionadas.get(selected.keyAt(i)));
                timeZonesAdicionadas.remove(selected.keyAt(i));
            }
        }

        MyDatabaseHelper databaseHelper = MyDatabaseHelper.getsInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        DataSource dataSource = new DataSource(database, getActivity());
        dataSource.setUnselectTimeZones(timeZonesToUnSelect);

        adapter.notifyDataSetChanged();
        // Action mode ends only after the database and the list have been updated.
        mActionMode.finish();
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_mode_delete) {
            //do your delete operation
            deleteOrSaveRows();
        }
        // Every action item is reported as handled, including ones that do nothing.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Outside action mode, a plain tap on a row does nothing.
        if (mActionMode != null) {
            onListItemSelected(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        onListItemSelected(i);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
    /*
    Acaba código para deletar as linhas selecionadas no ActionMode
    * */


    private class TimezonesAddedListAdapter extends SelectableBaseAdapter {

        private Context context;

        /**
         * The activity passed in from populateListview is used to reach the layout inflater.
         */
        TimezonesAddedListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return timeZonesAdicionadas.size();
        }

        @Override
        public TimeZone getItem(int i) {
            return timeZonesAdicionadas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids shift after rows are deleted.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh row is inflated; recycled rows are refilled below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater == null) {
                    return null;
                }
                convertView = inflater.inflate(R.layout.time_zones_added_list_item, parent, false);
            }

            TimeZone timeZone = getItem(position);

            TextView nameTextView = convertView.findViewById(R.id.added_tz_name);
            TextView formatedZoneNametTextView = convertView.findViewById(R.id.added_tz_zone_name);
            TextView timeDifferenceTextView = convertView.findViewById(R.id.added_tz_diferenca_horas);
            TextClock textClock = convertView.findViewById(R.id.added_tz_textClock);

            nameTextView.setText(timeZone.getCountryName());
            formatedZoneNametTextView.setText(timeZone.getZoneNameFormatado());
            timeDifferenceTextView.setText(timeZone.getLocalTimeOffSetString(context));
            textClock.setTimeZone(timeZone.getZoneName());

            // The inherited helper colours the row by its selection state.
            convertViewSelectedColor(convertView, position, context);
            return convertView;
        }


    }
}
