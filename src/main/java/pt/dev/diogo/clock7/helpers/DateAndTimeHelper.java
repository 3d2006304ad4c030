/*
 * Static date and time helpers for display and input. 12/24-hour conversion works by parsing with
 * one SimpleDateFormat and formatting with another. Other helpers build zero-padded hh:mm:ss
 * countdown strings and a localized "X days, Y hours and Z minutes" phrase from plural resources.
 * Weekday and month names come from the default locale. The remaining helpers build the string
 * lists for hour, minute, AM/PM and 0–99 hour pickers. No state is kept: each call builds its own
 * formatter or Calendar from the current time.
 */
package pt.dev.diogo.clock7.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.dev.diogo.clock7.R;

public class DateAndTimeHelper {


    public static boolean is24hours(Context context) {
        return DateFormat.is24HourFormat(context);
    }


    /*
    * Retorna o dia a seguir a hoje no Calendar.getInstance()
    * */
    public static Calendar getTomorrowCalendar() {
        Calendar c1 = Calendar.getInstance();
        // DAY_OF_YEAR rolls over months and years, so 31 December becomes 1 January of the next
        // year. The time of day stays the current one.
        c1.add(Calendar.DAY_OF_YEAR, 1);
        return c1;
    }

    /*
     * compara data com amanha
     * */
    public static boolean comparaDataComAmanha(Calendar data) {
        //se tiver dentro do mesmo dia
        return (DateUtils.isToday(data.getTimeInMillis() - DateUtils.DAY_IN_MILLIS));
    }

    /*
     * compara data com hoje
     * */
    public static boolean comparaDataComHoje(Calendar data) {
        //se tiver dentro do mesmo dia
        return (DateUtils.isToday(data.getTimeInMillis()));
    }

    /*
    * @return string da hora atual no formato 24h ou 12h
    * */
    public static String getStringHorasAgora24Ou12(Context context) {
        boolean is24h = is24hours(context);
        // Locale.US keeps the marker as "AM"/"PM" whatever the device language; the 24-hour
        // pattern has no marker.
        String pattern = "hh:mm a";
        Date date = new Date();

        if (is24h)
            pattern = "HH:mm";

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.format(date);

    }

