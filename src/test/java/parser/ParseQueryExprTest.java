/*
 * Checks that the SELECT parser and the toString of its result agree: a parsed query, printed,
 * parsed and printed again, must give back its original text. Also checks the letter case of order
 * directions and how set operators are grouped.
 */
package parser;

import static org.junit.Assert.*;

import Utility.K;

import catalog.BDConnect;

import lexer.Tokenizer;

import org.junit.Test;

import phrase.sqlCommand.Except;
import phrase.sqlCommand.Select;

import windows.MyPrintWriter;
import windows.StrInStream;

public class ParseQueryExprTest {

  private static Select parse(String s) throws Exception {
    K.server = true;
    BDConnect.connect("univ", "unused");
    return ParseQueryExpr.parse(new Tokenizer(new StrInStream(s)), new MyPrintWriter());
  }

  /** A view is stored as its text and parsed again: every form must come back the same. */
  @Test
  public void storedTextOfEveryQueryFormParsesBackToItself() throws Exception {
    // These strings are written exactly as toString prints them, double spaces included, since the
    // round trip compares text.
    String[] q = {"SELECT a, R.b, SUM(x) AS s FROM R, S c",
        "SELECT *  FROM T",
        "SELECT DISTINCT  a FROM T WHERE a > 1 AND b = 'x'",
        "SELECT a, COUNT(*) FROM T GROUP BY a HAVING COUNT(*) = (SELECT COUNT(*) FROM U)",
        "SELECT COUNT(*) FROM T HAVING COUNT(*) > 2",
        "SELECT a FROM T WHERE a IN (SELECT b FROM U) ORDER BY a desc, b asc",
        "SELECT a FROM T UNION SELECT a FROM U EXCEPT SELECT a FROM V INTERSECT SELECT a FROM W UNION ALL SELECT a FROM X",
        "SELECT 1 + 2"};
    for (int i = 0; i < q.length; i++)
      assertEquals(q[i], parse(parse(q[i] + ";").toString() + ";").toString());
  }

  @Test
  public void orderDirectionsAreStoredInLowerCaseAndSetOperatorsAssociateToTheLeft() throws Exception {
    // DESC is stored as desc, and a key with no direction gets asc.
    assertEquals("SELECT a FROM T t ORDER BY a desc, b asc", parse("select a from T t order by a DESC, b").toString());
    // Left association parses A UNION B EXCEPT C as (A UNION B) EXCEPT C, so the root is an
    // Except.
    Select s = parse("SELECT a FROM T UNION SELECT a FROM U EXCEPT SELECT a FROM V");
    assertTrue(s instanceof Except);
  }
}
