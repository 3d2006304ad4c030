/*
 * Checks the stopwatch and countdown timer under Robolectric: how DataSource stores stopwatch
 * state, laps and timer settings, how MyTimer's remaining time behaves across a pause, and how
 * DateAndTimeHelper turns milliseconds into text.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.objetos.Marca;
import pt.dev.diogo.clock7.objetos.MyTimer;
import pt.dev.diogo.clock7.objetos.StopWatchInfo;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTimerRulesTest extends AppTestBase {

    @Test
    public void stopwatchStateAndLapsKeepOneStoredCopy() {
        DataSource dataSource = dataSource();
        // Nothing is stored yet, so the read gives null rather than a default object.
        assertNull(dataSource.getStopWatchInfo());

        StopWatchInfo info = new StopWatchInfo(0, 0, 0L, 0L, 0L, 0L);
        info.startMode(1000);
        // The same object is saved twice, and the reads below expect the second save to replace
        // the first, so they see the paused fields set after startMode.
        dataSource.guardaStopWatchInfo(info);
        info.pauseMode(-4000, -1500);
        dataSource.guardaStopWatchInfo(info);
        StopWatchInfo read = dataSource.getStopWatchInfo();
        assertEquals(0, read.getIsCounting());
        assertEquals(1, read.getIsStopped());
        // Negative pause values are expected back with their sign intact.
        assertEquals(-4000, read.getPausa());
        assertEquals(-1500, read.getPausaSecundaria());

        dataSource.guardaMarcas(new ArrayList<>(Arrays.asList(new Marca(2, "00:09.00", "00:03.00"), new Marca(1, "00:06.00", "00:06.00"))));
        // The second list is expected to replace the first, and the lap with id 2 comes back first
        // even though it was saved second.
        dataSource.guardaMarcas(new ArrayList<>(Arrays.asList(new Marca(1, "00:02.00", "00:02.00"), new Marca(2, "00:05.00", "00:03.00"))));
        ArrayList<Marca> laps = dataSource.getMarcas();
        assertEquals(2, laps.size());
        assertEquals(2, laps.get(0).getId());
        assertEquals("00:05.00", laps.get(0).getTempoMarcaPrincipal());
        dataSource.guardaMarcas(new ArrayList<Marca>());
        assertEquals(0, dataSource.getMarcas().size());
    }

    @Test
    public void timerStateSurvivesTheDatabaseAndDefaultsToThirtySeconds() {
        DataSource dataSource = dataSource();
        MyTimer stored = dataSource.getMyTimer();
        // No timer was saved, yet a timer of 30 000 ms is returned.
        assertEquals(30_000, stored.getTempoMilliseconds());

        MyTimer timer = new MyTimer("01:02:03", MyTimer.FALSE, MyTimer.TRUE, 500, -2000, "content://sound");
        dataSource.guardaMyTimer(timer);
        timer.setSoundUri("content://other");
        // The second save from the same object is expected to overwrite the stored timer, so the
        // read shows the changed sound URI.
        dataSource.guardaMyTimer(timer);
        MyTimer read = dataSource.getMyTimer();
        // The text 01:02:03 comes back split at its colons into the numbers 1, 2 and 3.
        assertArrayEquals(new int[]{1, 2, 3}, read.getTempoArray());
        assertEquals(MyTimer.TRUE, read.getIsStopped());
        assertEquals(-2000, read.getPauseTime());
        assertEquals("content://other", read.getSoundUri());
    }

    @Test
    public void remainingTimeCountsOnlyWhileRunning() {
        MyTimer timer = new MyTimer("00:01:30", MyTimer.TRUE, MyTimer.FALSE, 1000, 0, "");
        // 00:01:30 is 90 000 ms. Started at 1 000 and read at 21 000, 20 000 ms have passed, which
        // leaves 70 000. All three expected values fit 90 000 − (now − start).
        assertEquals(70_000, timer.getTimeLeft(21_000));

        // paused at 21 000, resumed at 50 000 the way TimerFragment does it
        timer.setPauseTime(timer.getStartTime() - 21_000);
        // The pause time is 1 000 − 21 000 = −20 000, so the new start is 30 000. That moves the
        // start forward by the 29 000 ms spent paused, and at 50 000 there are still 70 000 ms
        // left.
        timer.setStartTime(50_000 + timer.getPauseTime());
        assertEquals(70_000, timer.getTimeLeft(50_000));
        // Past the end the result goes negative: at 121 000, 91 000 ms of the 90 000 have run.
        assertEquals(-1_000, timer.getTimeLeft(121_000));
    }

    @Test
    public void millisecondTexts() {
        // Hours do not wrap at 24 and can take three digits, and 999 ms drops to 0 seconds.
        assertEquals("25:01:01", DateAndTimeHelper.convertMillisecondsToString(90_061_000));
        assertEquals("100:00:00", DateAndTimeHelper.convertMillisecondsToString(360_000_000));
        assertEquals("00:00:00", DateAndTimeHelper.convertMillisecondsToString(999));
        // The timer texts fit adding one second and then dropping the fraction: 4 500 gives 5, 0
        // gives 1, and 59 000 gives a full minute.
        assertEquals("00:00:05", DateAndTimeHelper.convertMillisecondToStringForTimer(4_500));
        assertEquals("00:00:01", DateAndTimeHelper.convertMillisecondToStringForTimer(0));
        assertEquals("00:01:00", DateAndTimeHelper.convertMillisecondToStringForTimer(59_000));
    }
}
