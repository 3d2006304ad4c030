/*
 * Lets the user create or edit an alarm without touching it until save. The alarm from the intent
 * extra, or a new one, is kept in mAlarm, and every edit goes to the copy alarmSecundario. Saving
 * copies the values back and activates the alarm, so cancelling leaves mAlarm unchanged. Time is
 * picked on wheel views or, after the floating button switches modes, typed into two number
 * fields. The date comes from a date picker, and weekdays come from the options list. Options rows
 * open name, snooze, ringtone or notification-channel screens, and each result updates the copy
 * and refreshes the adapter.
 */
package pt.dev.diogo.clock7.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.helpers.IntentHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.interfaces.ListviewAlarmOptionsListener;
import pt.dev.diogo.clock7.listViewAdapters.AlarmOptionsAdapter;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.utils.InputFilterMinMax;

public class AddAlarmActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, ListviewAlarmOptionsListener, AdapterView.OnItemClickListener {


    /**
     * Intent extra holding the alarm to edit as a Parcelable; when it is absent, a new alarm is
     * created.
     */
    public static final String ALARM_INTENT_PARCELABLE_KEY = "alarme";
     /**
      * Snooze choices in minutes; the snooze dialog's item index maps straight into this array, so
      * this order is the order shown.
      */
     public static final int[] SNOOZE_INTERVAL_VALUES = {1, 2, 5, 10, 15, 20, 30, 45, 60};

    /**
     * Request codes that let onActivityResult tell the channel-settings return from the
     * ringtone-picker return.
     */
    private static final int NOTIFICATION_INTENT_CODE = 3;
    private static final int RINGTONE_INTENT_CODE = 7;
    private static final String TAG = "AddAlarmActivity";


    private Alarm mAlarm;
    private Alarm alarmSecundario;
    private List<String> listHoras;
    private List<String> listMinutos;
    private TextView dataTextView;
    private List<String> listAmPm;
    private FloatingActionButton editFloatBt;
    private FrameLayout frameLayout;
    private boolean isInEditMode = false;
    private DatePickerDialog datePickerDialog;
    private WheelView wheelViewMinutes;
    private WheelView wheelViewHours;
    private WheelView wheelViewAmPm;
    private EditText editTextHoras;
    private EditText editTextMinutos;
    private AlarmOptionsAdapter adapter;
    private boolean is24hours;

