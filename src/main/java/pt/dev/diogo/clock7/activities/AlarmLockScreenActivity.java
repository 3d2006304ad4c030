/*
 * Shows a full-screen alarm over the lock screen for the Alarm passed in as a Parcelable extra. It
 * displays the current time, the alarm's name and repeat text, and a snooze button only when the
 * alarm allows snoozing. Both buttons send the alarm as bytes to ActionBroadcastReceiver with a
 * cancel or snooze action, then close the screen. userDidSomething records whether a button or the
 * LOCAL_BROADCAST_CLOSE broadcast ended the screen; losing window focus without it cancels the
 * alarm first.
 */
package pt.dev.diogo.clock7.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.objetos.Alarm;
import pt.dev.diogo.clock7.utils.ActionBroadcastReceiver;
import pt.dev.diogo.clock7.views.HoursView;

public class AlarmLockScreenActivity extends AppCompatActivity {
    private static final String TAG = "AlarmLockScreenActivity";
    public static final String LOCAL_BROADCAST_CLOSE = "localBroadcastClose";
    public static final String ALARM_OBJECT_KEY = "mAlarm";
    private Alarm mAlarm;
    /**
     * Set by either button and by the close broadcast, and read when window focus is lost.
     */
    private boolean userDidSomething = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_lock_screen);
        Log.d(TAG, "onCreate()");

        Window window = getWindow();
        // Together these keep the screen on, wake it, and show this window above the keyguard so
        // the alarm is visible without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The immersive flags need KitKat or later; older versions keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        mAlarm = getIntent().getParcelableExtra(ALARM_OBJECT_KEY);
        // Without an alarm there is nothing to show or send, so the screen closes without
        // registering the close receiver.
        if (mAlarm == null) {
            Log.d(TAG, "Alarm é null");
            finish();
        } else {
            setUpUi();
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiverClose, new IntentFilter(LOCAL_BROADCAST_CLOSE));
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus with no user action cancels the alarm, passing null because cancelaAlarm
        // ignores its view; the screen then finishes either way.
        if (!hasFocus) {
            if (!userDidSomething){
                cancelaAlarm(null);
            }
            finish();
        }
    }

    private BroadcastReceiver mLocalBroadcastReceiverClose = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "LocalBroadcast Close received");
            // Marks the screen as handled so the focus loss that can follow finish does not send a
            // cancel.
            userDidSomething = true;
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiverClose);
    }

    /**
     * super is not called, so the back button cannot dismiss the alarm.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }


    private void setUpUi() {
        HoursView hoursView = findViewById(R.id.hoursView);
        TextView alarmName = findViewById(R.id.alarm_lockScreen_name);
        TextView alarmRepeatTimesTextView = findViewById(R.id.alarm_lockScreen_data_text);

        // The name view appears only when the alarm has a non-empty name.
        if (!mAlarm.getNomeAlarme().isEmpty()) {
            alarmName.setText(mAlarm.getNomeAlarme());
            alarmName.setVisibility(View.VISIBLE);
        }
        hoursView.setHorasInViews(DateAndTimeHelper.getStringHorasAgora24Ou12(this));
        hoursView.setBigTextSize();
        hoursView.setTextColorInViews(getResources().getColor(R.color.colorPrimary));

        // INVISIBLE hides the snooze button for alarms without snooze while keeping its space in
        // the layout.
        if (mAlarm.getTemSnooze() == Alarm.FALSE) {
            Button snoozeBtn = findViewById(R.id.alarm_lockScreen_snooze);
            snoozeBtn.setVisibility(View.INVISIBLE);
        }

        alarmRepeatTimesTextView.setText(mAlarm.getDataStringForLockScreenActivity());
    }


    /**
     * Called from the layout with the tapped view and from focus loss with null; the flag is set
     * before finish so the following focus change does not cancel a second time.
     */
    public void cancelaAlarm(View view) {
        userDidSomething = true;
        Intent intentActions = new Intent(this, ActionBroadcastReceiver.class);
        intentActions.setAction(ActionBroadcastReceiver.INTENT_ACTION_CANCEL_SNOOZE_ALARM);
        intentActions.putExtra(ActionBroadcastReceiver.MY_ALARM, mAlarm.getAsByteArray());
        sendBroadcast(intentActions);
        finish();
    }

    /**
     * Same flow as cancelaAlarm, but the receiver is asked to snooze the alarm.
     */
    public void snoozeAlarm(View view) {
        userDidSomething = true;
        Intent intentActions = new Intent(this, ActionBroadcastReceiver.class);
        intentActions.setAction(ActionBroadcastReceiver.INTENT_ACTION_ACTIVATE_SNOOZE_ALARM);
        intentActions.putExtra(ActionBroadcastReceiver.MY_ALARM, mAlarm.getAsByteArray());
        sendBroadcast(intentActions);
        finish();
    }
}
