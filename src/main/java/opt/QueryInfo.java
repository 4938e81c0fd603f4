package opt;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.StringPair;

/**
 * Descrizione di una query per l'ottimizzatore, riempita dalle translateToQuery dei comandi. Le
 * liste partono vuote e le condizioni partono da NullConst (nessuna condizione).
 */
public class QueryInfo {

  /** SELECT *: la proiezione puo' essere superflua. */
  public boolean star = false;
  /** Tabelle e viste della FROM: (nome, variabile di correlazione o null). */
  public Vector<StringPair> seqTab = new Vector<StringPair>(0,1);
  /** Espressioni proiettate (IdeExp, AsIdeExp, funzioni di aggregazione, costanti). */
  public Vector prjAttrs = new Vector(0,1);
  /** Funzioni di aggregazione da calcolare, senza ripetizioni. */
  public Vector aggregFun = new Vector(0,1);
  public boolean withGroupBy = false;
  /** Attributi di raggruppamento: StringPair(attributo, "asc"/"desc"). */
  public Vector attrGroup = new Vector(0,1);
  public boolean withHaving = false;
  public Expression condition = new NullConst();
  public Expression condHaving = new NullConst();
  /** Ordinamento richiesto da ORDER BY: StringPair(attributo, criterio). */
  public Vector attrOrd = new Vector(0,1);
  /** Ordinamento con cui si eliminano i duplicati: StringPair(attributo, criterio). */
  public Vector attrOrdDistinct = new Vector(0,1);
  /** Chiave di ordinamento del DISTINCT (ProprietaAttributo). */
  public Vector StrutturaChiaveDistinct = new Vector(0,1);
  public Vector StrutturaChiaveOrd = new Vector(0,1);
  public boolean distinct = false;
  /** False quando il raggruppamento non richiede di ordinare l'input (un solo gruppo). */
  public boolean sortForGby = true;
  /** Per ogni elemento di seqTab: il piano d'accesso della vista, o "" per una tabella. */
  public Vector pianiAccessoViste = new Vector(0,1);
  /** Nome di attributo -> tabella (o variabile di correlazione) da cui proviene. */
  public Hashtable rifTable = new Hashtable();

  public QueryInfo() {}

  /**
   * Chiamato dopo aver assegnato rifTable, prima della ricerca: una condizione mancante vale come
   * nessuna condizione.
   */
  public void init() {
    if (condition == null) condition = new NullConst();
    if (condHaving == null) condHaving = new NullConst();
  }

  public String toString() {
    return "star = " + star
        + "\nseqTab = " + seqTab
        + "\nprjAttrs = " + prjAttrs
        + "\naggregFun = " + aggregFun
        + "\nwithGroupBy = " + withGroupBy
        + "\nattrGroup = " + attrGroup
        + "\nwithHaving = " + withHaving
        + "\ncondition = " + condition
        + "\ncondHaving = " + condHaving
        + "\nattrOrd = " + attrOrd
        + "\nattrOrdDistinct = " + attrOrdDistinct
        + "\ndistinct = " + distinct
        + "\nsortForGby = " + sortForGby
        + "\npianiAccessoViste = " + pianiAccessoViste.size()
        + "\nrifTable = " + rifTable;
  }
}
