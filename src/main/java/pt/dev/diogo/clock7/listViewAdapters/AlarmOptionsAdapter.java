/*
 * Backs the list of five alarm options in the add/edit screen; every row reads from and writes to
 * the same Alarm. Row 0 is a strip of seven weekday toggles that report the whole selection to the
 * listener; the other rows share one layout with a title, a value and a switch. Switches write the
 * snooze, sound or vibration flag into the Alarm right away, while the name and value rows are
 * only displayed here.
 */
package pt.dev.diogo.clock7.listViewAdapters;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.interfaces.ListviewAlarmOptionsListener;
import pt.dev.diogo.clock7.objetos.Alarm;

/**
 * As cinco opções do alarme, pela ordem que a AddAlarmActivity usa: 0 dias de repetição, 1 nome,
 * 2 intervalo e snooze ligado, 3 som e som ligado, 4 vibração ligada
 */
public class AlarmOptionsAdapter extends BaseAdapter {

    private static final int ROW_WEEKDAYS = 0;
    private static final int ROW_NOME = 1;
    private static final int ROW_SNOOZE = 2;
    private static final int ROW_SOM = 3;
    private static final int ROW_VIBRACAO = 4;

    // dias de segunda a domingo, pela ordem de DateAndTimeHelper.getFirstLetterAllWeekDays
    private static final int[] DIAS_SEGUNDA_A_DOMINGO = {2, 3, 4, 5, 6, 7, 1};

    private Context context;
    private Alarm alarm;
    private ListviewAlarmOptionsListener listener;

    public AlarmOptionsAdapter(Context context, Alarm alarm, ListviewAlarmOptionsListener listener) {
        this.context = context;
        this.alarm = alarm;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count is fixed and must match the ROW_ constants.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Every row returns the same Alarm, so callers tell rows apart by position.
        return alarm;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the weekday strip and the option layout from being recycled into
        // each other.
        return position == ROW_WEEKDAYS ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (position == ROW_WEEKDAYS) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_options_weekdays_item, parent, false);
            }
            // The strip is rebuilt every time, so the toggles always match the Alarm's current
            // days.
            preencheDiasDaSemana((LinearLayout) convertView);
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_options_item, parent, false);
        }

        TextView titulo = convertView.findViewById(R.id.alarm_option_title);
        TextView valor = convertView.findViewById(R.id.alarm_option_value);
        SwitchCompat switchOpcao = convertView.findViewById(R.id.alarm_option_switch);
        // The old listener is removed before setChecked, or reusing a row would write its state
        // into the wrong flag.
        switchOpcao.setOnCheckedChangeListener(null);
        // Both views are made visible again, because a recycled row may have had them hidden by
        // the name or vibration case.
        switchOpcao.setVisibility(View.VISIBLE);
        valor.setVisibility(View.VISIBLE);

        switch (position) {
            case ROW_NOME:
                titulo.setText(R.string.add_alarm_dialog_name);
                valor.setText(alarm.getNomeAlarme());
                // The name row has no switch; its listener below is still attached but cannot fire
                // while the switch is hidden.
                switchOpcao.setVisibility(View.GONE);
                break;
            case ROW_SNOOZE:
                titulo.setText(R.string.alarm_options_snooze);
                valor.setText(alarm.getSnoozeIntervalString(context.getResources()));
                switchOpcao.setChecked(alarm.getTemSnooze() == Alarm.TRUE);
                break;
            case ROW_SOM:
                titulo.setText(R.string.add_alarm_ringtone_select);
                valor.setText(getNomeDoSom());
                switchOpcao.setChecked(alarm.getTemSom() == Alarm.TRUE);
                break;
            case ROW_VIBRACAO:
                titulo.setText(R.string.alarm_options_vibration);
                valor.setVisibility(View.GONE);
                switchOpcao.setChecked(alarm.getTemVibracao() == Alarm.TRUE);
                break;
        }

        // The listener needs a final copy of the position to know which flag to write.
        final int linha = position;
        switchOpcao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int flag = isChecked ? Alarm.TRUE : Alarm.FALSE;
                if (linha == ROW_SNOOZE) {
                    alarm.setTemSnooze(flag);
                } else if (linha == ROW_SOM) {
                    alarm.setTemSom(flag);
                } else {
                    alarm.setTemVibracao(flag);
                }
            }
        });

        return convertView;
    }

    /**
     * Com o canal do alarme criado, o som que toca é o do canal
     */
    private String getNomeDoSom() {
        // If the alarm channel exists and has a sound, its title is shown instead of the sound
        // stored in the Alarm.
        Uri somDoCanal = NotificationHelper.getAlarmChannelSoundUri(context);
        if (somDoCanal != null) {
            return RingtoneManager.getRingtone(context, somDoCanal).getTitle(context);
        }
        return alarm.getSoundString();
    }

    private void preencheDiasDaSemana(LinearLayout container) {
        // Clearing first stops a reused strip from gaining seven more toggles on each call.
        container.removeAllViews();
        // The letters are expected to be seven, Monday first, to line up with
        // DIAS_SEGUNDA_A_DOMINGO.
        List<String> letras = DateAndTimeHelper.getFirstLetterAllWeekDays();
        final List<ToggleButton> botoes = new ArrayList<>();

        for (int i = 0; i < DIAS_SEGUNDA_A_DOMINGO.length; i++) {
            ToggleButton botao = new ToggleButton(context);
            botao.setTextOn(letras.get(i));
            botao.setTextOff(letras.get(i));
            botao.setChecked(alarm.getDaysOfWeek().contains(DIAS_SEGUNDA_A_DOMINGO[i]));
            // Zero width with weight 1 gives the seven toggles equal shares of the row.
            botao.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            botao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On every change the full selection is rebuilt from all toggles in
                    // Monday-to-Sunday order; with Monday and Sunday checked, dias is [2, 1] and
                    // nomes holds their two letters.
                    List<Integer> dias = new ArrayList<>();
                    List<String> nomes = new ArrayList<>();
                    for (int j = 0; j < botoes.size(); j++) {
                        if (botoes.get(j).isChecked()) {
                            dias.add(DIAS_SEGUNDA_A_DOMINGO[j]);
                            nomes.add(botoes.get(j).getText().toString());
                        }
                    }
                    listener.notifyWeekDaysChange(dias, nomes);
                }
            });
            // The listener reads botoes only when clicked, by which time all seven toggles have
            // been added.
            botoes.add(botao);
            container.addView(botao);
        }
    }
}
