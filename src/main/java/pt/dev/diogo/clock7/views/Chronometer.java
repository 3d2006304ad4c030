package pt.dev.diogo.clock7.views;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Cronómetro com centésimas: mostra o tempo passado desde base (um valor de
 * SystemClock.elapsedRealtime), atualizado enquanto está a contar.
 */
public class Chronometer extends TextView {

    // intervalo entre atualizações do texto, em milissegundos
    private static final int INTERVALO_ATUALIZACAO = 30;

    private long base;
    private boolean aContar = false;

    private final Runnable atualizador = new Runnable() {
        @Override
        public void run() {
            atualizaTexto();
            if (aContar) {
                postDelayed(this, INTERVALO_ATUALIZACAO);
            }
        }
    };

    public Chronometer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBase(SystemClock.elapsedRealtime());
    }

    public void setBase(long base) {
        this.base = base;
        atualizaTexto();
    }

    public long getBase() {
        return base;
    }

    public void start() {
        if (!aContar) {
            aContar = true;
            post(atualizador);
        }
    }

    /**
     * Para de contar e mostra o tempo exato em que parou
     */
    public void stop() {
        aContar = false;
        removeCallbacks(atualizador);
        atualizaTexto();
    }

    /**
     * Milissegundos passados desde base
     */
    public long getTimeElapsed() {
        return SystemClock.elapsedRealtime() - base;
    }

    /**
     * Tempo passado como "mm:ss.cc", com as horas à frente quando as há ("h:mm:ss.cc")
     */
    public String getTempoPassadoFormatado() {
        long tempo = getTimeElapsed();
        long horas = tempo / 3600000;
        long minutos = (tempo / 60000) % 60;
        long segundos = (tempo / 1000) % 60;
        long centesimas = (tempo / 10) % 100;

        if (horas > 0) {
            return String.format(Locale.US, "%d:%02d:%02d.%02d", horas, minutos, segundos, centesimas);
        }
        return String.format(Locale.US, "%02d:%02d.%02d", minutos, segundos, centesimas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(atualizador);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (aContar) {
            post(atualizador);
        }
    }

    private void atualizaTexto() {
        setText(getTempoPassadoFormatado());
    }
}
