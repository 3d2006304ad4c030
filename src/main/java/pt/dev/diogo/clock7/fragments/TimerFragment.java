/*
 * Runs a countdown timer screen: three cyclic wheels set hours, minutes and seconds, and these are
 * written into a MyTimer that onCreate loads from the database. The Start, Pause, Resume and
 * Cancel buttons drive an Android CountDownTimer that repaints a donut progress view. MyTimer
 * holds the shared state: the counting and stopped flags, plus a start time and a pause time on
 * the elapsedRealtime clock. onPause cancels the countdown and saves the timer, and resumeUi
 * rebuilds the countdown from that saved state. setModos picks one of three button layouts and
 * swaps the wheels for the donut, and a ringtone picker stores the chosen sound on the timer.
 */
package pt.dev.diogo.clock7.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.List;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.helpers.DateAndTimeHelper;
import pt.dev.diogo.clock7.helpers.IntentHelper;
import pt.dev.diogo.clock7.helpers.NotificationHelper;
import pt.dev.diogo.clock7.objetos.MyTimer;

/**
 * The fragment is the listener for all three wheels, so a change on any wheel re-reads all of them
 * through onItemSelected.
 */
public class TimerFragment extends Fragment implements OnItemSelectedListener {

    private static final String TAG = "TimerFragment";

    /**
     * Application context, set only when an activity is attached at onCreate; it is used for the
     * database, saving the timer and its alarm.
     */
    private Context mContext;
    private DonutProgress timerProgress;
    private WheelView wheelHours, wheelMinutes, wheelSeconds; // recebe a informação das rodas para colocarmos no timer
    private View wheelsContainer;
    private Button btStart, btStop, btResume, btReset;
    private CountDownTimer countDownTimer;

    private List<String> hoursList;
    private List<String> minutesAndSecondsList;

    public MyTimer myTimer;

    /**
     * The three layouts accepted by setModos; resumeUi picks one from the timer's counting and
     * stopped flags.
     */
    private final static int BT_MODO_COUNTING = 1;
    private final static int BT_MODO_PAUSADO = 2;
    private final static int BT_MODO_NADA_ATIVO = 3;

    /**
     * A tick every 5 ms keeps the donut and its text updating almost continuously; all progress
     * values are in milliseconds.
     */
    private static final int COUNTDOWN_INTERVAL = 5; //milliseconds

    /**
     * This is compared with milliseconds left, so 5000 means the last five seconds, when the donut
     * turns red.
     */
    private static final int SECONDS_TO_ENDING_MODE = 5000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        if (getActivity() != null) {
            mContext = getActivity().getApplicationContext();
        }

        hoursList = DateAndTimeHelper.get99hoursList();
        minutesAndSecondsList = DateAndTimeHelper.getMinutesOrSecondsList();

        MyDatabaseHelper databaseHelper = MyDatabaseHelper.getsInstance(mContext);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        final DataSource dataSource = new DataSource(database, mContext);

