package browser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Ultimo pannello della catena del browser: un titolo e un testo in sola lettura.
 */
class TitledTextArea extends JPanel {

  private JLabel title = new JLabel(" ");

  JTextArea area = new JTextArea();

  TitledTextArea() {
    title.setFont(Const.SelectableTitleFont);
    title.setBorder(new EtchedBorder());
    area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    area.setEditable(false);
    setLayout(new BorderLayout());
    add("North", title);
    add("Center", new JScrollPane(area));
  }

  void clear() {
    title.setText(" ");
    area.setText("");
  }

  /** L'elemento 0 e' il titolo, gli altri sono le righe del testo. */
  void setData(Vector v) {
    title.setText(v.elementAt(0).toString());
    StringBuffer text = new StringBuffer();
    for (int i = 1; i < v.size(); i++)
      text.append(v.elementAt(i)).append('\n');
    area.setText(text.toString());
    area.setCaretPosition(0);
  }
}
