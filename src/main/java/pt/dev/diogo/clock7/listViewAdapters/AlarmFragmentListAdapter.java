/*
 * Builds each row of the alarm list from an Alarm: time, date or weekday indicator, name, and an
 * on/off switch that schedules or cancels the alarm directly. Selection colouring comes from
 * SelectableBaseAdapter.
 */
package pt.dev.diogo.clock7.listViewAdapters;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.utils.SelectableBaseAdapter;
import pt.dev.diogo.clock7.views.WeekdaysIndicator;

/**
 * Linhas da lista de alarmes: horas, data (ou dias da semana), nome e o switch que liga ou
 * desliga o alarme
 */
public class AlarmFragmentListAdapter extends SelectableBaseAdapter {

    private Context context;
    private ArrayList<Alarm> alarms;
    private boolean is24h;

    public AlarmFragmentListAdapter(Context context, ArrayList<Alarm> alarms, boolean is24h) {
        this.context = context;
        this.alarms = alarms;
        this.is24h = is24h;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Alarm getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the alarm ids, so selection and clicks can refer to stored alarms.
        return alarms.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false);
        }

        final Alarm alarm = getItem(position);
        // This one value drives the text colour, the weekday colours and the switch state of the
        // row.
        boolean ativo = alarm.verificaAlarmeEstaAtivo(context);
        // An alarm repeats when it has at least one weekday; an empty list means a one-shot alarm
        // with a date.
        boolean repete = alarm.getDaysOfWeek().size() > 0;

        TextView horas = convertView.findViewById(R.id.alarm_item_horas);
        TextView data = convertView.findViewById(R.id.alarm_item_data);
        TextView nome = convertView.findViewById(R.id.alarm_item_nome);
        WeekdaysIndicator weekdaysIndicator = convertView.findViewById(R.id.alarm_item_weekdays);
        SwitchCompat switchAtivo = convertView.findViewById(R.id.alarm_item_switch);

        int corTexto = context.getResources().getColor(ativo ? R.color.pretoClaro : R.color.cinzaMedio);
        horas.setText(alarm.getHorasParaMostrar(is24h));
        horas.setTextColor(corTexto);
        nome.setText(alarm.getNomeAlarme());

        // A repeating alarm hides the date with INVISIBLE, which keeps its space, and shows the
        // weekday indicator; a one-shot alarm removes the indicator with GONE and shows the date.
        if (repete) {
            data.setVisibility(View.INVISIBLE);
            weekdaysIndicator.setVisibility(View.VISIBLE);
            weekdaysIndicator.selectWeekDays(alarm.getDaysOfWeek());
            weekdaysIndicator.setColorsEnable(ativo);
        } else {
            weekdaysIndicator.setVisibility(View.GONE);
            data.setVisibility(View.VISIBLE);
            data.setText(alarm.getAndCorrectDateForAlarmsListView(false));
        }

        // o listener sai antes de setChecked, para uma linha reciclada não ligar nem desligar alarmes
        switchAtivo.setOnCheckedChangeListener(null);
        switchAtivo.setChecked(ativo);
        switchAtivo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on activates the alarm and turning it off fully cancels it;
                // notifyDataSetChanged then redraws every row, so colours follow the new state.
                if (isChecked) {
                    alarm.ativaAlarme(context);
                } else {
                    alarm.fullAlarmCancel(context);
                }
                notifyDataSetChanged();
            }
        });

        // Applies the selected or normal background for this position, which matters while rows
        // are selected in the action mode.
        convertViewSelectedColor(convertView, position, context);
        return convertView;
    }
}
