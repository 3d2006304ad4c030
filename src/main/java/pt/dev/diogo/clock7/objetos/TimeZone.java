package pt.dev.diogo.clock7.objetos;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import pt.dev.diogo.clock7.R;

/**
 * Objeto de TimeZone que será utilizado no fragmento de Words Clock
 */
public class TimeZone
{
    /**
     * Holds one zone entry for the world clock list; the offset and timestamp are in seconds, not
     * milliseconds.
     */
    private String countryCode;
    private String countryName;
    private String zoneName;
    private long gmtOffset;
    private long timestamp;
    /**
     * Stored as an int flag holding FALSE or TRUE below, not a boolean.
     */
    private int adicionado;

    public static final int FALSE = 0;
    public static final int TRUE = 1;


    /**
     * Construtor para este objeto
     * @param countryCode codigo do país (PT por exemplo)
     * @param countryName nome do país (Portugal por exemplo)
     * @param zoneName nome da timezone (Europe/Lisbon por exemplo)
     * @param gmtOffset offset do GMT em segundos (por exemplo, -14400)
     * @param timestamp timestamp do momento em segundos (por exemplo, 1487921742)
     * @param adicionado variável que indica se a timeZone já tenha sido adicionada às selecionadas
     */
    public TimeZone(String countryCode, String countryName, String zoneName, long gmtOffset, long timestamp, int adicionado) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.zoneName = zoneName;
        this.gmtOffset = gmtOffset;
        this.timestamp = timestamp;
        this.adicionado = adicionado;
    }


    /**
     * Método que formata a zonaName, transformando / em " / " e _ em " "
     * @return o zoneName formatado
     */
    public String getZoneNameFormatado() {
        // replaceAll takes a regex, but "/" and "_" are literal there. Example:
        // "America/Argentina/Buenos_Aires" becomes "America / Argentina / Buenos Aires".
        return zoneName.replaceAll("/", " / ").replaceAll("_", " ");
    }


    /**
     * Método que devolve a zoneName em formato de horas (GMT +1 por exemplo)
     * @return zoneName formatado
     */
    public String getGmtOffsetHoursString() {


        // Integer division truncates toward zero and the remainder keeps the dividend's sign.
        // Examples: 19800 gives "GMT +5:30", -14400 gives "GMT -4", and -12600 gives hours -3 and
        // minutes -30.
        long horas = gmtOffset/3600; // vamos converter os segundos em horas
        long minutes = (gmtOffset%3600)/60; // vamos converter os segundos em minutos

        StringBuilder sb = new StringBuilder();
        sb.append("GMT ");

        // se for positivo mostrar um +
        sb.append(horas >= 0?"+":"");
        sb.append(horas);

        // Math.abs is needed because negative offsets give negative minutes.
        if (minutes != 0)
            sb.append(":")
                    .append(Math.abs(minutes));

        return sb.toString();
    }

    /**
     * Método que devolve a diferença de horas entre a zoneName e o local
     * @return diferença de horas
     */
    public String getLocalTimeOffSetString(Context context) {

        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        // An unknown ID yields the GMT zone rather than null, so the comparison still runs.
        java.util.TimeZone otherTz = java.util.TimeZone.getTimeZone(zoneName);

        Date now = new Date();

        int rawOffset;

        // Offsets are in milliseconds. DST savings are added only if each zone is in DST right
        // now, so the result can change across the year.
        rawOffset = tz.getRawOffset() + (tz.inDaylightTime(now) ? tz.getDSTSavings() : 0);
        long otherRawOffset = otherTz.getRawOffset() +
                (otherTz.inDaylightTime(now) ? otherTz.getDSTSavings() : 0);

        // A positive value means the other zone is ahead of local time.
        long diff = otherRawOffset -rawOffset;

        diff = diff/1000; // passar para segundos

        // The ahead/behind wording follows the sign of the difference. Example: -19800 s gives
        // hours -5 and minutes -30, printed as "5:30" plus the behind text.
        long horas = TimeUnit.SECONDS.toHours(diff);
        long minutes = (diff%3600)/60; // vamos converter os segundos em minutos


        String texto = String.valueOf(Math.abs(horas));

        if (minutes != 0)
            texto+=":"+Math.abs(minutes);

        texto+=" ";

        // tratar da frase
        if (diff > 0) {
            if (horas == 1)
                texto+=context.getResources().getString(R.string.world_fragment_hour_ahead);
            else
                texto+=context.getResources().getString(R.string.world_fragment_hours_ahead);
        }
        else if (diff < 0) {
            long hours = Math.abs(horas);

            if (hours == 1)
                texto+=context.getResources().getString(R.string.world_fragment_hour_behind);
            else
                texto+=context.getResources().getString(R.string.world_fragment_hours_behind);

        }
        else {
            // This replaces the number prefix built above instead of appending to it.
            texto = context.getResources().getString(R.string.world_fragment_same_as_local_time);
        }

        return texto;
    }





    /*
    *
    *
    * GETTERS
    *
    *
    * */


    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public long getGmtOffset() {
        return gmtOffset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAdicionado() {
        return adicionado;
    }

    public void setAdicionado(int adicionado) {
        this.adicionado = adicionado;
    }
}
