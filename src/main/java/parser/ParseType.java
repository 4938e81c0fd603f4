package parser;

import java.util.Vector;

import lexer.Tokenizer;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.RelType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Parser dei tipi: legge i testi che Type.toString() produce e che il catalogo memorizza
 * ("integer", "varchar(20)", "boolean", "null", "(a integer, b varchar(10))").
 */
public class ParseType {

  /** Il tipo di un attributo (o di una relazione), che deve occupare tutto l'input. */
  public static Type parseAttrType(Tokenizer t, MyPrintWriter output) throws Exception {
    Type ty = parseType(t, output);
    if (!t.atEOF()) throw t.syntaxError("end of type expected");
    return ty;
  }

  /** Un tipo, seguito dall'eventuale NOT NULL; il resto dell'input resta al chiamante. */
  public static Type parseType(Tokenizer t, MyPrintWriter output) throws Exception {
    Type ty;
    if (t.accept("(")) {
      Vector attrs = new Vector();
      Vector tipi = new Vector();
      do {
        attrs.add(t.ident());
        tipi.add(parseType(t, output));
      } while (t.accept(","));
      t.expect(")");
      return new RelType(attrs, tipi);
    }
    if (t.accept("integer") || t.accept("int")) {
      ty = new IntType();
    } else if (t.accept("varchar") || t.accept("char")) {
      int lung = 0;
      if (t.accept("(")) {
        if (t.peekKind() != Tokenizer.INT) throw t.syntaxError("length expected");
        lung = Integer.parseInt(t.next());
        t.expect(")");
      }
      ty = new StrType(lung);
    } else if (t.accept("boolean")) {
      ty = new BoolType();
    } else if (t.accept("null")) {
      return new NullType();
    } else {
      throw t.syntaxError("type expected");
    }
    if (t.isKeyword("not") && t.isKeyword(1, "null")) {
      t.next();
      t.next();
      ty.nullable = false;
    }
    return ty;
  }
}
