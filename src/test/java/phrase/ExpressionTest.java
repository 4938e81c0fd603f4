/*
 * Exercises the expression layer by parsing condition and select-item text with ParseExpression
 * and then checking what the parsed trees do: three-valued evaluation, NOT elimination and
 * conjunctive normal form, printing back to text, type checking, constant folding, splitting out
 * join and selection conditions, constancy rules and aggregate accumulation. The helpers cond and
 * item parse a string, and row builds a value environment. Each test builds its expressions
 * through these helpers and compares their printed form or their evaluated value.
 */
package phrase;

import static org.junit.Assert.*;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import lexer.Tokenizer;

import org.junit.Test;

import parser.ParseExpression;

import sqlUtility.StringPair;

import type.BoolType;
import type.IntType;
import type.StrType;

import value.IntVal;
import value.NullVal;
import value.StrVal;
import value.Value;

import windows.MyPrintWriter;

public class ExpressionTest {

  /**
   * Parses s with the flag false, which gives a plain condition; item passes true, and the
   * assertions further down show that only then is an AS alias accepted.
   */
  private static Expression cond(String s) throws Exception {
    return ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(s.getBytes())), false, false, new MyPrintWriter());
  }

  private static Expression item(String s) throws Exception {
    return ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(s.getBytes())), true, false, new MyPrintWriter());
  }

  /**
   * Binds each name to the value at the same position in a fresh environment, the way a scanned
   * row is seen by eval.
   */
  private static TyEnvVal row(String[] names, Value... values) {
    TyEnvVal venv = new TyEnvVal();
    venv.extend(new Vector(Arrays.asList(names)), new Vector(Arrays.asList(values)));
    return venv;
  }

  private static final String[] ABC = {"a", "b", "c"};

  @Test
  public void conditionsEvaluateInThreeValuedLogic() throws Exception {
    // With a = 4, b = NULL and s = 'x': 4 * 2 - 1 = 7 > 6 is true and s = 'y' is false, so the
    // first AND is true. Any comparison with b is unknown. An AND with one false side is false
    // even when the other side is unknown, and an OR with one true side is true.
    TyEnvVal r = row(new String[] {"a", "b", "s"}, new IntVal(4), new NullVal(), new StrVal("x"));
    assertEquals("true", cond("a * 2 - 1 > 6 AND NOT s = 'y'").eval(r).toString());
    assertEquals("unknown", cond("b + 1 > 0").eval(r).toString());
    assertEquals("unknown", cond("NOT b = a").eval(r).toString());
    assertEquals("false", cond("b = 1 AND a < 0").eval(r).toString());
    assertEquals("unknown", cond("b = 1 AND a > 0").eval(r).toString());
    assertEquals("true", cond("b = 1 OR s <> 'y'").eval(r).toString());
    assertEquals("unknown", cond("b = 1 OR a <= 3").eval(r).toString());
    assertEquals("unknown", cond("a = NULL").eval(r).toString());
    assertEquals(new NullVal().toString(), cond("a - b").eval(r).toString());
  }

  /** Ogni clausola della forma normale e' una disgiunzione di predicati, con NOT solo davanti a un'uguaglianza. */
  private static boolean clausola(Expression e) {
    // A clause is accepted only when, under any OR nesting, no AND appears and every NOT sits
    // directly on an equality.
    if (e instanceof OrExp) return clausola(((OrExp) e).a) && clausola(((OrExp) e).b);
    if (e instanceof NotExp) return ((NotExp) e).a instanceof EqExp;
    return !(e instanceof AndExp);
  }

  @Test
  public void notEliminationAndCnfKeepTheValueOfTheCondition() throws Exception {
    String[] conds = {"NOT (a = 1 AND (b < 2 OR NOT c >= 3))", "(a = 1 AND b = 2) OR (c = 3 AND NOT a > b)",
      "NOT (NOT a <> 1 OR b + c <= 4) OR c = 3", "(a = 1 OR b = 1) AND NOT (c = 1 AND (a < b OR b < c))"};
    // The 64 assignments cover every combination of the four values for a, b and c. For example, i
    // = 37 gives a = vals[1] = 1, b = vals[9 % 4] = 1 and c = vals[2] = 2.
    Value[] vals = {new NullVal(), new IntVal(1), new IntVal(2), new IntVal(3)};
    for (int k = 0; k < conds.length; k++) {
      Expression e = cond(conds[k]);
      // EliminaNot runs before normalizeExp, and getConditionVector then yields the top-level
      // conjuncts, each of which must pass clausola.
      Expression n = e.EliminaNot().normalizeExp();
      Vector clausole = n.getConditionVector();
      for (int i = 0; i < clausole.size(); i++) assertTrue(n.toString(), clausola((Expression) clausole.elementAt(i)));
      for (int i = 0; i < 64; i++) {
        TyEnvVal r = row(ABC, vals[i % 4], vals[i / 4 % 4], vals[i / 16]);
        // The original and normalized trees must print the same result for every assignment,
        // unknown included, so a rewrite that holds only in two-valued logic fails here.
        assertEquals(conds[k] + " / " + n + " at " + i, e.eval(r).toString(), n.eval(r).toString());
      }
    }
    // Distributing OR over the two ANDs gives four clauses, and NOT a > b is turned into a <= b.
    assertEquals("(a = 1 OR c = 3) AND (a = 1 OR a <= b) AND (b = 2 OR c = 3) AND (b = 2 OR a <= b)",
        cond("(a = 1 AND b = 2) OR (c = 3 AND NOT a > b)").EliminaNot().normalizeExp().toString());
  }

  @Test
  public void parsedTextPrintsBackToTheSameText() throws Exception {
    String[] conds = {"a = 1 AND (b < 2 OR NOT c >= 'it''s')", "(a + b) * c - -5 > 3 AND a - (b - c) = a - b - c",
      "NOT (R.a = 1 OR S.b <> 2)", "COUNT(*) > 1 AND SUM(DISTINCT R.x) = MAX(y) OR AVG(z) < MIN(w) + COUNT(DISTINCT v)",
      "-(a + b) = -a AND x = NULL AND f = true", "a * (b / c) = a * b / c", "NOT a <> 1"};
    // The first assertion fixes the canonical spacing and parentheses. The second checks that
    // printing is a fixed point: re-parsing the printed text gives the same text.
    for (int i = 0; i < conds.length; i++) {
      String t = cond(conds[i]).toString();
      assertEquals(conds[i], t);
      assertEquals(t, cond(t).toString());
    }
    // An item without AS still prints as its expression alone, and the assertions below show it
    // becomes an AsIdeExp whose alias is its own text. R.a alone is exactly an IdeExp, not a
    // subclass.
    String[] items = {"SUM(DISTINCT x) AS total", "a + 1", "(a = 1)", "COUNT(*)", "R.a", "-(a * 2) AS neg", "R.a AS b"};
    for (int i = 0; i < items.length; i++) assertEquals(items[i], item(items[i]).toString());
    assertTrue(item("R.a").getClass() == IdeExp.class);
    assertTrue(item("COUNT(*)") instanceof CountStarFunction);
    assertEquals("a + 1", ((AsIdeExp) item("a + 1")).getIdeAS());
    assertEquals("total", ((AsIdeExp) item("SUM(DISTINCT x) AS total")).name);
    // Lower-case keywords and != are accepted on input, and they print as upper case and <>.
    assertEquals("a <> 1 AND b < 2", cond("a != 1 and b<2").toString());
  }

  @Test
  public void typeErrorsAreReportedWithTheTypeErrorMessage() throws Exception {
    TyEnvType tenv = new TyEnvType();
    // a is an integer, s is a varchar(10) and f is a boolean. The first condition mixes all three
    // correctly and must check to BoolType.
    tenv.extend(new Vector(Arrays.asList("a", "s", "f")), new Vector(Arrays.asList(new IntType(), new StrType(10), new BoolType())));
    assertTrue(cond("a + 1 > 2 AND NOT f OR s = 'x'").check(tenv) instanceof BoolType);
    // The message names the offending subexpression, not the whole condition. In a + 1 AND f it
    // names the left operand, which is an integer where AND needs a boolean.
    String[][] errors = {{"a = 'x'", "Type error in a = 'x': expected integer, found varchar"}, {"a = s", "Type error in a = s: expected integer, found varchar(10)"},
      {"a + 1 AND f", "Type error in a + 1: expected boolean, found integer"},
      {"SUM(s) > 1", "Type error in SUM(s): expected integer, found varchar(10)"}};
    for (int i = 0; i < errors.length; i++) {
      try {
        cond(errors[i][0]).check(tenv);
        fail(errors[i][0]);
      } catch (Exception e) {
        assertEquals(errors[i][1], e.getMessage());
      }
    }
  }

  @Test
  public void simplifyFoldsConstants() throws Exception {
    // 1 + 1 = 2 folds to true and disappears from the AND. 2 * 3 < 5 folds to false and makes the
    // whole AND false. NOT 'a' = 'b' is true and makes the OR true.
    assertEquals("x = 3", cond("1 + 1 = 2 AND x = 3").simplify().toString());
    assertEquals("false", cond("x = 3 AND 2 * 3 < 5").simplify().toString());
    assertEquals("true", cond("NOT 'a' = 'b' OR x = 1").simplify().toString());
  }

  @Test
  public void linkTablesPairColumnsAndMarkConstantsWithTheEmptyLiteral() throws Exception {
    // Only equalities between columns, or between a column and a constant, produce links. For a
    // constant, the second side is exactly the empty literal instance, as assertSame checks. The
    // comparison x > 3 adds no link, and a condition joined by OR gives none at all.
    Expression c = cond("R.a = S.b AND S.c = 5 AND 'k' = T.d AND x > 3");
    Vector<StringPair> legami = c.getTabellaLegami();
    assertEquals("[R.a S.b, S.c , T.d ]", legami.toString());
    assertSame("", legami.elementAt(1).second());
    assertSame("", legami.elementAt(2).second());
    assertEquals(3, c.getLegamiConstanti().size());
    assertEquals(0, cond("R.a = 1 OR S.b = 2").getTabellaLegami().size());
    assertEquals(4, c.getConditionVector().size());
  }

  @Test
  public void conditionsAreSplitByTheTablesTheyUse() throws Exception {
    // rif maps each column reference, qualified or not, to its table. The qualifier c of c.b
    // resolves to S only through this map.
    Hashtable rif = new Hashtable();
    rif.put("R.a", "R");
    rif.put("a", "R");
    rif.put("c.b", "S");
    Expression c = cond("R.a = c.b AND a > 1 AND true");
    Vector<StringPair> r = new Vector<StringPair>();
    r.addElement(new StringPair("R", null));
    // With only R available, selectCondition keeps the conjuncts whose columns all belong to R.
    // The constant true uses no table and is kept too. eliminateCondition returns the remaining
    // conjunct, and conditionTable lists every table the condition touches.
    assertEquals("a > 1 AND true", c.selectCondition(r, rif).toString());
    assertEquals("R.a = c.b", c.eliminateCondition(r, rif).toString());
    assertEquals("[R, S]", c.conditionTable(rif).toString());
  }

  @Test
  public void constancyRulesTreatAggregatesAsConstants() throws Exception {
    // An aggregate counts as a constant, so COUNT(*) + 1 is constant while a + 1 is not. Under
    // GROUP BY a, the column a is constant as well, but b is not.
    assertTrue(item("COUNT(*) + 1 AS n").isConst());
    assertFalse(item("a + 1").isConst());
    Vector gby = new Vector(Arrays.asList("a"));
    assertTrue(cond("a + SUM(b)").isConstWithGby(gby));
    assertFalse(cond("b").isConstWithGby(gby));
    assertTrue(cond("1 + -MAX(b) > 0").isAggregFunction());
    assertEquals("[A]", cond("MAX(A) > 5").getAttribute().toString());
    assertEquals("[]", cond("COUNT(*)").getAttribute().toString());
    assertEquals("[MAX(A), COUNT(*)]", cond("MAX(A) > COUNT(*)").getAggregFunc().toString());
    // The assertion fixes the printed form that getExpressionH gives for a comparison between two
    // aggregates.
    assertEquals("A > 1", ((BinOpExp) cond("MAX(A) > COUNT(*)")).getExpressionH().toString());
  }

  @Test
  public void aggregatesAccumulateAGroupAndSkipNulls() throws Exception {
    // The group a = 3, NULL, 5, 3 gives COUNT(*) 4, COUNT 3 (the NULL is skipped), COUNT DISTINCT
    // 2, SUM 11, SUM DISTINCT 3 + 5 = 8, AVG 11 / 3 printed as 3, MAX 5 and MIN 3.
    AggregFunction[] f = {new CountStarFunction(), new CountFunction(new IdeExp("a")), new CountDistinctFunction(new IdeExp("a")),
      new SumFunction(new IdeExp("a")), new SumDistinctFunction(new IdeExp("a")), new AvgFunction(new IdeExp("a")),
      new MaxFunction(new IdeExp("a")), new MinFunction(new IdeExp("a"))};
    String[] atteso = {"4", "3", "2", "11", "8", "3", "5", "3"};
    Value[] gruppo = {new IntVal(3), new NullVal(), new IntVal(5), new IntVal(3)};
    Vector names = new Vector();
    for (int i = 0; i < f.length; i++) names.addElement(f[i].toString());
    Vector bound = new Vector();
    // Each function's printed name is bound to 99, so once a group is closed, evaluating the
    // function reads this binding.
    for (int i = 0; i < f.length; i++) bound.addElement(new IntVal(99));
    // Pass g = 0 feeds the group, and pass g = 1 feeds four NULLs. On four NULLs, COUNT(*) still
    // gives 4, COUNT and COUNT DISTINCT give 0, and every other function gives NULL.
    for (int g = 0; g < 2; g++) {
      TyEnvVal venv = new TyEnvVal();
      venv.extend(names, bound);
      for (int r = 0; r < gruppo.length; r++) {
        // Each row shadows a with a new binding. The first row calls start and later rows call
        // step, so a group must always open with start.
        venv.extend(new Vector(Arrays.asList("a")), new Vector(Arrays.asList(g == 0 ? gruppo[r] : new NullVal())));
        for (int i = 0; i < f.length; i++)
          if (r == 0) f[i].start(venv);
          else f[i].step(venv);
      }
      for (int i = 0; i < f.length; i++) {
        f[i].stop(venv);
        String v = g == 0 ? atteso[i] : (i < 3 ? (i == 0 ? "4" : "0") : "NULL");
        assertEquals(f[i].toString(), v, f[i].eval(venv).toString());
        // letto il valore del gruppo, sopra il raggruppamento la funzione e' la colonna con il suo nome
        assertEquals("99", f[i].eval(venv).toString());
      }
    }
    assertEquals("COUNT(DISTINCT a)", f[2].toString());
  }
}
