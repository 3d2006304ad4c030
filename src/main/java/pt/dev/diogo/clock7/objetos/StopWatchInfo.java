/*
 * Keeps running state and clock readings for a main and a secondary mark, all as long values the
 * caller supplies. startMode, pauseMode, continuarMode and resetMode set isCounting and isStopped
 * as a pair (running, paused or idle) and record or clear the readings. The class never reads a
 * clock itself, so every time passed in must come from the same clock.
 */
package pt.dev.diogo.clock7.objetos;

public class StopWatchInfo {

    //VARIAVEIS

    public static final int TRUE = 1;
    public static final int FALSE = 0;

    private int isCounting;
    private int isStopped;

    //*Marca Principal
    private long start;
    private long pausa;

    //*Marca Secundaria
    private long startSecundario;
    private long pausaSecundaria;

    //CONSTRUTORES

    public StopWatchInfo(int isCounting, int isStopped, long start, long startSecundario, long pausa, long pausaSecundaria) {
        this.isCounting = isCounting;
        this.isStopped = isStopped;
        this.start = start;
        this.startSecundario = startSecundario;
        this.pausa = pausa;
        this.pausaSecundaria = pausaSecundaria;
    }

    //UTILS

    public void startMode(long systemClockTime) {
        // Starting clears both pause readings but leaves startSecundario as it was.
        isCounting = TRUE;
        isStopped = FALSE;

        this.start = systemClockTime;

        pausa = 0;
        pausaSecundaria = 0;
    }

    public void pauseMode(long systemClockTime, long systemClockTimeSecundario) {
        isCounting = FALSE;
        isStopped = TRUE;

        // The main and secondary pause readings are stored separately, so each mark can be resumed
        // from its own pause.
        this.pausa = systemClockTime;
        this.pausaSecundaria = systemClockTimeSecundario;
    }

    public void continuarMode(long systemClockTime) {
        // Only start is replaced; pausa and pausaSecundaria stay set until resetPausa or
        // resetPausaSecundaria clears them.
        this.start = systemClockTime;

        isStopped = FALSE;
        isCounting = TRUE;
    }

    public void resetMode() {
        // Zeroes start and both pause readings but not startSecundario.
        isCounting = FALSE;
        isStopped = FALSE;

        start = 0;
        pausa = 0;
        pausaSecundaria = 0;
    }

    public void resetPausa() {
        pausa = 0;
    }

    public void resetPausaSecundaria() {
        pausaSecundaria = 0;
    }

    //GETTERS AND SETTERS

    public int getIsCounting() {
        return isCounting;
    }

    public int getIsStopped() {
        return isStopped;
    }

    public long getStart() {
        return start;
    }

    public long getPausa() {
        return pausa;
    }

    public long getStartSecundario() {
        return startSecundario;
    }

    public long getPausaSecundaria() {
        return pausaSecundaria;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStartSecundario(long startSecundario) {
        this.startSecundario = startSecundario;
    }

}
