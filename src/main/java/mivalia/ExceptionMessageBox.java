package mivalia;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error with its stack trace; it opens itself and does not block the caller. The owner
 * frame is closed with the box.
 */
public class ExceptionMessageBox extends JDialog {

	private static final long serialVersionUID = -8146331398357427096L;

	public ExceptionMessageBox(final Frame owner, String text) {
		super(owner, "Error", false);
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		area.setCaretPosition(0);
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				owner.dispose();
			}
		});
		JPanel south = new JPanel();
		south.add(ok);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(640, 360);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
