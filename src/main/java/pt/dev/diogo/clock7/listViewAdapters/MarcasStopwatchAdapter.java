/*
 * Adapts a list of stopwatch marks to rows showing the mark number, the lap time and the total
 * time. changeData swaps in a new list and redraws.
 */
package pt.dev.diogo.clock7.listViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.objetos.Marca;

/**
 * Linhas das marcas do cronómetro: número, tempo da volta e tempo total
 */
public class MarcasStopwatchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Marca> marcas;

    public MarcasStopwatchAdapter(Context context, ArrayList<Marca> marcas) {
        this.context = context;
        this.marcas = marcas;
    }

    /**
     * The adapter keeps the given list itself, so later changes to it show on the next redraw.
     */
    public void changeData(ArrayList<Marca> marcas) {
        this.marcas = marcas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marcas.size();
    }

    @Override
    public Marca getItem(int position) {
        return marcas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return marcas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.marcas_list_item, parent, false);
        }

        // The number shown is the mark's id, not its position in the list.
        Marca marca = getItem(position);

        ((TextView) convertView.findViewById(R.id.marca_numero)).setText(String.valueOf(marca.getId()));
        ((TextView) convertView.findViewById(R.id.marca_tempo_secundario)).setText(marca.getTempoMarcaSecundaria());
        ((TextView) convertView.findViewById(R.id.marca_tempo_principal)).setText(marca.getTempoMarcaPrincipal());

        return convertView;
    }
}
