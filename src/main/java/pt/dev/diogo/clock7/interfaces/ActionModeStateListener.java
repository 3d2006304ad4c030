package pt.dev.diogo.clock7.interfaces;

/**
 * Avisa a activity quando o ActionMode de um fragmento começa (false) ou acaba (true)
 */
public interface ActionModeStateListener {

    void onActionModeStateChanged(boolean tabsEnabled);
}
