/*
 * Opens a read-only window that shows a node's text in a monospaced, scrollable area, sized from
 * the text's line count and longest line.
 */
package sqlUtility;

import java.awt.Font;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Finestra con il testo informativo di un nodo di un piano, in sola lettura.
 */
public class NodeInfo extends JFrame {

  public JScrollPane scrollArea;
  private JTextArea area;

  public NodeInfo(String title, String text) {
    super(title);
    area = new JTextArea(text);
    area.setEditable(false);
    area.setFont(new Font("Monospaced", Font.PLAIN, 13));
    scrollArea = new JScrollPane(area);
    getContentPane().add(scrollArea);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    // StringTokenizer treats consecutive newlines as one delimiter, so blank lines are not counted
    // in righe.
    StringTokenizer st = new StringTokenizer(text, "\n");
    int righe = st.countTokens();
    int colonne = 0;
    while (st.hasMoreTokens()) colonne = Math.max(colonne, st.nextToken().length());
    // Allows about 8 pixels per character and 24 per line, capped at 900 by 600; for example, 3
    // lines with a longest line of 50 characters give 440 by 132.
    setSize(Math.min(900, 8 * colonne + 40), Math.min(600, 24 * righe + 60));
  }

  public void setAreaFont(Font font) {
    area.setFont(font);
  }
}
