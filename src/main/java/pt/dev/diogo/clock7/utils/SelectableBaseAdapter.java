package pt.dev.diogo.clock7.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.BaseAdapter;

import pt.dev.diogo.clock7.R;

/**
 * Classe para quando se utiliza uma LongCheck em BaseAdapter onde é preciso selecionar items
 */
public abstract class SelectableBaseAdapter extends BaseAdapter
{
    /**
     * Keys are adapter positions, so a selection stays on the position, not the item, if the data
     * changes.
     */
    private SparseBooleanArray mSelectedItemsId; // trata de indicar quais são os items selecionados

    protected SelectableBaseAdapter()
    {
        mSelectedItemsId = new SparseBooleanArray();
    }

    /**
     * Método que atualiza o backgroundColor de um item em função da posição
     */
    protected void convertViewSelectedColor(View dataView, int position, Context context)
    {
        // Positions that are absent read as false, so they get a transparent background.
        dataView.setBackgroundColor((mSelectedItemsId.get(position) ? context.getResources().getColor(R.color.cinzaSuperClaro) : Color.TRANSPARENT));
    }

    public void toggleSelection(int position)
    {
        selectView(position,!mSelectedItemsId.get(position));
    }
    public void removeSelection()
    {
        // A new array is created, so arrays handed out earlier by getSelectedIds keep the old
        // selection.
        mSelectedItemsId = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Método que indica se está selecionado ou não
     * @param position posição a selecionar
     * @param value true para selecionar, false para desleselcionar
     */
    private void selectView(int position, boolean value)
    {
        if(value)
            mSelectedItemsId.put(position, value);
        else
            mSelectedItemsId.delete(position);
        // Redraws the rows so convertViewSelectedColor shows the new state.
        notifyDataSetChanged();
    }


    /**
     * Método que indica quantos estão selecionados
     * @return número de items selecionados
     */
    public int getSelectedCount()
    {
        return mSelectedItemsId.size();
    }


    /**
     * Returns the live internal array, not a copy.
     */
    public SparseBooleanArray getSelectedIds()
    {
        return mSelectedItemsId;
    }

}
