/*
 * Checks how DateAndTimeHelper.convertCalendarToTimeDifferenceString words a span of days, hours
 * and minutes. The expected texts fit adding one minute first: 0 reads as 1 minute and 1:59 as 2
 * hours. Zero parts are left out, the last two parts are joined with "and" and any earlier part
 * with a comma.
 */
package pt.dev.diogo.clock7.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeDifferenceTextTest {

    private static String text(long days, long hours, long minutes) {
        long millis = TimeUnit.DAYS.toMillis(days) + TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
        return DateAndTimeHelper.convertCalendarToTimeDifferenceString(millis, RuntimeEnvironment.getApplication());
    }

    @Test
    public void timeLeftIsRoundedUpToTheMinuteAndJoinedWithAnd() {
        assertEquals("1 minute", text(0, 0, 0));
        assertEquals("2 hours", text(0, 1, 59));
        assertEquals("3 hours and 6 minutes", text(0, 3, 5));
        assertEquals("1 day and 1 minute", text(1, 0, 0));
        assertEquals("2 days, 1 hour and 4 minutes", text(2, 1, 3));
    }
}
