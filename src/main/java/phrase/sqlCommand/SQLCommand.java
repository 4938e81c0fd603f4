package phrase.sqlCommand;

import GestConc.DeadlockException;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;
import phrase.Phrase;

/**
 * Classe astratta di ogni istruzione SQL. E' una Phrase, cosi' una sottoselect puo' essere
 * l'operando di un confronto.
 */
public abstract class SQLCommand extends Phrase {

  /** Il testo dell'istruzione dopo la parola SELECT. */
  public String toStringWithoutSelect() {
    String s = toString();
    return s.substring(s.indexOf(' ') + 1);
  }

  /** I nomi delle tabelle degli attributi della condizione: nessuna condizione, nessuna tabella. */
  public Vector conditionTable(Hashtable table) {
    return new Vector();
  }

  /** La parte della condizione che un indice puo' valutare: nessuna. */
  public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) throws DeadlockException {
    return new NullConst();
  }
}
