/*
 * Drives a contextual action mode from list selection. Each item toggle goes through the adapter:
 * the first selected item starts the mode, deselecting the last one finishes it, and the mode's
 * title shows the selected count. When the mode is destroyed, the adapter's selection is cleared
 * and the reference is dropped, so the next selection starts a fresh mode. Subclasses supply
 * deleteOrSaveRows and must set adapter before any item is selected.
 */
package pt.dev.diogo.clock7.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.utils.SelectableBaseAdapter;

public abstract class ActivityActionMode extends AppCompatActivity implements ActionMode.Callback {

    public ActionMode mActionMode;
    public SelectableBaseAdapter adapter;

    public void onListItemSelected(int position) {

        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = this.startSupportActionMode(ActivityActionMode.this);
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()));

        }

    }

    public void setNullToActionMode() {

        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_mode_add_menu, menu);
        return true;
    }

    public abstract void deleteOrSaveRows();

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.removeSelection();
        this.setNullToActionMode();
    }
}
