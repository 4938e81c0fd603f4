package windows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream di ingresso che legge il testo di una stringa (lo script SQL da eseguire).
 */
public class StrInStream extends ByteArrayInputStream {

  public StrInStream(String s) {
    super(s.getBytes(StandardCharsets.UTF_8));
  }
}
