package windows;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Finestra principale.
 */
public class GUIJRS extends JFrame {

  /** Barra di stato: mostra il database corrente. */
  public static final StatusBar status = new StatusBar();

  public GUIJRS() {
    super("Relational database system");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(status, BorderLayout.SOUTH);
    setSize(900, 700);
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new GUIJRS().setVisible(true);
      }
    });
  }

  /** Barra di stato: il prefisso e' il database corrente. */
  public static class StatusBar extends JLabel {

    public StatusBar() {
      super(" ");
    }

    public void setPrefix1(String p) {
      setText(p);
    }

    public void removePrefix1() {
      setText(" ");
    }
  }
}
