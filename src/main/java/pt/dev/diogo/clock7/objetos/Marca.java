/*
 * Holds an id and two time texts, one for a main mark and one for a secondary mark; the
 * constructor sets them and there are no setters, so a Marca never changes after creation.
 */
package pt.dev.diogo.clock7.objetos;

public class Marca {

    //VARIAVEIS

    //id - identificador da marca
    private int id;

    private String tempoMarcaPrincipal;
    private String tempoMarcaSecundaria;

    //CONSTRUTORES

    public Marca(int id, String tempoMarcaPrincipal, String tempoMarcaSecundaria) {
        this.id = id;
        this.tempoMarcaPrincipal = tempoMarcaPrincipal;
        this.tempoMarcaSecundaria = tempoMarcaSecundaria;
    }

    //GETTERS

    public int getId() {
        return id;
    }

    public String getTempoMarcaPrincipal() {
        return tempoMarcaPrincipal;
    }

    public String getTempoMarcaSecundaria() {
        return tempoMarcaSecundaria;
    }

}