    public static String convert12hTo24h(String hour, String minutes, String meridian) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.UK);
        // The 12-hour parser uses Locale.US, so the meridian must be "AM" or "PM". Trace: "07",
        // "30", "PM" becomes "19:30". A parse failure returns an empty string, which callers must
        // handle.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        Date date = null;
        String time24String = hour + ":" + minutes + " " + meridian;

        try {
            date = sdf.parse(time24String);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return sdf2.format(date);
    }

    public static int[] convert24to12hIntArray(String hour, String minutes) {

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.UK);

        Date date = null;
        // The string parsed here is in 24-hour form. Trace: "13", "05" formats to "01:05 PM",
        // which yields {1, 5, 1}, where index 2 is 0 for AM and 1 for PM. A parse failure returns
        // {0, 0, 0}, which looks the same as 00:00 AM.
        String time12String = hour + ":" + minutes;

        try {
            date = sdf2.parse(time12String);
        } catch (ParseException e) {
            e.printStackTrace();
            return new int[]{
                    0, 0, 0
            };
        }

        String[] time12 = sdf.format(date).split(" ");
        String[] time12String2 = time12[0].split(":");

        int[] retorno = new int[3];
        retorno[0] = Integer.parseInt(time12String2[0]);
        retorno[1] = Integer.parseInt(time12String2[1]);

        // The comparison works because the formatter is fixed to Locale.US, which always emits
        // "AM" or "PM".
        if (time12[1].equals("AM"))
            retorno[2] = 0;
        else
            retorno[2] = 1;

        return retorno;
    }

    public static String convert24to12hString(String hour, String minutes) {

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.UK);

        Date date = null;
        // Same parse as convert24to12hIntArray, but this returns the whole "hh:mm a" text, such as
        // "01:05 PM", or an empty string if parsing fails.
        String time12String = hour + ":" + minutes;

        try {
            date = sdf2.parse(time12String);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return sdf.format(date);
    }

    /**
     * The extra second makes a countdown show the second in progress. For example, 4,500 ms left
     * becomes 5,500 ms, which shows as 00:00:05; 0 ms left shows as 00:00:01.
     */
    public static String convertMillisecondToStringForTimer(long timeInMillisecond) {

        //adiciono um segundo antes de mostrar
        return convertMillisecondsToString(timeInMillisecond + 1000);

    }

    public static String convertMillisecondsToString(long timeInMillisecond) {
        String hourStringBuffer = "";
        String minuteStringBuffer = "";
        String secondStringBuffer = "";

        long hours = TimeUnit.MILLISECONDS.toHours(timeInMillisecond);
        // Minutes and seconds are the remainders after whole hours and whole minutes. Trace:
        // 3,725,000 ms is 1 h, 62 − 60 = 2 min, and 3725 − 3720 = 5 s, giving "01:02:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisecond) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillisecond));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisecond) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisecond));

        //transformar em formato de texto decente com dois digitos juntos
        if (hours < 10)
            hourStringBuffer = "0" + hours;
        else
            hourStringBuffer = String.valueOf(hours);

        if (minutes < 10)
            minuteStringBuffer = "0" + minutes;
        else
            minuteStringBuffer = String.valueOf(minutes);

        if (seconds < 10)
            secondStringBuffer = "0" + seconds;
        else
            secondStringBuffer = String.valueOf(seconds);

        String newCalendarDateString = "";
        //hora:
        newCalendarDateString = hourStringBuffer + ":";

        //minute:
        newCalendarDateString += minuteStringBuffer + ":";

        //seconds
        newCalendarDateString += secondStringBuffer;

        return newCalendarDateString;


    }

    /**
     * Package-private; AlarmManagerHelper uses it for its "alarm scheduled" toasts with a
     * millisecond gap.
     */
    static String convertCalendarToTimeDifferenceString(long millis, Context context) {

        //acrescentar um minuto
        millis += TimeUnit.MINUTES.toMillis(1);

        Resources res = context.getResources();

        long timeDiferenceDays = TimeUnit.MILLISECONDS.toDays(millis);

        long timeDifferenceHours = TimeUnit.MILLISECONDS.toHours(millis) -
                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis));

        // These are minutes left over after whole hours, just as hours are what remains after
        // whole days. Trace: 1 day 3 h 5 min gives 1, 3 and 5.
        long timeDifferenceMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));

        String daysTimeString = "";
        String hoursTimeString = "";
        String minutesTimeString = "";

        // Only non-zero parts are added, in the order days, hours, minutes, so the list holds 0 to
        // 3 items.
        List<String> alarmList = new ArrayList<>();

        //se a diferença em dias for diferente de zero
        if (timeDiferenceDays != 0)
            daysTimeString = res.getQuantityString(R.plurals.alarm_set_days, (int) timeDiferenceDays, (int) timeDiferenceDays);


        if (!daysTimeString.isEmpty())
            alarmList.add(daysTimeString);

        //se a diferença em horas for diferente de zero
        if (timeDifferenceHours != 0)
            hoursTimeString = res.getQuantityString(R.plurals.alarm_set_hours, (int) timeDifferenceHours, (int) timeDifferenceHours);


        if (!hoursTimeString.isEmpty())
            alarmList.add(hoursTimeString);

        if (timeDifferenceMinutes != 0)
            minutesTimeString = res.getQuantityString(R.plurals.snooze_interval_minutes, (int) timeDifferenceMinutes, (int) timeDifferenceMinutes);

        if (!minutesTimeString.isEmpty())
            alarmList.add(minutesTimeString);


        StringBuilder timeDiferenceStringBuilder = new StringBuilder();
        String and = " " + res.getString(R.string.and) + " ";
        // One item is used as is; two are joined with the localized "and"; three become "a, b and
        // c". With no items, which happens when the input plus one minute is still under a minute,
        // the result is an empty string.
        switch (alarmList.size()) {
            case 1: {
                timeDiferenceStringBuilder.append(alarmList.get(0));
                break;
            }
            case 2: {

                timeDiferenceStringBuilder.append(alarmList.get(0));
                timeDiferenceStringBuilder.append(and);
                timeDiferenceStringBuilder.append(alarmList.get(1));
                break;
            }
            case 3: {
                timeDiferenceStringBuilder.append(alarmList.get(0));
                timeDiferenceStringBuilder.append(", ");
                timeDiferenceStringBuilder.append(alarmList.get(1));
                timeDiferenceStringBuilder.append(and);
                timeDiferenceStringBuilder.append(alarmList.get(2));
                break;
            }
        }

        return timeDiferenceStringBuilder.toString();
    }

    /**
     * The pattern strings double as a mode flag for getWeekDaysNames: the full-name pattern gives
     * whole names, and any other pattern gives names cut to three characters.
     */
    public static final String NOMES_COMPLETOS = "EEEE";
    public static final String NOMES_ABREVIATURAS = "E";

    public static String getWeekDaysNames(List<Integer> daysToWeek, String nomesCompletos) {
        StringBuilder listOfSelectedDays = new StringBuilder();
        Locale currentLocale = Locale.getDefault();

        SimpleDateFormat simpleDateformat = new SimpleDateFormat(nomesCompletos,
                currentLocale);
        Calendar calendar = Calendar.getInstance();

        // The pattern argument is both the format and the branch selector. An empty list returns
        // an empty string.
        if (nomesCompletos.equals(NOMES_COMPLETOS)) {

            for (int i = 0; i < daysToWeek.size(); i++) {

                // The entries are Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for
                // Saturday. Setting one moves the calendar within the current week, and only the
                // weekday name is used.
                calendar.set(Calendar.DAY_OF_WEEK, daysToWeek.get(i));
                String weekDay = simpleDateformat
                        .format(calendar.getTime());

                listOfSelectedDays.append(weekDay);
                if (i < daysToWeek.size() - 1)
                    listOfSelectedDays.append(", ");

            }
        } else {


            for (int i = 0; i < daysToWeek.size(); i++) {

                calendar.set(Calendar.DAY_OF_WEEK, daysToWeek.get(i));
                String weekDay = simpleDateformat
                        .format(calendar.getTime());

                // Abbreviations longer than three characters are trimmed, so every short name is
                // at most three characters, joined with ", ".
                if (weekDay.length() > 3)
                    weekDay = weekDay.substring(0, 3);

                listOfSelectedDays.append(weekDay);
                if (i < daysToWeek.size() - 1)
                    listOfSelectedDays.append(", ");

            }
        }
        return listOfSelectedDays.toString();
    }

    public static String getWeekDayNameWithCalendar(Calendar calendar) {

        Locale currentLocale = Locale.getDefault();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat(NOMES_COMPLETOS,
                currentLocale);

        return simpleDateformat.format(calendar.getTime());

    }

    public static ArrayList<String> getFirstLetterAllWeekDays() {

        Locale currentLocale = Locale.getDefault();

        SimpleDateFormat simpleDateformat = new SimpleDateFormat(NOMES_ABREVIATURAS,
                currentLocale);
        ArrayList<String> weekDaysLetters = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        //letras de domingo a sábado
        for (int i = 1; i < 8; i++) {

            calendar.set(Calendar.DAY_OF_WEEK, i);

            String weekDay = simpleDateformat
                    .format(calendar.getTime());

            // Only the first letter of the locale's abbreviation is kept, in upper case, so
            // several days can share a letter.
            weekDaysLetters.add(weekDay.substring(0, 1).toUpperCase());
        }
        //segunda em first
        String lastValue = weekDaysLetters.get(0);
        // Sunday moves from the front to the back, so the seven letters run Monday to Sunday.
        weekDaysLetters.remove(0);
        weekDaysLetters.add(lastValue);

        return weekDaysLetters;
    }

    public static String getCurrentMonthName() {
        Calendar cal = Calendar.getInstance();
        // "LLLL" is the stand-alone month form, which in some languages differs from the form used
        // inside a full date.
        SimpleDateFormat month_date = new SimpleDateFormat("LLLL", Locale.getDefault());
        return month_date.format(cal.getTime());
    }

    //----------------------------------------------------------------------------------------------

    /*
     *       ALARME DATE AND TIME needed
     */

    //-----------------------------------------------------------------------------------------------

    public static List<String> getAlarmHoursList(Boolean is24HoursFormat) {

        List<String> hoursMinutesListString = new ArrayList<>();
        int startIndex = 0;
        int boundary = 13;

        // The 12-hour format gives "01" to "12" (12 items), and the 24-hour format gives "00" to
        // "23" (24 items). A null argument fails on unboxing.
        if (!is24HoursFormat)
            startIndex = 1;
        if (is24HoursFormat)
            boundary = 24;

        for (int i = startIndex; i < boundary; i++) {
            if (i<10)
                hoursMinutesListString.add("0" + String.valueOf(i));
            else
                hoursMinutesListString.add(String.valueOf(i));
        }
        return hoursMinutesListString;
    }

    public static List<String> getMinutesOrSecondsList() {

        List<String> hoursMinutesListString = new ArrayList<>();

        // Gives 60 entries, "00" to "59", zero-padded to two characters so picker values line up.
        for (int i = 0; i <= 59; i++) {

            if (i < 10)
                hoursMinutesListString.add("0" + String.valueOf(i));
            else
                hoursMinutesListString.add(String.valueOf(i));

        }
        return hoursMinutesListString;
    }

    public static List<String> getAmPmList() {
        List<String> alarmAmPmList = new ArrayList<>();

        // These are fixed English markers, matching the Locale.US parsing in convert12hTo24h.
        alarmAmPmList.add("AM");
        alarmAmPmList.add("PM");

        return alarmAmPmList;
    }

    public static List<String> get99hoursList() {
        List<String> hoursMinutesListString = new ArrayList<>();

        // Gives 100 entries, "00" to "99", for an hours field that may exceed 23.
        for (int i = 0; i <= 99; i++) {

            if (i < 10)
                hoursMinutesListString.add("0" + String.valueOf(i));
            else
                hoursMinutesListString.add(String.valueOf(i));

        }
        return hoursMinutesListString;
    }
}
