package windows;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import Utility.K;

/**
 * Domande di conferma all'utente.
 */
public class UserDialog {

  /**
   * Chiede una conferma si'/no. Senza interfaccia grafica (server o headless) la risposta e' si'.
   */
  public static boolean confirm(String msg) {
    if (K.server || GraphicsEnvironment.isHeadless()) return true;
    return JOptionPane.showConfirmDialog(null, msg, "Confirm", JOptionPane.YES_NO_OPTION)
        == JOptionPane.YES_OPTION;
  }
}
