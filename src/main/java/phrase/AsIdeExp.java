package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.Type;

import value.Value;

/**
 * Elemento della select con nome: "corpo AS alias". Un'espressione senza alias e' avvolta con il
 * proprio testo come nome, e si stampa senza AS.
 */
public class AsIdeExp extends IdeExp {

  public Expression corpo;

  private Type tipo;

  public AsIdeExp(String alias, Expression corpo) {
    super(alias);
    this.corpo = corpo;
  }

  protected Expression[] operandi() {
    return new Expression[] {corpo};
  }

  public Type check(TyEnvType tenv) throws Exception {
    tipo = corpo.check(tenv);
    return tipo;
  }

  public Value eval(TyEnvVal venv) throws Exception {
    return corpo.eval(venv);
  }

  public boolean isConst() {
    return corpo.isConst();
  }

  public boolean isConstWithGby(Vector attrGroup) {
    return corpo.isConstWithGby(attrGroup);
  }

  public Vector getAttribute() {
    return corpo.getAttribute();
  }

  public Expression getCorpo() {
    return corpo;
  }

  public String getIdeAS() {
    return name;
  }

  /** Il tipo calcolato da check; per un elemento mai controllato lo si ricava dal corpo. */
  public Type getType() {
    if (tipo == null) {
      try {
        tipo = corpo.check(new TyEnvType());
      } catch (Exception e) {
        if (corpo instanceof AggregFunction && ((AggregFunction) corpo).tipo != null) return ((AggregFunction) corpo).tipo;
        if (corpo instanceof PiuExp || (corpo instanceof BinOpExp && ((BinOpExp) corpo).op.isArithmetic())) return new IntType();
        if (corpo.isCondizione()) return new BoolType();
        return new NullType();
      }
    }
    return tipo;
  }

  public String toString() {
    if (corpo.toString().equals(name)) return operando(corpo);
    return operando(corpo) + " AS " + name;
  }
}
