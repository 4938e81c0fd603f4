package lexer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Analizzatore lessicale dell'SQL: legge tutto lo stream nel costruttore e lo divide in token.
 * Un identificatore qualificato scritto senza spazi (R.a, LTV3.x) e' un solo token IDENT.
 * Le parole chiave sono identificatori: isKeyword le confronta senza badare al maiuscolo.
 */
public class Tokenizer {

  public static final int IDENT = 0;
  public static final int INT = 1;
  public static final int STRING = 2;
  public static final int SYMBOL = 3;
  public static final int EOF = 4;

  private static final String[] SYMBOLS2 = {"<>", "!=", "<=", ">="};
  private static final String SYMBOLS1 = "=<>+-*/^(),;.";

  private Vector<String> text = new Vector<String>();
  private Vector<Integer> kind = new Vector<Integer>();
  private Vector<Integer> lines = new Vector<Integer>();
  private int pos = 0;

  public Tokenizer(InputStream in) {
    String s;
    try {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[4096];
      int n;
      while ((n = in.read(b)) > 0) buf.write(b, 0, n);
      s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
    scan(s);
  }

  private void scan(String s) {
    int i = 0, line = 1, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      if (c == '\n') {
        line++;
        i++;
      } else if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') { // commento fino a fine riga
        while (i < n && s.charAt(i) != '\n') i++;
      } else if (Character.isLetter(c) || c == '_') {
        int j = i;
        while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'
            || (s.charAt(j) == '.' && j + 1 < n && (Character.isLetter(s.charAt(j + 1)) || s.charAt(j + 1) == '_'))))
          j++;
        add(s.substring(i, j), IDENT, line);
        i = j;
      } else if (Character.isDigit(c)) {
        int j = i;
        while (j < n && Character.isDigit(s.charAt(j))) j++;
        add(s.substring(i, j), INT, line);
        i = j;
      } else if (c == '\'') {
        StringBuffer sb = new StringBuffer();
        int j = i + 1;
        while (j < n) {
          char d = s.charAt(j);
          if (d == '\'') {
            if (j + 1 < n && s.charAt(j + 1) == '\'') {
              sb.append('\'');
              j += 2;
              continue;
            }
            break;
          }
          if (d == '\n') line++;
          sb.append(d);
          j++;
        }
        add(sb.toString(), STRING, line);
        i = j + 1;
      } else {
        String sym = null;
        for (int k = 0; k < SYMBOLS2.length; k++)
          if (s.startsWith(SYMBOLS2[k], i)) sym = SYMBOLS2[k];
        if (sym == null) sym = String.valueOf(c);
        // un carattere estraneo diventa un simbolo a se': sara' il parser a rifiutarlo
        add(sym, SYMBOL, line);
        i += sym.length();
      }
    }
    add("", EOF, line);
  }

  private void add(String t, int k, int line) {
    text.add(t);
    kind.add(k);
    lines.add(line);
  }

  /** Il testo del token corrente (senza apici per le stringhe, "" a fine input). */
  public String peek() {
    return text.elementAt(pos);
  }

  /** Il testo del token k posizioni piu' avanti (k=0 e' il corrente). */
  public String peek(int k) {
    return text.elementAt(Math.min(pos + k, text.size() - 1));
  }

  public int peekKind() {
    return kind.elementAt(pos);
  }

  public int peekKind(int k) {
    return kind.elementAt(Math.min(pos + k, kind.size() - 1));
  }

  /** Consuma il token corrente e ne restituisce il testo. */
  public String next() {
    String t = text.elementAt(pos);
    if (pos < text.size() - 1) pos++;
    return t;
  }

  public boolean atEOF() {
    return kind.elementAt(pos) == EOF;
  }

  public int line() {
    return lines.elementAt(pos);
  }

  /** Vero se il token k posizioni piu' avanti e' la parola chiave (o il simbolo) s. */
  public boolean isKeyword(int k, String s) {
    int kd = peekKind(k);
    if (kd == IDENT) return peek(k).equalsIgnoreCase(s);
    return kd == SYMBOL && peek(k).equals(s);
  }

  public boolean isKeyword(String s) {
    return isKeyword(0, s);
  }

  /** Consuma il token se e' la parola chiave o il simbolo s. */
  public boolean accept(String s) {
    if (!isKeyword(s)) return false;
    next();
    return true;
  }

  public void expect(String s) throws Exception {
    if (!accept(s)) throw syntaxError("'" + s + "' expected");
  }

  /** Consuma un identificatore e ne restituisce il testo. */
  public String ident() throws Exception {
    if (peekKind() != IDENT) throw syntaxError("identifier expected");
    return next();
  }

  /** Errore di sintassi sul token corrente. */
  public Exception syntaxError(String msg) {
    String found = atEOF() ? "end of input" : (peekKind() == STRING ? "'" + peek() + "'" : peek());
    return new Exception("Syntax error at line " + line() + ": " + msg + ", found " + found);
  }
}
