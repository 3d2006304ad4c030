package pt.dev.diogo.clock7.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Classe que serve de filtro para o EditText
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    /**
     * Construtor da classe para numeros inteiros
     * @param min valor minimo permitido
     * @param max valor maximo permitido
     */
    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Construtor da classe para strings com inteiros
     * @param min valor minimo permitido
     * @param max valor maximo permitido
     */
    public InputFilterMinMax(String min, String max) {
        // Throws NumberFormatException if either string is not an integer.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    /**
     * Método que sobrepoem o metodo official para filtar
     * @param source texto
     * @param start inicio
     * @param end fim
     * @param dest destina
     * @param dstart iniciar destino
     * @param dend finalizar destino
     * @return texto
     */

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
                    // Remove the string out of destination that is to be replaced
                    String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                    // Add the new string in
                    newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
                    int input = Integer.parseInt(newVal);
                    if (isInRange(min, max, input)) {

                        // null accepts the edit unchanged.
                        return null;
                    }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // Returning "" drops the inserted text. A deletion has an empty source, so it still goes
        // through even when the result is empty or out of range.
        return "";
    }

    /**
     * Método que verifica se um número está dentro do intervalo [min,max]
     * @param min valor minimo permitido
     * @param max valor maximo permitido
     * @param f número a comparar
     * @return true se estiver dentro do intervalo
     */
    private boolean isInRange(int min, int max, int f) {
        // The bounds are accepted in either order. Example: (59, 0) behaves like [0, 59].
        if (max > min)
            return f >= min && f <= max;
        else
            return f >= max && f <= min;

    }
}
