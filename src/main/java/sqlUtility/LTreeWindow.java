/*
 * Shows an access plan in Swing: the LTree is copied into DefaultMutableTreeNode objects whose
 * user objects are the LTree nodes themselves, so a double click can recover a node and show its
 * info text. The window becomes visible as soon as it is constructed.
 */
package sqlUtility;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Finestra del piano d'accesso di un'istruzione: il testo dell'istruzione sopra, l'albero degli
 * operatori sotto. Il doppio clic su un nodo apre una NodeInfo con il suo testo. tipo ("View",
 * "Subselect" o "") compare nel titolo.
 */
public class LTreeWindow extends JFrame {

  public LTreeWindow(LTree root, String query) {
    this(root, query, "");
  }

  public LTreeWindow(LTree root, String query, String tipo) {
    super(tipo.equals("") ? "Access Plan" : "Access Plan - " + tipo);
    JTextArea testo = new JTextArea(query);
    testo.setEditable(false);
    final JTree albero = new JTree(nodo(root));
    // getRowCount grows as rows expand, so this single loop also reaches and opens every nested
    // level.
    for (int i = 0; i < albero.getRowCount(); i++) albero.expandRow(i);
    albero.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TreePath path = albero.getPathForLocation(e.getX(), e.getY());
        // Clicks outside any node give a null path and are ignored.
        if (e.getClickCount() == 2 && path != null) {
          LTree t = (LTree) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
          NodeInfo info = new NodeInfo("Plan Node Info - " + t.name, t.info);
          info.setVisible(true);
        }
      }
    });
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        new JScrollPane(testo), new JScrollPane(albero));
    split.setDividerLocation(120);
    getContentPane().add(split, BorderLayout.CENTER);
    // Closing disposes only this window, leaving the rest of the program running.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setSize(500, 500);
    setVisible(true);
  }

  private static DefaultMutableTreeNode nodo(LTree t) {
    DefaultMutableTreeNode n = new DefaultMutableTreeNode(t);
    // Recursive copy that keeps the child order of the LTree.
    for (int i = 0; i < t.children.size(); i++) n.add(nodo(t.children.elementAt(i)));
    return n;
  }
}
