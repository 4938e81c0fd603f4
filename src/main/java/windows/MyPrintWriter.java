package windows;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writer dei risultati: accumula il testo scritto, che getString restituisce.
 */
public class MyPrintWriter extends PrintWriter {

  private StringWriter buffer;

  public MyPrintWriter() {
    this(new StringWriter());
  }

  private MyPrintWriter(StringWriter buffer) {
    super(buffer, true);
    this.buffer = buffer;
  }

  public String getString() {
    flush();
    return buffer.toString();
  }
}