    /**
     * The hour, minute and AM/PM lists must exist before setUpInterface, because wheel indices are
     * later turned back into text through these same lists. The alarm is also loaded first, since
     * the UI reads alarmSecundario.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);

        Log.d(TAG, "onCreate()");
        is24hours = DateAndTimeHelper.is24hours(this);
        listHoras = DateAndTimeHelper.getAlarmHoursList(is24hours);
        listMinutos = DateAndTimeHelper.getMinutesOrSecondsList();
        listAmPm = DateAndTimeHelper.getAmPmList();
        getAlarmFromIntentAndSetUp();
        setUpInterface();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        switch (requestCode) {
            // Returning from channel settings only refreshes the list, whatever the result code,
            // because settings changed there are not read back into the alarm.
            case NOTIFICATION_INTENT_CODE:
                Log.d(TAG, "Notification Channel Setting Intent - Ended");
                adapter.notifyDataSetChanged();
                break;
            case RINGTONE_INTENT_CODE:

                if (resultCode == Activity.RESULT_OK) {
                // A null picked URI, which is the picker's silent choice, is ignored, so the
                // previous ringtone stays.
                Uri mUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if(mUri != null){
                    alarmSecundario.setRingtone(this,mUri);
                    adapter.notifyDataSetChanged();
                }


                }
                break;

        }

    }

    private void getAlarmFromIntentAndSetUp() {

        Intent intent = getIntent();

        if(intent.getParcelableExtra(ALARM_INTENT_PARCELABLE_KEY) == null) {
            mAlarm = new Alarm(this);
        } else {
            mAlarm = intent.getParcelableExtra(ALARM_INTENT_PARCELABLE_KEY);
        }

        // All edits go to this copy; mAlarm keeps its values until onClickSaveAlarm copies them
        // back.
        alarmSecundario = new Alarm(mAlarm);
        alarmSecundario.getAndCorrectDateForAlarmsListView(false);
    }

    private void initListView() {
        ListView listView = findViewById(R.id.list_view_alarm_options);

        // The activity is passed as the listener, so weekday changes in the list come back through
        // notifyWeekDaysChange.
        adapter = new AlarmOptionsAdapter(this,alarmSecundario, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 has no case here. When NotificationHelper reports that the alarm channel exists,
        // rows 3 and 4 both open the channel settings. Otherwise row 3 opens the ringtone picker
        // and row 4 does nothing.
        boolean hasOreoVersion_OR_HigherAndAlarmChannelWasCreated = NotificationHelper.checkAlarmChannelWasCreated(this);

        switch (position) {
            case 1:
                showNamePickerDialog();
                break;
            case 2:
                showSnoozeIntervalDialog();
                break;
            case 3:
                if(hasOreoVersion_OR_HigherAndAlarmChannelWasCreated) {
                    showNotificationSettings();
                } else {
                    showRingtonePicker();
                }

                break;
            case 4:
                if(hasOreoVersion_OR_HigherAndAlarmChannelWasCreated) {
                    showNotificationSettings();
                }


                break;
        }

    }

    /**
     * The weekday list replaces the copy's days and the date text is rebuilt; the adapter is not
     * notified here, since the change came from the list itself.
     */
    @Override
    public void notifyWeekDaysChange(List<Integer> daysOfWeek, List<String> weekDaysName) {
        Log.d(TAG,"weekDays Changed");
        alarmSecundario.setDaysOfWeek(daysOfWeek);
        alteraTextoData();
    }

    private void showRingtonePicker() {
        // The current sound URI is passed so the picker can preselect it.
        Intent intent = IntentHelper.getRingtonePicker(Uri.parse(alarmSecundario.getSoundUri()), getResources().getString(R.string.add_alarm_ringtone_select));
        startActivityForResult(intent, RINGTONE_INTENT_CODE);
    }

    private void showNotificationSettings() {

        // send the user to his app notification settings.
        Intent intent = IntentHelper.getNotificationChannelSettingIntent(NotificationHelper.ALARM_CHANNEL_ID, this);
        startActivityForResult(intent,NOTIFICATION_INTENT_CODE);
    }

