/*
 * Custom LinearLayout with seven day-letter TextViews that highlights a chosen set of week days.
 * The two-argument constructor inflates weekdays_indicator, labels the views Monday through
 * Sunday, then moves Sunday to the front of the list. Selection takes day numbers where 1 is
 * Sunday and colors the matching views. The enabled flag picks the base and accent shades and is
 * reapplied to the stored selection.
 */
package pt.dev.diogo.clock7.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;

public class WeekdaysIndicator extends LinearLayout {

    private ArrayList<TextView> textViews;
    /**
     * Holds the list last passed to selectWeekDays(List) by reference, so colors can be reapplied
     * when the enabled state changes.
     */
    private List<Integer> weekDaysSelected = new ArrayList<>();
    private boolean enabled = true;

    public WeekdaysIndicator(Context context) {
        super(context);
    }

    public WeekdaysIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.weekdays_indicator, this);

        ArrayList<String> allWeekDays = DateAndTimeHelper.getFirstLetterAllWeekDays();


        textViews = new ArrayList<>();

        textViews.add(findViewById(R.id.tMonday));
        textViews.add(findViewById(R.id.tTuesday));
        textViews.add(findViewById(R.id.tWednesday));
        textViews.add(findViewById(R.id.tThursday));
        textViews.add(findViewById(R.id.tFriday));
        textViews.add(findViewById(R.id.tSaturday));
        TextView tSunday = findViewById(R.id.tSunday);
        textViews.add(tSunday);


        // Labels are assigned in Monday-first order, before the reorder below. The helper's list
        // must hold no more than the seven views.
        for (int i = 0; i < allWeekDays.size(); i++) {
            TextView actualTextView = textViews.get(i);
            actualTextView.setText(allWeekDays.get(i));
            actualTextView.setPadding(5,0,5,0);
        }

        // Sunday goes first, so list indexes follow the week day numbers minus one
        textViews.remove(6);
        textViews.add(0,tSunday);

    }

    public WeekdaysIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Each number n colors the view at index n - 1, so 1 maps to Sunday at index 0 and 7 maps to
     * Saturday at index 6. Values outside 1..7 throw IndexOutOfBoundsException. Days not in the
     * list keep their current color.
     */
    public void selectWeekDays(List<Integer> weekDaysSelected){

        this.weekDaysSelected = weekDaysSelected;

        for (int i = 0; i < weekDaysSelected.size(); i++) {

            int weekDay = weekDaysSelected.get(i) - 1;
            int colorSelected = enabled? getResources().getColor(R.color.colorAccent): getResources().getColor(R.color.colorAccentLight);


            TextView actualTextView = textViews.get(weekDay);
            actualTextView.setTextColor(colorSelected);

        }

    }

    private void selectWeekDays(){

        for (int i = 0; i < weekDaysSelected.size(); i++) {

            int weekDay = weekDaysSelected.get(i) - 1;
            int colorSelected = enabled? getResources().getColor(R.color.colorAccent): getResources().getColor(R.color.colorAccentLight);


            TextView actualTextView = textViews.get(weekDay);
            actualTextView.setTextColor(colorSelected);

        }

    }

    /**
     * Every view is reset to the base color first and the selection is reapplied afterward. In the
     * reverse order, the selected accent would be overwritten.
     */
    public void setColorsEnable(boolean enable){

        enabled = enable;

        int textColor = enable ? getResources().getColor(R.color.pretoClaro) : getResources().getColor(R.color.cinzaMedio);

        for (TextView textView : textViews) {

            textView.setTextColor(textColor);

        }

        selectWeekDays();

    }

}
