package pt.dev.diogo.clock7.interfaces;

import java.util.List;

/**
 * Avisa a AddAlarmActivity quando os dias de repetição do alarme mudam
 */
public interface ListviewAlarmOptionsListener {

    void notifyWeekDaysChange(List<Integer> daysOfWeek, List<String> weekDaysName);
}
