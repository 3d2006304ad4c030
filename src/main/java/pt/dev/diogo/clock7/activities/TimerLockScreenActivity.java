/*
 * Full-screen activity shown over the lock screen when the timer finishes; its two button handlers
 * either restart the timer through a broadcast or cancel the timer notification, and both then
 * close the screen.
 */
package pt.dev.diogo.clock7.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.utils.ActionBroadcastReceiver;

/**
 * Ecrã inteiro, sobre o ecrã de bloqueio, quando o timer acaba: reiniciar ou dispensar
 */
public class TimerLockScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_lock_screen);

        // These window flags keep the screen on, show it over the keyguard, turn the display on
        // and dismiss the keyguard while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    public void restartTimer(View view) {
        // An explicit broadcast to ActionBroadcastReceiver with the restart action; the restart
        // itself happens in that receiver.
        Intent intent = new Intent(this, ActionBroadcastReceiver.class);
        intent.setAction(ActionBroadcastReceiver.INTENT_ACTION_RESTART_TIMER);
        sendBroadcast(intent);
        finish();
    }

    public void dismissTimer(View view) {
        // Dismissing only cancels the timer notification before finishing.
        NotificationHelper.cancelTimerNotification(this);
        finish();
    }
}
