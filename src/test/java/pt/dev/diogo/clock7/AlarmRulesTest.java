/*
 * Checks the alarm rules below the screens: an Alarm and its weekdays stored and read back through
 * DataSource, an alarm id reused after a delete, an Alarm turned into bytes and back, the wait
 * until a weekly alarm rings next, and the 12 and 24 hour clock conversions. Every alarm comes
 * from alarm(), and AppTestBase drops the database after each test, so each test starts with no
 * saved alarms.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.utils.ParcelableUtil;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest extends AppTestBase {

    /**
     * Arrays.asList gives a fixed-size list, so the days are copied into an ArrayList that later
     * code can change. All other fields are fixed, and the test further down expects the date
     * arguments 3 and 4 to read back as "3/5".
     */
    private static Alarm alarm(Integer... days) {
        return new Alarm(0, 0, 0, "Bell", "content://bell", new ArrayList<>(Arrays.asList(days)),
                3, 4, 2031, "07", "05", "Run", Alarm.TRUE, Alarm.FALSE, Alarm.FALSE, Alarm.TRUE, 20);
    }

    @Test
    public void alarmAndItsWeekdaysSurviveTheDatabase() {
        DataSource dataSource = dataSource();
        Alarm saved = alarm(Calendar.MONDAY, Calendar.FRIDAY);
        dataSource.guardaAlarme(saved);
        Alarm read = dataSource.getAllAlarmes().get(0);
        assertEquals(saved.getId(), read.getId());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), read.getDaysOfWeek());
        assertEquals("Run", read.getNomeAlarme());
        assertEquals(20, read.getSnoozeInterval());
        assertEquals("3/5", read.getDataString());

        // Saving the same object again with new weekdays must replace its old days, not add to
        // them: only SATURDAY may come back.
        saved.setDaysOfWeek(new ArrayList<>(Collections.singletonList(Calendar.SATURDAY)));
        dataSource.guardaAlarme(saved);
        assertEquals(Collections.singletonList(Calendar.SATURDAY), dataSource.getAllAlarmes().get(0).getDaysOfWeek());

        // An empty weekday list still updates the one stored alarm, with no second row, and reads
        // back as an empty list.
        saved.setDaysOfWeek(new ArrayList<Integer>());
        dataSource.guardaAlarme(saved);
        assertEquals(1, dataSource.getAllAlarmes().size());
        assertTrue(dataSource.getAllAlarmes().get(0).getDaysOfWeek().isEmpty());
    }

    @Test
    public void aDeletedAlarmsWeekdaysDoNotPassToTheNextAlarmWithItsId() {
        DataSource dataSource = dataSource();
        Alarm repeating = alarm(Calendar.TUESDAY);
        dataSource.guardaAlarme(repeating);
        dataSource.deleteAlarmes(new ArrayList<>(Collections.singletonList(repeating)));
        // Resetting the id counter makes the next saved alarm receive the id that the deleted
        // alarm had.
        new pt.dev.diogo.clock7.helpers.SharedPreferencesHelper(app()).resetAlarmsIds();

        Alarm oneShot = alarm();
        dataSource.guardaAlarme(oneShot);
        // The ids must match; only then does the empty weekday list below show that deleting
        // removed the old TUESDAY rows.
        assertEquals(repeating.getId(), oneShot.getId());
        assertTrue(dataSource.getAllAlarmes().get(0).getDaysOfWeek().isEmpty());
    }

    @Test
    public void alarmBytesGiveTheSameAlarmBack() {
        Alarm original = alarm(Calendar.SUNDAY, Calendar.WEDNESDAY);
        Alarm copy = ParcelableUtil.unmarshall(original.getAsByteArray(), Alarm.CREATOR);
        assertEquals(original.getDaysOfWeek(), copy.getDaysOfWeek());
        assertEquals(original.getSoundUri(), copy.getSoundUri());
        assertEquals(original.getHorasParaMostrar(true), copy.getHorasParaMostrar(true));
        assertEquals(original.getDataString(), copy.getDataString());
        assertEquals(original.getNomeAlarme(), copy.getNomeAlarme());
        assertEquals(original.getTemSom(), copy.getTemSom());
        assertEquals(original.getTemSnooze(), copy.getTemSnooze());
        assertEquals(original.getSnoozeInterval(), copy.getSnoozeInterval());
    }

    /**
     * The alarm repeats on the weekday of when, at its hour and minute, which are joined without
     * padding, for example "7:5".
     */
    private static Alarm weeklyAt(Calendar when) {
        Alarm alarm = alarm(when.get(Calendar.DAY_OF_WEEK));
        alarm.setHorasEminutos(when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));
        return alarm;
    }

    @Test
    public void nextWeekdayAlarmSkipsTodayOnlyOnceItsTimeHasPassed() {
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        long left = weeklyAt(minuteAgo).getTimeLeftForNextWeekDayAlarm();
        // The alarm's time went by a minute ago today, so it next rings a week later: at most 7
        // days less 1 minute, and more than 7 days less 2 minutes and 1 hour.
        assertTrue(left <= TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(1));
        assertTrue(left > TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(2) - TimeUnit.HOURS.toMillis(1));

        Calendar inTwoMinutes = Calendar.getInstance();
        inTwoMinutes.add(Calendar.MINUTE, 2);
        left = weeklyAt(inTwoMinutes).getTimeLeftForNextWeekDayAlarm();
        // Two minutes ahead on today's weekday, the alarm still rings today, and the seconds are
        // dropped, so the wait is more than 0 and at most 2 minutes.
        assertTrue(left > 0 && left <= TimeUnit.MINUTES.toMillis(2));
    }

    @Test
    public void twelveAndTwentyFourHourConversions() {
        assertEquals("19:30", DateAndTimeHelper.convert12hTo24h("07", "30", "PM"));
        // 12 AM maps to hour 00, and 12 PM stays 12.
        assertEquals("00:10", DateAndTimeHelper.convert12hTo24h("12", "10", "AM"));
        assertEquals("12:10", DateAndTimeHelper.convert12hTo24h("12", "10", "PM"));
        // The array holds the 12 hour value, the minute and a flag, 0 for AM and 1 for PM: hour
        // "00" gives {12, 15, 0}.
        assertArrayEquals(new int[]{12, 15, 0}, DateAndTimeHelper.convert24to12hIntArray("00", "15"));
        assertArrayEquals(new int[]{1, 5, 1}, DateAndTimeHelper.convert24to12hIntArray("13", "05"));
        assertEquals("01:05 PM", DateAndTimeHelper.convert24to12hString("13", "05"));
        // An hour that can't be read gives an empty string, not an exception.
        assertEquals("", DateAndTimeHelper.convert24to12hString("x", "05"));
    }
}
