package pt.dev.diogo.clock7.interfaces;

/**
 * Recebe o resultado de uma AsyncTask, já na thread principal
 */
public interface AsyncListener {

    void onFinishedTask(String result);
}
