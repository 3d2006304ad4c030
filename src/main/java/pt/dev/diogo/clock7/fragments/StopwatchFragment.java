/*
 * Runs a stopwatch with a main timer and a lap timer, a list of laps, and buttons that switch
 * between idle, counting and paused. State lives in a StopWatchInfo holding flags, bases taken
 * from SystemClock.elapsedRealtime, and pause offsets. It is loaded from the database in onCreate,
 * applied to the timers in onResume, and saved with the laps on a worker thread in onPause. A
 * paused timer is stored as base minus now, a negative duration, and restored by adding it back to
 * the new now. The lap timer starts on the first lap and restarts on each lap after it.
 */
package pt.dev.diogo.clock7.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.listViewAdapters.MarcasStopwatchAdapter;
import pt.dev.diogo.clock7.objetos.Marca;
import pt.dev.diogo.clock7.objetos.StopWatchInfo;
import pt.dev.diogo.clock7.views.Chronometer;

public class StopwatchFragment extends Fragment
{
    private static final String TAG="StopWatchFragment";

    /**
     * Button layouts chosen by setUpBotoes: stop and lap while counting, resume and reset while
     * paused, start only when idle.
     */
    private static final int BT_MODO_COUNTING = 1;
    private static final int BT_MODO_PAUSADO = 2;
    private static final int BT_MODO_NADA_ATIVO = 3;

    private Context context;

    private Chronometer chronometer;
    private Chronometer chronometerSecundario;
    private Button btStart;
    private Button btStop;
    private Button btReset;
    private Button btMarcar;
    private Button btResume;
    private ListView listView;

    private MarcasStopwatchAdapter mAdapter;

    /**
     * Newest lap first; cleared on reset.
     */
    private ArrayList<Marca> arrayMarcas;

    private View containerCronometro;

    private StopWatchInfo stopWatchInfo;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        if(getActivity()!=null)
        {
            // Application context, also used by the worker thread started in onPause.
            context = getActivity().getApplicationContext();
        }


        SQLiteDatabase db=MyDatabaseHelper.getsInstance(context).getWritableDatabase();
        DataSource dataSource = new DataSource(db,context);

        stopWatchInfo = dataSource.getStopWatchInfo();


        // No saved row means a first run: idle, with every time zero.
        if(stopWatchInfo==null)
        {
            stopWatchInfo=new StopWatchInfo(StopWatchInfo.FALSE,StopWatchInfo.FALSE,0L,0L,0L,0L);
        }

        arrayMarcas = new ArrayList<>();

