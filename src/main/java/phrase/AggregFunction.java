package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import sqlUtility.Errors;

import type.IntType;
import type.NullType;
import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * Funzione di aggregazione. name e' il testo canonico (SUM(A), COUNT(*), COUNT(DISTINCT A)), che e'
 * anche il nome della colonna prodotta dal raggruppamento. Su un gruppo: start con il primo record
 * gia' nell'ambiente, step per ciascun altro record, stop alla fine; i valori NULL sono ignorati.
 */
public abstract class AggregFunction extends IdeExp {

  /** Tipo del risultato, fissato da check. */
  public Type tipo;

  /** L'argomento; null per COUNT(*). */
  protected Expression arg;

  protected boolean distinct;

  /** Stato del gruppo: quanti valori, la loro somma, il massimo e il minimo. */
  protected int n;
  protected int somma;
  protected Value max;
  protected Value min;
  private Hashtable distinti;

  /** Il valore del gruppo appena chiuso da stop, non ancora letto da eval. */
  private Value risultato;

  protected AggregFunction(String funzione, Expression arg, boolean distinct) {
    super(funzione + "(" + (arg == null ? "*" : (distinct ? "DISTINCT " : "") + operando(arg)) + ")");
    this.arg = arg;
    this.distinct = distinct;
  }

  protected Expression[] operandi() {
    return arg == null ? new Expression[0] : new Expression[] {arg};
  }

  /** Il tipo del risultato dato quello dell'argomento: per SUM e AVG l'argomento deve essere intero. */
  protected Type tipoRisultato(Type tipoArg) throws Exception {
    if (!(tipoArg instanceof IntType) && !(tipoArg instanceof NullType))
      Errors.typeError(toString(), "integer", tipoArg.toString());
    return new IntType();
  }

  /** Il valore del gruppo dallo stato accumulato. */
  protected abstract Value finale();

  public Type check(TyEnvType tenv) throws Exception {
    tipo = tipoRisultato(arg == null ? new IntType() : arg.check(tenv));
    return tipo;
  }

  /** Dopo stop il valore del gruppo; altrimenti (sopra il raggruppamento) la colonna con il nome della funzione. */
  public Value eval(TyEnvVal venv) throws Exception {
    if (risultato != null) {
      Value r = risultato;
      risultato = null;
      return r;
    }
    return super.eval(venv);
  }

  public void start(TyEnvVal venv) throws Exception {
    n = 0;
    somma = 0;
    max = null;
    min = null;
    distinti = new Hashtable();
    risultato = null;
    step(venv);
  }

  public void step(TyEnvVal venv) throws Exception {
    Value v = arg == null ? new IntVal(1) : arg.eval(venv);
    if (v instanceof NullVal) return;
    if (distinct && distinti.put(v.toString(), v) != null) return;
    n++;
    if (v instanceof IntVal) somma += ((IntVal) v).val;
    if (max == null || confronta(v, max) > 0) max = v;
    if (min == null || confronta(v, min) < 0) min = v;
  }

  public void stop(TyEnvVal venv) throws Exception {
    risultato = finale();
  }

  /** L'espressione su cui la funzione e' calcolata (* per COUNT(*)). */
  public Expression getExpression() {
    return arg == null ? new IdeExp("*") : arg;
  }

  /** Su un gruppo di un solo record la funzione vale il suo argomento. */
  protected Expression perUnaRiga() {
    return arg;
  }

  public boolean isAggregFunction() {
    return true;
  }

  public boolean isConst() {
    return true;
  }

  public boolean isConstWithGby(Vector attrGroup) {
    return true;
  }

  public Vector getAggregFunc() {
    Vector v = new Vector();
    v.addElement(this);
    return v;
  }

  public Vector getAttribute() {
    return arg == null ? new Vector() : arg.getAttribute();
  }
}
