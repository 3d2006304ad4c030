/*
 * Custom LinearLayout that shows a time string in two TextViews inflated from hours_view: one for
 * the hour and one for an optional AM/PM marker. Callers store the string with
 * setHorasInViews(String), which splits it for display. Color and a larger text size can also be
 * applied to both views together.
 */
package pt.dev.diogo.clock7.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.dev.diogo.clock7.R;

public class HoursView extends LinearLayout{

    TextView textHoras, textAmPm;
    String horas;


    public HoursView(Context context) {
        super(context);
    }

    public HoursView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.hours_view, this);
        textHoras = findViewById(R.id.textHours);
        textAmPm = findViewById(R.id.textAmPm);
    }

    public HoursView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorasInViews(){

        // A string with neither AM nor PM is treated as a 24-hour time and shown whole, with the
        // marker view hidden so it takes no space.
        if(!(horas.contains("AM")||horas.contains("PM"))) {
            textAmPm.setVisibility(GONE);
            textHoras.setText(horas);
        } else {

            textAmPm.setVisibility(VISIBLE);
            // Expects the hour and marker separated by a single space, e.g. "7:30 PM" gives "7:30"
            // and "PM".
            String[] horasSplit = horas.split(" ");
            textHoras.setText(horasSplit[0]);
            textAmPm.setText(horasSplit[1]);
        }
    }

    public void setHorasInViews(String horas){
        this.horas = horas;
        setHorasInViews();
    }

    public void setTextColorInViews(int color){
        textHoras.setTextColor(color);
        textAmPm.setTextColor(color);
    }

    public void setBigTextSize(){
        textHoras.setTextSize(50);
        textAmPm.setTextSize(25);
    }



}