        // Saved laps matter only while counting or paused; an idle stopwatch starts with an empty
        // list.
        if(stopWatchInfo.getIsCounting()==StopWatchInfo.TRUE || stopWatchInfo.getIsStopped()==StopWatchInfo.TRUE)
        {
            arrayMarcas = dataSource.getMarcas();

        }
        // Built here so the list view created later in onCreateView only has to attach it.
        mAdapter = new MarcasStopwatchAdapter(context, arrayMarcas);

    }


    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {

        Log.d(TAG,"createView()");
        if(inflater==null){

            return null;
        }

        View mView = inflater.inflate(R.layout.fragment_stopwatch, container, false);

        containerCronometro=mView.findViewById(R.id.cronometroContainer);
        chronometer = mView.findViewById(R.id.chronometer);
        chronometerSecundario = mView.findViewById(R.id.segundoCronometro);
        listView = mView.findViewById(R.id.list_view_marcas);
        listView.setAdapter(mAdapter);

        initAndSetListenersOnBtns(mView);
        return mView;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log.d(TAG,"onPause()");
        // Stops both timers while the fragment is away; the state needed to restore them is in
        // stopWatchInfo.
        chronometer.stop();
        chronometerSecundario.stop();



        // Saved on a worker thread from copies taken here, so laps or a reset made after a quick
        // return to the tab don't change what is being saved.
        final StopWatchInfo info = new StopWatchInfo(stopWatchInfo.getIsCounting(), stopWatchInfo.getIsStopped(),
                stopWatchInfo.getStart(), stopWatchInfo.getStartSecundario(), stopWatchInfo.getPausa(), stopWatchInfo.getPausaSecundaria());
        final ArrayList<Marca> marcas = new ArrayList<>(arrayMarcas);
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                SQLiteDatabase db=MyDatabaseHelper.getsInstance(context).getWritableDatabase();
                DataSource dataSource = new DataSource(db, context);

                dataSource.guardaStopWatchInfo(info);
                dataSource.guardaMarcas(marcas);
            }
        });



    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG,"onResume()");

        int modoAtual = BT_MODO_NADA_ATIVO;

        if (stopWatchInfo.getIsCounting() == StopWatchInfo.TRUE)
        {
            // Counting: the saved start becomes the base, so time spent away from the tab is still
            // counted.
            chronometer.setBase(stopWatchInfo.getStart());
            // A negative elapsed time means the stored base cannot be used, so the stopwatch is
            // reset instead of started.
            if (chronometer.getTimeElapsed() < 0)
            {
                resetStopWatch();
            }
            else
            {
                chronometer.start();
                modoAtual = BT_MODO_COUNTING;
            }
        } else if (stopWatchInfo.getIsStopped() == StopWatchInfo.TRUE)
        {
            // Paused: the stored negative offset is added to now. An offset of -5000 gives a base
            // 5 seconds back, so 5 s is shown again.
            chronometer.setBase(SystemClock.elapsedRealtime() + stopWatchInfo.getPausa());
            if (chronometer.getTimeElapsed() < 0)
            {
                resetStopWatch();
            }
            modoAtual = BT_MODO_PAUSADO;

        }

        setUpBotoes(modoAtual);

        if (stopWatchInfo.getIsCounting() == StopWatchInfo.TRUE || stopWatchInfo.getIsStopped() == StopWatchInfo.TRUE)
        {
            // The list and lap timer are shown only once a lap exists.
            if(arrayMarcas.size()>0)
            {
                mostraListView();
            }

            // The lap timer is first placed from its pause offset; while counting, it is then
            // re-based on its saved start.
            chronometerSecundario.setBase(SystemClock.elapsedRealtime()+stopWatchInfo.getPausaSecundaria());

            if(stopWatchInfo.getIsCounting()==StopWatchInfo.TRUE)
            {
                startCronometroSecundario(stopWatchInfo.getStartSecundario());
            }
        }


    }


    public void startStopWatch()
    {
        // Starting from idle uses now as the base, and that base is saved as the start.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        stopWatchInfo.startMode(chronometer.getBase());
        setUpBotoes(BT_MODO_COUNTING);
    }

    public void pauseStopWatch()
    {
        chronometer.stop();
        chronometerSecundario.stop();
        long agora=SystemClock.elapsedRealtime();
        // Stored as base minus now, which is minus the elapsed time: with 12 s on the clock,
        // tempoPausa is -12000.
        long tempoPausa= chronometer.getBase()-agora;
        long tempoPausaSecundaria=chronometerSecundario.getBase()-agora;
        stopWatchInfo.pauseMode(tempoPausa,tempoPausaSecundaria);
        setUpBotoes(BT_MODO_PAUSADO);


    }

    public void continuarStopWatch()
    {
        long agora=SystemClock.elapsedRealtime();
        // Adding the negative offset back to now puts the base that far in the past, so counting
        // continues from where it paused.
        chronometer.setBase(agora+stopWatchInfo.getPausa());
        chronometer.start();
        // The offset is used up here, so it is cleared.
        stopWatchInfo.resetPausa();

        continueCronometroSecundario(agora);

        stopWatchInfo.continuarMode(chronometer.getBase());
        setUpBotoes(BT_MODO_COUNTING);
    }

    public void resetStopWatch()
    {

        // Sets the base to now, giving zero elapsed time, before stopping.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();

        stopCronometroSecundario();
        stopWatchInfo.resetMode();

        // Laps are dropped and the list is hidden, which returns the layout to the centred single
        // timer.
        arrayMarcas=new ArrayList<>();
        mAdapter.changeData(arrayMarcas);
        setUpBotoes(BT_MODO_NADA_ATIVO);

        escondeListView();
    }

    public void marcaStopWatch()
    {
        String tempoPrincipal=chronometer.getTempoPassadoFormatado();
        String tempoSecundario = chronometerSecundario.getTempoPassadoFormatado();

        // A hidden list means this is the first lap. The lap timer starts now, and the lap's split
        // equals the total, so both columns show the same time.
        if (listView.getVisibility()==View.GONE)
        {
            mostraListView();

            startCronometroSecundario(SystemClock.elapsedRealtime());
            tempoSecundario=tempoPrincipal;
        }

        // Restarting the lap timer at now makes the next lap measure from this press.
        resetCronometroSecundario();

        // Numbered from 1 by the count before adding, and inserted at the head; the third lap gets
        // number 3 and appears on top.
        Marca marca=new Marca(arrayMarcas.size()+1,tempoPrincipal,tempoSecundario);
        arrayMarcas.add(0,marca);
        mAdapter.changeData(arrayMarcas);

    }

    private void initAndSetListenersOnBtns(View view)
    {
        btStart = view.findViewById(R.id.btStart);
        btStop = view.findViewById(R.id.btStop);
        btResume = view.findViewById(R.id.btContinuar);
        btReset = view.findViewById(R.id.btReset);
        btMarcar = view.findViewById(R.id.btMarcar);

        btStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startStopWatch();
            }
        });
        btStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                pauseStopWatch();
            }
        });
        btResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                continuarStopWatch();
            }
        });
        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetStopWatch();
            }
        });
        btMarcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                marcaStopWatch();
            }
        });
    }

    public void setUpBotoes(int modoAtual)
    {
        // Each mode hides every button first, then shows only its own; an unknown mode leaves the
        // buttons unchanged.
        switch (modoAtual)
        {
            case BT_MODO_COUNTING:
                escondeBotoes();
                btStop.setVisibility(View.VISIBLE);
                btMarcar.setVisibility(View.VISIBLE);

                break;
            case BT_MODO_PAUSADO:
                escondeBotoes();
                btResume.setVisibility(View.VISIBLE);
                btReset.setVisibility(View.VISIBLE);

                break;
            case BT_MODO_NADA_ATIVO:
                escondeBotoes();

                btStart.setVisibility(View.VISIBLE);

                break;
        }

    }

    public void escondeBotoes()
    {
        btStart.setVisibility(View.GONE);
        btStop.setVisibility(View.GONE);
        btMarcar.setVisibility(View.GONE);
        btResume.setVisibility(View.GONE);
        btReset.setVisibility(View.GONE);
    }

    public void mostraListView ()
    {
        listView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) containerCronometro.getLayoutParams();
        // A subject of 0 removes the centring rule, so the timer container can move to make room
        // for the list.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        containerCronometro.setLayoutParams(params);

        chronometerSecundario.setVisibility(View.VISIBLE);
    }

    public void escondeListView()
    {
        listView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) containerCronometro.getLayoutParams();
        // A non-zero subject sets the centring rule again.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,1);
        containerCronometro.setLayoutParams(params);
    }

    public void startCronometroSecundario(long tempoInicial)
    {
        chronometerSecundario.setBase(tempoInicial);
        chronometerSecundario.start();
    }
    public void stopCronometroSecundario()
    {
        // Hidden here; mostraListView shows it again together with the list.
        chronometerSecundario.setVisibility(View.GONE);

        chronometerSecundario.setBase(SystemClock.elapsedRealtime());
        chronometerSecundario.stop();
    }

    public void continueCronometroSecundario(long agora)
    {
        chronometerSecundario.setBase(agora+stopWatchInfo.getPausaSecundaria());
        chronometerSecundario.start();
        // The pause offset is used up, so it is cleared before the new start is saved.
        stopWatchInfo.resetPausaSecundaria();
        // The new base is stored as startSecundario, which onResume restores while counting.
        stopWatchInfo.setStartSecundario(chronometerSecundario.getBase());
    }

    public void resetCronometroSecundario()
    {
        chronometerSecundario.setBase(SystemClock.elapsedRealtime());
        // Saving the new base keeps the stored start in step with the lap timer, so onResume
        // restores the current lap.
        stopWatchInfo.setStartSecundario(chronometerSecundario.getBase());
    }

}
