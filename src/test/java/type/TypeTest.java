/*
 * Checks type equivalence: RelType matches columns by position, ignoring names and varchar
 * lengths, and two relations with different numbers of columns never match. NullType is equivalent
 * to any type in either direction, including inside a relation.
 */
package type;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TypeTest {

  private static RelType rel(String[] names, Type... types) {
    return new RelType(new Vector(Arrays.asList(names)), new Vector(Arrays.asList(types)));
  }

  @Test
  public void relTypesCompareColumnsByPositionNotByName() {
    RelType r = rel(new String[] {"a", "b"}, new IntType(), new StrType(10));
    assertTrue(r.isEquivTo(rel(new String[] {"x", "y"}, new IntType(), new StrType(3))));
    assertFalse(r.isEquivTo(rel(new String[] {"a", "b"}, new StrType(10), new IntType())));
    assertFalse(r.isEquivTo(rel(new String[] {"a"}, new IntType())));
    // The printed form lists each column as name and type, and a varchar shows its length.
    assertEquals("(a integer, b varchar(10))", r.toString());
  }

  @Test
  public void nullTypeMatchesEveryType() {
    assertTrue(new IntType().isEquivTo(new NullType()));
    assertTrue(new NullType().isEquivTo(new StrType()));
    assertTrue(rel(new String[] {"a"}, new IntType()).isEquivTo(rel(new String[] {"a"}, new NullType())));
    assertFalse(new IntType().isEquivTo(new BoolType()));
  }
}
