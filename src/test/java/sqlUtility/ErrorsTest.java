/*
 * Checks that Errors.typeError and Errors.semanticError always throw, with messages built from
 * their arguments; the semantic message joins its two parts directly after "Semantic error: ".
 */
package sqlUtility;

import static org.junit.Assert.*;

import org.junit.Test;

public class ErrorsTest {

  @Test
  public void everyErrorThrowsItsMessage() {
    try {
      Errors.typeError("a > 1", "boolean", "integer");
      fail();
    } catch (Exception e) {
      assertEquals("Type error in a > 1: expected boolean, found integer", e.getMessage());
    }
    try {
      Errors.semanticError("The table T", " does not exist");
      fail();
    } catch (Exception e) {
      assertEquals("Semantic error: The table T does not exist", e.getMessage());
    }
  }
}
