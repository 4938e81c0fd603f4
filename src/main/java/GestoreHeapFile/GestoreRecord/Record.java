package GestoreHeapFile.GestoreRecord;

import Utility.K;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Un record e' il testo dei suoi campi, ognuno seguito da K.FIELD_DLM (anche l'ultimo), cosi'
 * che due record concatenati formino un record. Il NULL di SQL e' un campo uguale a K.NULL_FLD.
 * Il record vuoto ("") indica che non ci sono altri record. Le posizioni dei campi partono da 1.
 */
public class Record {

  private String rec;

  public Record(String s) {
    rec = s;
  }

  public Record(String[] campi) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < campi.length; i++)
      sb.append(campi[i]).append(K.FIELD_DLM);
    rec = sb.toString();
  }

  /** Vero solo per il record vuoto. */
  public boolean isNull() {
    return rec.length() == 0;
  }

  /** I campi, dal primo (indice 0); il pezzo vuoto dopo l'ultimo delimitatore non e' un campo. */
  public String[] getCampi() {
    if (isNull()) return new String[0];
    String[] pezzi = rec.split(Pattern.quote(K.FIELD_DLM), -1);
    return Arrays.copyOf(pezzi, pezzi.length - 1);
  }

  public String getField(int pos) {
    return getCampi()[pos - 1];
  }

  public void updField(int pos, String val) {
    String[] campi = getCampi();
    campi[pos - 1] = val;
    rec = new Record(campi).rec;
  }

  public boolean equalsTo(Record r) {
    return rec.equals(r.rec);
  }

  /** Il testo memorizzato, delimitatori compresi. */
  public String toString() {
    return rec;
  }

  /** "(v1, v2, ...)" per i messaggi. */
  public String toPrint() {
    return "(" + String.join(", ", getCampi()) + ")";
  }
}
