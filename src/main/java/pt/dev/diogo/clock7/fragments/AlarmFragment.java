/*
 * Lists saved alarms, opens the alarm editor to add or change one, and deletes several at once
 * through the selection mode of its base class. The list is loaded from the database when the view
 * is created and reloaded whenever the editor returns RESULT_OK. While an action mode is open, a
 * tap toggles selection; otherwise it opens the tapped alarm for editing. A long press always
 * toggles selection. Deletion removes rows from the in-memory list first, then deletes them from
 * the database on a background thread.
 */
package pt.dev.diogo.clock7.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.activities.AddAlarmActivity;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.helpers.SharedPreferencesHelper;
import pt.dev.diogo.clock7.listViewAdapters.AlarmFragmentListAdapter;
import pt.dev.diogo.clock7.objetos.Alarm;

public class AlarmFragment extends FragmentActionMode implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    private static final String TAG="AlarmFragment";

    /**
     * Shared by add and edit launches, so one branch in onActivityResult handles both.
     */
    private static final int ADD_ALARM_ACTIVITY_REQUEST_CODE=2;

    private Context context;
    private ListView listView;

    /**
     * Backing list of the adapter. List positions index it directly, so it must stay in step with
     * what is shown.
     */
    private ArrayList<Alarm> mAlarms;


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Keeps the host activity as the action-mode listener when it implements the listener
        // interface.
        setActionModeStateListener(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity activity=getActivity();
        if(activity!=null)
        {
            // The application context outlives this fragment and is the one handed to the shared
            // database helper.
            context=activity.getApplicationContext();
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(inflater==null)
        {
            return null;
        }


        View view= inflater.inflate(R.layout.fragment_alarm, container, false);

        setUpListview(view);

        populateListView();



        floatingActionButton = view.findViewById(R.id.btAddAlarm);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), AddAlarmActivity.class);
                startActivityForResult(intent,ADD_ALARM_ACTIVITY_REQUEST_CODE);
            }
        });


        return view;
    }



    public void setUpListview(View view)
    {
        listView= view.findViewById(R.id.list_view_alarm);

        View emptyView = view.findViewById(R.id.list_alarm_empty_view);

        listView.setEmptyView(emptyView);

        // Multiple choice lets the adapter track several selected rows for deletion.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

    }




    public void populateListView()
    {
        SQLiteDatabase db=MyDatabaseHelper.getsInstance(context).getReadableDatabase();
        DataSource dataSource = new DataSource(db, context);

        // Reads the alarms synchronously on the calling thread.
        mAlarms = dataSource.getAllAlarmes();



        // The 24-hour flag is read from the activity each time the list is rebuilt.
        adapter = new AlarmFragmentListAdapter(getActivity(), mAlarms, DateAndTimeHelper.is24hours(getActivity()));

        listView.setAdapter(adapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==ADD_ALARM_ACTIVITY_REQUEST_CODE)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                Log.d(TAG,"adicionado ou atualizado");
                populateListView();
            }
            else
            {
                Log.d(TAG,"Alarme nao alterado ou adicionado");
            }
        }
    }


    @Override
    public void deleteOrSaveRows()
    {
        Log.d(TAG,"deleteOrSaveRows");

        final ArrayList<Alarm> toBeDeletedList = new ArrayList<>();

        // Read before the action mode is finished, because finishing it clears the selection.
        SparseBooleanArray selectedList = adapter.getSelectedIds();

        // Goes from the highest selected position down, so removing one item never shifts those
        // still to remove. With positions 1 and 3 selected, 3 is removed first and 1 still names
        // the same alarm.
        for(int i = (selectedList.size() - 1); i >= 0; i--) {
            if(selectedList.valueAt(i)) {
                Alarm selected = mAlarms.get(selectedList.keyAt(i));

                toBeDeletedList.add(selected);
                mAlarms.remove(selectedList.keyAt(i));

            }
        }
        adapter.notifyDataSetChanged();
        // Finishing triggers onDestroyActionMode, which clears the selection and shows the add
        // button again.
        mActionMode.finish();



        // The database delete runs off the main thread; the list on screen already reflects the
        // removal.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                SQLiteDatabase db=MyDatabaseHelper.getsInstance(context).getWritableDatabase();
                DataSource dataSource = new DataSource(db,getActivity());

                dataSource.deleteAlarmes(toBeDeletedList);

                // Once no alarm is left in the list, the stored alarm ids are reset through the
                // shared preferences helper.
                if(mAlarms.size()==0)
                {
                    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
                    sharedPreferencesHelper.resetAlarmsIds();
                }
            }
        });
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.action_mode_delete)
        {
            deleteOrSaveRows();
        }

        return true;
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        if (mActionMode != null) //Se as linhas estiverem selecionadas
        {
            onListItemSelected(i);
        } else//Se as linhas não estiverem a ser selecionadas
        {
            Intent intent= new Intent(getActivity(),AddAlarmActivity.class);

            // Passes the tapped alarm to the editor under its parcelable key.
            intent.putExtra(AddAlarmActivity.ALARM_INTENT_PARCELABLE_KEY,mAlarms.get(i));
            startActivityForResult(intent,ADD_ALARM_ACTIVITY_REQUEST_CODE);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Returning true consumes the long press, so the same touch does not also fire
        // onItemClick.
        onListItemSelected(i);
        return true;
    }
}