    private void showNamePickerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(R.string.add_alarm_dialog_name));
        LayoutInflater inflater = LayoutInflater.from(this);

        // frameLayout is given only so the layout params resolve; attachToRoot is false because
        // the dialog takes the view.
        final View dialogInputView = inflater.inflate(R.layout.dialog_layout, frameLayout, false);
        alertDialogBuilder.setView(dialogInputView);

        final AppCompatEditText inputText = dialogInputView.findViewById(R.id.compatEditText);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The field is prefilled with the current name; OK stores the text exactly as typed,
        // including an empty string.
        inputText.setText(alarmSecundario.getNomeAlarme());

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alarmSecundario.setNomeAlarme(inputText.getText().toString());
                adapter.notifyDataSetChanged();
            }
        });


        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }

    private void showSnoozeIntervalDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        CharSequence[] items = getSnoozeIntervalOptionsCharSequenceArray();
        int selectedItem = getSelectedSnoozeIntervalIndex(alarmSecundario);

        alertDialogBuilder.setTitle(getResources().getString(R.string.add_alarm_select_minutes_interval));

       // A tap applies the interval at once, and the button below only closes the dialog, so there
       // is no way to back out of a choice.
       alertDialogBuilder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               Log.d(TAG, "snooze interval value changed on dialog");
               alarmSecundario.setSnoozeInterval(SNOOZE_INTERVAL_VALUES[which]);
               adapter.notifyDataSetChanged();
           }
       });

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Each interval is used both as the plural quantity and as the format argument, so 1 picks the
     * singular form and 5 a plural form of the same string.
     */
    public CharSequence[] getSnoozeIntervalOptionsCharSequenceArray() {
       Resources resources = getResources();

        CharSequence[] options = new CharSequence[SNOOZE_INTERVAL_VALUES.length];

        for(int i = 0; i< SNOOZE_INTERVAL_VALUES.length; i++) {
            int interval = SNOOZE_INTERVAL_VALUES[i];
            options[i] = resources.getQuantityString(R.plurals.snooze_interval_minutes,interval,interval);
        }

        return options;

    }

    /**
     * Returns the first matching index. An interval not in the array, such as 3, falls back to
     * index 0, so the dialog shows 1 minute checked while the alarm keeps 3 until another choice
     * is tapped.
     */
    public int getSelectedSnoozeIntervalIndex(Alarm alarm) {
        for(int i = 0; i< SNOOZE_INTERVAL_VALUES.length; i++) {
            if(alarm.getSnoozeInterval() == SNOOZE_INTERVAL_VALUES[i]) {
                return i;
            }

        }

        return 0;
    }

    private void setUpDatePicker() {

        // Seeded with the copy's date and built only once, so reopening it shows the last date set
        // in it.
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                alarmSecundario.getYear(),
                alarmSecundario.getMonth(),
                alarmSecundario.getDayOfMonth()
        );

        // Dates before today cannot be picked.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
    }

    public void showDatePickerDialog(View view) {
       datePickerDialog.show(getFragmentManager(),"Date Picker Dialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d(TAG, "onDateSet()");

            alarmSecundario.setDayOfMonth(dayOfMonth);
            alarmSecundario.setMonth(monthOfYear);
            alarmSecundario.setYear(year);

        // A specific date and weekday repetition exclude each other, so picking a date clears the
        // weekdays; the list is refreshed only when there were weekdays to clear.
        if(alarmSecundario.getDaysOfWeek().size() > 0) {
            alarmSecundario.setDaysOfWeek(new ArrayList<Integer>());
            adapter.notifyDataSetChanged();
        }

        alteraTextoData();
    }



    private void setUpInterface() {
        Log.d(TAG, "SetUp UI");
        Toolbar myToolbar = findViewById(R.id.add_alarm_toolbar);
        setSupportActionBar(myToolbar);

        dataTextView = findViewById(R.id.dataTextView);
        frameLayout = findViewById(R.id.alarm_fragment_frame_layout);

        int hora = alarmSecundario.getHoursInt();
        int minutos = alarmSecundario.getMinutesInt();
        int amPm = 0;
        setUpWheelViews();
        setUpEditText();

        if (!is24hours) {

            // The converted array holds a 1-based hour, the minutes and the AM/PM index. The hour
            // has one subtracted to become a wheel index, so hour 1 selects index 0. In 24-hour
            // mode the hour value is the index itself.
            int[] relogioConvertido = DateAndTimeHelper.convert24to12hIntArray(alarmSecundario.getHoras(), alarmSecundario.getMinutos());
            hora = relogioConvertido[0] - 1; //fiquei com o index como base 1;
            minutos = relogioConvertido[1];
            amPm  = relogioConvertido[2];
            selecionaItemNaWheelView(wheelViewAmPm, amPm);

        }

        selecionaItemNaWheelView(wheelViewHours, hora);
        selecionaItemNaWheelView(wheelViewMinutes, minutos);
        alteraTextoData();

        // The adapter is created here, before any dialog or result handler can call
        // adapter.notifyDataSetChanged.
        initListView();

        setUpDatePicker();


        editFloatBt = findViewById(R.id.edit_floating_bt);

        editFloatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleEditTextMode();
            }
        });

    }

    /**
     * Leaving here discards alarmSecundario; mAlarm was never modified.
     */
    public void cancelAction(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    public void onClickSaveAlarm(View view) {

        // Leaving edit mode first moves the typed values into the wheels, because the time below
        // is read only from the wheel positions.
        if(isInEditMode) {
            toggleEditTextMode();
        }

        String horas;
        String minutos;
        String horasEMinutos;

        // Wheel positions are turned back into text through the same lists that filled the wheels.
        horas = listHoras.get(wheelViewHours.getCurrentItem());
        minutos = listMinutos.get(wheelViewMinutes.getCurrentItem());

        if(!is24hours) {
            String amPm = listAmPm.get(wheelViewAmPm.getCurrentItem());
            Log.d(TAG,DateAndTimeHelper.convert12hTo24h(horas,minutos,amPm));
             // In 12-hour mode the hour, minute and AM/PM text are converted by the helper into
             // the 24-hour string; in 24-hour mode the hour and minute text are just joined with a
             // colon.
             horasEMinutos = DateAndTimeHelper.convert12hTo24h(horas,minutos,amPm);
        } else {
             horasEMinutos = horas + ":" + minutos;
        }



        alarmSecundario.setHorasEminutos(horasEMinutos);
        // Values are copied into mAlarm before activation. The screen closes with RESULT_OK only
        // when ativaAlarme succeeds; otherwise it stays open with the edits kept.
        mAlarm.copiaValores(alarmSecundario);

        if(mAlarm.ativaAlarme(getApplicationContext())){
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Chooses the date line from the number of weekdays. With none, it shows an optional today or
     * tomorrow prefix, then the weekday name and the date string. One or two days get full names,
     * three to six get abbreviations, and seven or more show every day. For example, four selected
     * days give abbreviated names.
     */
    private void alteraTextoData() {

        List<Integer> daysOfWeek = alarmSecundario.getDaysOfWeek();
        Calendar calendarForAlarm = alarmSecundario.getCalendarForAlarm();
        int nrDias = daysOfWeek.size();
        String dataOuDias = "";
        if(nrDias == 0) {
            String data;

            String hoje = getResources().getString(R.string.today);
            String amanha = getResources().getString(R.string.tomorrow);

            if (DateAndTimeHelper.comparaDataComHoje(calendarForAlarm)) {
                data = hoje + " - ";


            } else if (DateAndTimeHelper.comparaDataComAmanha(calendarForAlarm)) {
                data = amanha + " - ";
            } else {
                data = "";
            }

            data +=  DateAndTimeHelper.getWeekDayNameWithCalendar(calendarForAlarm) ;
            data += ", " + alarmSecundario.getDataString();
            dataOuDias = data;
        } else if (nrDias < 3) {

            dataOuDias =  DateAndTimeHelper.getWeekDaysNames(daysOfWeek,DateAndTimeHelper.NOMES_COMPLETOS);

        }else if(nrDias < 7) {
            dataOuDias = DateAndTimeHelper.getWeekDaysNames(daysOfWeek,DateAndTimeHelper.NOMES_ABREVIATURAS);
        } else {
            dataOuDias = getResources().getString(R.string.add_alarm_every_day);

        }

        dataTextView.setText(dataOuDias);
    }


    private void setUpWheelViews(){
        wheelViewHours = findViewById(R.id.wheelHoursAlarm);
        wheelViewMinutes = findViewById(R.id.wheelMinutesAlarm);
        wheelViewAmPm = findViewById(R.id.wheelAmPm);
        // The AM/PM wheel is made visible only in 12-hour mode; otherwise its visibility stays as
        // the layout sets it.
        if(!is24hours) {
            wheelViewAmPm.setVisibility(View.VISIBLE);
        }

        wheelViewHours.setAdapter(new ArrayWheelAdapter(DateAndTimeHelper.getAlarmHoursList(is24hours)));
        wheelViewMinutes.setAdapter(new ArrayWheelAdapter(DateAndTimeHelper.getMinutesOrSecondsList()));
        wheelViewAmPm.setAdapter(new ArrayWheelAdapter(DateAndTimeHelper.getAmPmList()));

        customizeWheelView(wheelViewHours);
        customizeWheelView(wheelViewMinutes);
        customizeWheelView(wheelViewAmPm);


        // customizeWheelView made every wheel cyclic, so this must run after it to stop the
        // two-item AM/PM wheel from wrapping.
        wheelViewAmPm.setCyclic(false);
    }

    private void customizeWheelView(WheelView wheelView){

        wheelView.setTextColorCenter(getResources().getColor(R.color.colorAccent));
        wheelView.setDividerColor(Color.WHITE);
        wheelView.setTextSize(20);
        wheelView.setCyclic(true);

    }
    private void selecionaItemNaWheelView(WheelView wheelView, int item) {
        wheelView.setCurrentItem(item);
    }


    private void setUpEditText() {
        editTextHoras = findViewById(R.id.editTextHoras);
        editTextMinutos = findViewById(R.id.editTextMinutos);

        // Hours are 0 to 23 in 24-hour mode and 1 to 12 in 12-hour mode; minutes are 0 to 59.
        int lowerLimit = (is24hours) ? 0 : 1;
        int upperLimit = (is24hours) ? 23 : 12;
        editTextHoras.setFilters(new InputFilter[]{new InputFilterMinMax(lowerLimit, upperLimit)});
        editTextMinutos.setFilters(new InputFilter[]{ new InputFilterMinMax(0, 59)});

        // Pressing Done on the minutes keyboard confirms like the check button; returning true
        // consumes the action.
        editTextMinutos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    toggleEditTextMode();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Switches between wheel entry and typed entry. Entering edit mode fills the fields from the
     * wheels' current text, hides the wheels and forces the keyboard. Leaving hides the fields,
     * restores the wheels and moves them to the typed values, but only when both fields are
     * non-empty.
     */
    public void toggleEditTextMode() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(isInEditMode) {
            isInEditMode = false;
            editFloatBt.setImageResource(R.drawable.ic_edit_wheel);

            editTextHoras.setVisibility(View.GONE);
            editTextMinutos.setVisibility(View.GONE);

            String horasInput = editTextHoras.getText().toString();
            String minutosInput = editTextMinutos.getText().toString();

            // If either field was cleared, the wheels keep their previous time instead of taking
            // partial input.
            boolean canUseInputToChangeTime = (!TextUtils.isEmpty(horasInput) && !TextUtils.isEmpty(minutosInput));

            wheelViewHours.setVisibility(View.VISIBLE);
            wheelViewMinutes.setVisibility(View.VISIBLE);


            if(canUseInputToChangeTime) {

                try {

                    // The input filters bound the typed range. In 12-hour mode the typed hour is 1
                    // to 12, and one is subtracted to get the wheel index, so 7 becomes index 6.
                    int hora = (is24hours) ? Integer.parseInt(horasInput) : Integer.parseInt(horasInput) - 1;
                    int minuto = Integer.parseInt(minutosInput);
                    selecionaItemNaWheelView(wheelViewHours,hora);
                    selecionaItemNaWheelView(wheelViewMinutes, minuto);
                } catch (NumberFormatException e) {
                    // invalid input: keep the current wheel selection
                }

            }

            if(imm != null){
                imm.hideSoftInputFromWindow(editTextMinutos.getWindowToken(), 0);
            }
            
            // Returning here keeps the enter-edit branch below from running after leaving edit
            // mode.
            return;

        }

        isInEditMode = true;
        editFloatBt.setImageResource(R.drawable.ic_check);
        wheelViewHours.setVisibility(View.GONE);
        wheelViewMinutes.setVisibility(View.GONE);

        // The fields start with the wheels' current text, so confirming without typing keeps the
        // same time.
        editTextHoras.setText(listHoras.get(wheelViewHours.getCurrentItem()));
        editTextMinutos.setText(listMinutos.get(wheelViewMinutes.getCurrentItem()));


        editTextHoras.setVisibility(View.VISIBLE);
        editTextMinutos.setVisibility(View.VISIBLE);
        editTextHoras.requestFocus();

        if(imm != null){
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }


}
