package phrase;

import value.Value;

/**
 * Operatore binario di un BinOpExp: aritmetico (+ - * /) o di confronto (< <= > >=).
 */
public abstract class IntValOp {

  /** L'operatore del simbolo: + - * / < >. */
  public static IntValOp mkIntValOp(char op) {
    if (op == '<') return new LtOp();
    if (op == '>') return new GtOp();
    return new ArithOp(op);
  }

  /** Precedenza nella stampa: 2 per * e /, 1 per + e -, 0 per i confronti. */
  public int precedenza() {
    return 0;
  }

  public boolean isArithmetic() {
    return precedenza() > 0;
  }

  /** Il risultato di un operatore aritmetico. */
  public Value calcola(int x, int y) throws Exception {
    throw new Exception("Execution error: " + this + " is not an arithmetic operator");
  }

  /** L'esito di un confronto dato il segno di x - y. */
  public boolean vero(int confronto) {
    return false;
  }

  /** Il confronto opposto (a < b diventa a >= b). */
  public IntValOp nega() {
    return this;
  }
}
