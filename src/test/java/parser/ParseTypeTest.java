/*
 * Checks that ParseType reads back the text that each type's toString produces, and that it
 * rejects text that is not a type.
 */
package parser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;

import lexer.Tokenizer;

import org.junit.Test;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.RelType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

public class ParseTypeTest {

  private static Type parse(String s) throws Exception {
    return ParseType.parseAttrType(new Tokenizer(new ByteArrayInputStream(s.getBytes())), new MyPrintWriter());
  }

  @Test
  public void everyTypeTextTheCatalogStoresIsReadBack() throws Exception {
    // A relation type is built from a vector of column names and a vector of their types, in the
    // same order.
    Type[] tipi = {new IntType(), new StrType(20), new StrType(), new BoolType(), new NullType(),
      new RelType(new Vector(Arrays.asList("a", "b")), new Vector(Arrays.asList(new IntType(), new StrType(10))))};
    for (int i = 0; i < tipi.length; i++) {
      // The class, the printed text and the size must all come through the round trip.
      Type t = parse(tipi[i].toString());
      assertEquals(tipi[i].getClass(), t.getClass());
      assertEquals(tipi[i].toString(), t.toString());
      assertEquals(tipi[i].size(), t.size());
    }
    // A not null suffix makes the type non-nullable.
    assertFalse(parse("integer not null").isNull());
  }

  @Test
  public void aTextThatIsNotATypeIsRejected() {
    String[] testi = {"unknown", "varchar(", "integer integer"};
    for (int i = 0; i < testi.length; i++) {
      try {
        parse(testi[i]);
        fail(testi[i]);
      } catch (Exception e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("Syntax error at line 1"));
      }
    }
  }
}
