package browser;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Costanti condivise dai pannelli del browser.
 */
final class Const {

  static final Font SelectableFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

  static final Font SelectableTitleFont = new Font(Font.SANS_SERIF, Font.BOLD, 12);

  /** Modello sempre vuoto, per svuotare una lista. */
  static final ListModel emptyListModel = new DefaultListModel();

  /** Unico ascoltatore di tutte le liste: passa la scelta al Selector che contiene la lista. */
  static final ListSelectionListener myListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) return;
      Selector s = (Selector) SwingUtilities.getAncestorOfClass(Selector.class, (Component) e.getSource());
      if (s != null) s.triggerSelection();
    }
  };
}
