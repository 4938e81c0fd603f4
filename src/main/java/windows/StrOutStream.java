package windows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream di uscita che raccoglie in memoria quanto vi viene scritto.
 */
public class StrOutStream extends ByteArrayOutputStream {

  public String getString() {
    return new String(toByteArray(), StandardCharsets.UTF_8);
  }
}
