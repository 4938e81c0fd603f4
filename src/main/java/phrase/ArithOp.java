/*
 * Integer operator for BinOpExp. precedenza decides parentheses when printing, and calcola
 * computes the value.
 */
package phrase;

import sqlUtility.Errors;

import value.IntVal;
import value.Value;

/**
 * Operatore aritmetico fra interi: + - * /.
 */
public class ArithOp extends IntValOp {

  private char op;

  public ArithOp(char op) {
    this.op = op;
  }

  public int precedenza() {
    return (op == '*' || op == '/') ? 2 : 1;
  }

  public Value calcola(int x, int y) throws Exception {
    if (op == '+') return new IntVal(x + y);
    if (op == '-') return new IntVal(x - y);
    if (op == '*') return new IntVal(x * y);
    // Any other op char is treated as division, and a zero divisor is an execution error.
    if (y == 0) Errors.execError("division by zero");
    return new IntVal(x / y);
  }

  public String toString() {
    return String.valueOf(op);
  }
}