        // This single instance is read and written by every method below and is saved in onPause
        // and after a sound is picked.
        myTimer = dataSource.getMyTimer();
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (inflater == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        wheelsContainer = rootView.findViewById(R.id.timer_wheels_container);
        setUpWheelViews(rootView);
        timerProgress = rootView.findViewById(R.id.timer_donut_progress);
        // This runs after setUpWheelViews because the wheels need their adapters before
        // setCurrentItem can place them.
        sincronizeWheelViewsWithTimer();

        // The buttons must exist before onResume, because resumeUi calls checkIfWheelsTimeIsValid
        // and setModos, which both touch them.
        setUpBotoes(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");
        resumeUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause()");
        // Only the on-screen ticking stops here; the counting state stays in MyTimer, so resumeUi
        // can rebuild the countdown later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        myTimer.saveTimer(mContext);
    }

    public void resumeUi() {
        // MainActivity also calls this on a resumed fragment when the timer restarts elsewhere, so
        // a countdown still running is stopped before a new one starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        int modo = BT_MODO_NADA_ATIVO;
        if (myTimer.getIsCounting() == MyTimer.TRUE) {
            // elapsedRealtime restarts at boot, so a stored start time ahead of the current clock
            // can only be stale and is handled as an expired timer.
            if (myTimer.getTimeLeft() >= 0 && SystemClock.elapsedRealtime() >= myTimer.getStartTime()) {
                // ha timer a contar
                timerProgress.setMax((int) myTimer.getTempoMilliseconds());
                countDownTimer = getCountDownTimer(myTimer.getTimeLeft());
                countDownTimer.start();
                // Sets red or normal colour immediately instead of waiting for the first tick,
                // which matters when less than five seconds are left.
                setProgressDonutModeFor(myTimer.getTimeLeft());

                modo = BT_MODO_COUNTING;
            } else {
                // o tempo expirou enquanto a app estava "off"
                cancelaTimer();
            }
        } else if (myTimer.getIsStopped() == MyTimer.TRUE) {
            // ha timer pausado
            long currentTimerTime = SystemClock.elapsedRealtime();
            // This rebuilds the start time the same way continueTimer does, but pauseTime is kept,
            // so repeated resumes while paused always show the same time left.
            myTimer.setStartTime(currentTimerTime + myTimer.getPauseTime());
            // The variable now holds the time left at that instant, not the clock value.
            currentTimerTime = myTimer.getTimeLeft(currentTimerTime);
            timerProgress.setMax((int) myTimer.getTempoMilliseconds());
            timerProgress.setProgress(currentTimerTime);
            timerProgress.setText(DateAndTimeHelper.convertMillisecondToStringForTimer(currentTimerTime));
            timerProgress.setVisibility(View.VISIBLE);

            setProgressDonutModeFor(currentTimerTime);

            modo = BT_MODO_PAUSADO;
        } else {
            timerProgress.setVisibility(View.GONE);
            wheelsContainer.setVisibility(View.VISIBLE);
        }
        // The returned value is ignored here; the call only enables or greys out Start for the
        // stored duration.
        checkIfWheelsTimeIsValid();
        setModos(modo);

    }

    private void startTimer() {
         /*
        Este método é executado quando o timer é despoletado a partir das wheelviews
         */
        setWheelTimeInTimer();
        if (checkIfWheelsTimeIsValid()) {
            long tempoMilliseconds = myTimer.getTempoMilliseconds();
            timerProgress.setMax((int) tempoMilliseconds);
            // Starts empty until the first tick, about 5 ms later, sets the progress near the
            // maximum.
            timerProgress.setProgress(0.0f);
            countDownTimer = getCountDownTimer(tempoMilliseconds);
            countDownTimer.start();
            setModos(BT_MODO_COUNTING);
            setProgressDonutModeNormal();
            myTimer.startMode(mContext);
        }
    }

    private void continueTimer() {
        /*
        Este método é executado quando o timer é continuado por um timer que havia sido parado
         */
        long currentTimeMilliSeconds = SystemClock.elapsedRealtime();
        // startTime is when the timer started. Example: started at 10000 and paused at 40000,
        // pauseTime is -30000. Resuming at now 70000 sets startTime 40000, so 30000 ms have run,
        // as at the pause.
        myTimer.setStartTime(currentTimeMilliSeconds + myTimer.getPauseTime());
        // pauseTime is cleared because it only has meaning while the timer is paused.
        myTimer.setPauseTime(0);
        // Time left is computed from the same clock reading used to rebuild the start time, so no
        // time is lost between the two steps.
        countDownTimer = getCountDownTimer(myTimer.getTimeLeft(currentTimeMilliSeconds));
        countDownTimer.start();
        myTimer.setIsCounting(MyTimer.TRUE);
        myTimer.setIsStopped(MyTimer.FALSE);
        setModos(BT_MODO_COUNTING);
        // Re-arms the end notification that pauseTimer cancelled.
        myTimer.activateAlarmToNotify(mContext);
    }

    private void pauseTimer() {
        /*
        Este método é executado quando é para parar o timer
         */
        long currentTimeMilliSeconds = SystemClock.elapsedRealtime();
        // Pause is only visible in counting mode, which every path sets only after a countdown has
        // been created, so countDownTimer is not null here.
        countDownTimer.cancel();
        // This stores the time already run, negated. continueTimer and the paused branch of
        // resumeUi add it to the current time to get a start that has run as long.
        long pauseTime = myTimer.getStartTime() - currentTimeMilliSeconds;
        myTimer.setPauseTime(pauseTime);
        myTimer.setIsCounting(MyTimer.FALSE);
        myTimer.setIsStopped(MyTimer.TRUE);
        setModos(BT_MODO_PAUSADO);
        // Cancelled so that no end notification fires while the timer is paused.
        myTimer.cancelAlarmToNotify(mContext);
    }

    /**
     * Used for Cancel and for an expired timer in resumeUi; the natural end in onFinish only calls
     * limpaTimer, leaving the scheduled end and its notification to AlarmReceiver. Both flags go
     * to 0, so the next resumeUi takes the idle branch.
     */
    private void cancelaTimer() {
        limpaTimer();
        myTimer.cancelAlarmToNotify(mContext);
    }

    /**
     * Resets state and the layout but leaves any scheduled alarm alone; cancelaTimer adds the
     * alarm cancel on top of this.
     */
    private void limpaTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        myTimer.setIsCounting(MyTimer.FALSE);
        myTimer.setIsStopped(MyTimer.FALSE);
        // Start and pause times go to zero so that stale values cannot feed a later resumeUi or
        // continueTimer.
        myTimer.setStartTime(0);
        myTimer.setPauseTime(0);
        setModos(BT_MODO_NADA_ATIVO);
    }

