/*
 * Base for list fragments that select rows and act on them through a contextual action mode.
 * Subclasses set adapter and, optionally, floatingActionButton. onListItemSelected toggles rows,
 * opens the action mode on the first selection and closes it when none is left. While the mode is
 * open, a host activity that implements ActionModeStateListener is told false and the button is
 * hidden; on close, both are restored and the selection is cleared. Subclasses supply
 * deleteOrSaveRows as the action.
 */
package pt.dev.diogo.clock7.fragments;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.interfaces.ActionModeStateListener;
import pt.dev.diogo.clock7.utils.SelectableBaseAdapter;

public abstract class FragmentActionMode extends Fragment implements ActionMode.Callback
{
    /**
     * Non-null only while an action mode is open; subclasses test it to decide whether a tap
     * selects a row or opens it.
     */
    public ActionMode mActionMode;
    public FloatingActionButton floatingActionButton;
    private static final String TAG="FragmentActionMode";

    public SelectableBaseAdapter adapter;

    private ActionModeStateListener fragmentActionModeStateListener;


    public void setActionModeStateListener(Context context)
    {
        try
        {
            // If the context does not implement the listener, the field stays null and the tab and
            // button changes below are skipped.
            fragmentActionModeStateListener= (ActionModeStateListener)context;
        }
        catch (ClassCastException e)
        {
            Log.d(TAG,"Activity does not implement Listener");
        }
    }


    public void onListItemSelected(int position)
    {

        adapter.toggleSelection(position);//toggle the selection
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;//check if any items are selected

        // Example: the first toggle makes the count 1 with no mode yet, so a mode starts. Toggling
        // that row again makes the count 0 and finishes the mode.
        if (hasCheckedItems && mActionMode == null)
        {
            // there are some selected items, start the actionMode
            AppCompatActivity activity=(AppCompatActivity)getActivity();
            if(activity!=null)
                mActionMode = activity.startSupportActionMode(this);
        }
        else if (!hasCheckedItems && mActionMode != null)
        {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if (mActionMode != null)
        {
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }

    }


    /**
     * Called from onDestroyActionMode so the next selection starts a new action mode.
     */
    public void setNullToActionMode()
    {
        if (mActionMode != null)
        {
            mActionMode = null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        Log.d(TAG,"onCreateActionMode()");

        AppCompatActivity activity=(AppCompatActivity)getActivity();

        if(activity==null)
        {
            return false;
        }
        activity.getMenuInflater().inflate(R.menu.action_mode_menu, menu);//Inflate the menu over action mode


        if(fragmentActionModeStateListener!=null)
        {
            Log.d(TAG,"TabLayout Swipe & Touch Disabled");
            fragmentActionModeStateListener.onActionModeStateChanged(false);

            // The button is hidden only when a listener is present; without one it stays visible
            // during selection.
            if (floatingActionButton!=null)
            {
                floatingActionButton.setVisibility(View.GONE);
            }
        }


        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        adapter.removeSelection();
        setNullToActionMode();


        if(fragmentActionModeStateListener!=null)
        {
            Log.d(TAG,"TabLayout Swipe & Touch Enabled");
            fragmentActionModeStateListener.onActionModeStateChanged(true);


            if (floatingActionButton!=null)
            {
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        }


    }


    public abstract void deleteOrSaveRows();

}