    /**
     * Each call builds a new countdown for the given remaining time; callers cancel the previous
     * one first, or it has already finished.
     */
    private CountDownTimer getCountDownTimer(long millisecondsInTimer) {
        return new CountDownTimer(millisecondsInTimer, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the time left against the full duration as maximum, so the donut
                // shrinks toward empty as time runs out.
                timerProgress.setProgress((int) millisUntilFinished);
                timerProgress.setText(DateAndTimeHelper.convertMillisecondToStringForTimer(millisUntilFinished));

                // Once red, the colour is only set back to normal by startTimer or
                // setProgressDonutModeFor.
                if (millisUntilFinished <= SECONDS_TO_ENDING_MODE) {
                    setProgressDonutModeEnding();
                }
            }

            @Override
            public void onFinish() {
                // A natural end clears the state and shows the wheels again.
                limpaTimer();
            }
        };
    }

    private void setUpBotoes(View rootView) {
        btStart = rootView.findViewById(R.id.btTimerStart);
        // btStop is the Pause button and btReset the Cancel button.
        btStop = rootView.findViewById(R.id.btTimerPause);
        btResume = rootView.findViewById(R.id.btTimerResume);
        btReset = rootView.findViewById(R.id.btTimerCancel);

        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer();
            }
        });

        btStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
            }
        });

        btResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueTimer();
            }
        });

        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelaTimer();
            }
        });
    }

    private void escondeBotoes() {
        btStart.setVisibility(View.GONE);
        btStop.setVisibility(View.GONE);
        btResume.setVisibility(View.GONE);
        btReset.setVisibility(View.GONE);
    }

    private void mostraProgressTimer() {
        wheelsContainer.setVisibility(View.GONE);
        timerProgress.setVisibility(View.VISIBLE);
    }

    private void mostraWheelContainer() {
        timerProgress.setVisibility(View.GONE);
        wheelsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Every mode first hides all buttons, so only its own set stays visible: Pause and Cancel
     * while counting, Resume and Cancel while paused, Start with the wheels when idle. Any other
     * value changes nothing.
     */
    private void setModos(int modo) {
        switch (modo) {
            case BT_MODO_COUNTING:
                escondeBotoes();
                btStop.setVisibility(View.VISIBLE);
                btReset.setVisibility(View.VISIBLE);
                mostraProgressTimer();
                break;
            case BT_MODO_PAUSADO:
                escondeBotoes();
                btResume.setVisibility(View.VISIBLE);
                btReset.setVisibility(View.VISIBLE);
                mostraProgressTimer();
                break;
            case BT_MODO_NADA_ATIVO:
                escondeBotoes();
                btStart.setVisibility(View.VISIBLE);
                mostraWheelContainer();
                break;
        }
    }

    /**
     * Red for the last 5 seconds left, the normal colour before that.
     */
    private void setProgressDonutModeFor(long millisLeft) {
        if (millisLeft <= SECONDS_TO_ENDING_MODE) {
            setProgressDonutModeEnding();
        } else {
            setProgressDonutModeNormal();
        }
    }

    private void setProgressDonutModeNormal() {
        int color = getResources().getColor(R.color.colorAccent);
        timerProgress.setFinishedStrokeColor(color);
        timerProgress.setTextColor(color);
    }

    private void setProgressDonutModeEnding() {
        timerProgress.setFinishedStrokeColor(Color.RED);
        timerProgress.setTextColor(Color.RED);
    }

    // Wheel View Ini
    private void setUpWheelViews(View rootView) {
        wheelHours = rootView.findViewById(R.id.wheelHours);
        wheelMinutes = rootView.findViewById(R.id.wheelMinutes);
        wheelSeconds = rootView.findViewById(R.id.wheelSeconds);

        wheelHours.setAdapter(new ArrayWheelAdapter<>(hoursList));
        wheelMinutes.setAdapter(new ArrayWheelAdapter<>(minutesAndSecondsList));
        wheelSeconds.setAdapter(new ArrayWheelAdapter<>(minutesAndSecondsList));

        wheelHours.setOnItemSelectedListener(this);
        wheelMinutes.setOnItemSelectedListener(this);
        wheelSeconds.setOnItemSelectedListener(this);

        customizeWheelViews(wheelHours);
        customizeWheelViews(wheelMinutes);
        customizeWheelViews(wheelSeconds);
    }


    private void customizeWheelViews(WheelView wv) {
        wv.setTextColorCenter(getResources().getColor(R.color.colorAccent));
        wv.setDividerColor(Color.WHITE);
        wv.setTextSize(21f);
        // Cyclic wheels wrap from the last value back to the first.
        wv.setCyclic(true);
    }

    private void sincronizeWheelViewsWithTimer() {
        // posições: 0 = horas, 1 = minutos, 2 = segundos
        int[] tempoArray = myTimer.getTempoArray();
        // The stored hour, minute and second values are used directly as item positions in the
        // wheel lists.
        wheelHours.setCurrentItem(tempoArray[MyTimer.HORAS_INDEX]);
        wheelMinutes.setCurrentItem(tempoArray[MyTimer.MINUTES_INDEX]);
        wheelSeconds.setCurrentItem(tempoArray[MyTimer.SECONDS_INDEX]);
    }

    private void setWheelTimeInTimer() {
        // The displayed strings at each wheel's position are passed, not the positions; MyTimer
        // builds the duration from them.
        myTimer.buildAndSetTempo(hoursList.get(wheelHours.getCurrentItem()),
                                 minutesAndSecondsList.get(wheelMinutes.getCurrentItem()),
                                 minutesAndSecondsList.get(wheelSeconds.getCurrentItem()));
    }

    /**
     * Returns whether the stored duration is above zero and keeps the Start button's enabled state
     * and colour in step with that result.
     */
    private boolean checkIfWheelsTimeIsValid() {
        /*
        ativa ou desativa o botão iniciar consoante o tempo do timer é válido ou não
         */
        if (myTimer.getTempoMilliseconds() <= 0) {
            // invalid time to set timer
            btStart.setEnabled(false);
            // The lighter accent colour marks Start as disabled.
            btStart.setTextColor(getResources().getColor(R.color.colorAccentLight));
            return false;
        } else {
            btStart.setEnabled(true);
            btStart.setTextColor(getResources().getColor(R.color.colorAccent));
            return true;
        }
    }
    /**
     * Any wheel change rewrites the whole duration, so the Start button always reflects all three
     * wheels.
     */
    @Override
    public void onItemSelected(int index) {
        // o valor de index é desprezado
        setWheelTimeInTimer();
        checkIfWheelsTimeIsValid();
    }
    // Wheel View Fim

    public void setTimerSound() {
        // When the timer notification channel exists, the sound is chosen in the system channel
        // settings. Otherwise the ringtone picker opens with the current sound preselected, and
        // its result arrives in onActivityResult.
        if (NotificationHelper.checkTimerChannelWasCreated(getActivity())) {
            startActivity(IntentHelper.getNotificationChannelSettingIntent(NotificationHelper.TIMER_CHANNEL_ID, getActivity()));
        } else {
            startActivityForResult(IntentHelper.getRingtonePicker(Uri.parse(myTimer.getSoundUri()),
                    getResources().getString(R.string.timer_sound_menu_item)), RINGTONE_REQUEST_CODE);
        }
    }

    private static final int RINGTONE_REQUEST_CODE = 10;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");
        // Check which request we're responding to

        if (requestCode == RINGTONE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a null URI when silence is chosen; in that case nothing is
                // stored and the old sound stays.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    myTimer.setSoundUri(uri.toString());
                    // Saved at once rather than waiting for onPause.
                    myTimer.saveTimer(mContext);
                }
            }
        }
    }

}
