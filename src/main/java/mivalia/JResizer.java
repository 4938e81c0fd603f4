/*
 * Lets the user change the height of a wrapped panel by dragging a thin strip along its top edge.
 * A press inside the strip records the screen Y and the current height. Each drag then sets a new
 * preferred height and lays out again the content pane given by setDialog, so setDialog must be
 * called before the first drag.
 */
package mivalia;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.MouseInputAdapter;

/**
 * Wraps a panel and lets the user drag its top edge to change its height.
 */
public class JResizer extends JComponent {

	private static final long serialVersionUID = 4931390581604000434L;
	private static final int EDGE = 6;

	private transient JDialog dialog;
	private transient Container contentPane;
	private int startY = -1;
	private int startHeight;

	public JResizer(JComponent wrapped) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(EDGE, 0, 0, 0));
		add(wrapped, BorderLayout.CENTER);
		MouseInputAdapter edge = new MouseInputAdapter() {
			public void mouseMoved(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(e.getY() < EDGE ? Cursor.N_RESIZE_CURSOR
						: Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent e) {
				startY = e.getY() < EDGE ? e.getYOnScreen() : -1;
				startHeight = getHeight();
			}

			public void mouseDragged(MouseEvent e) {
				if (startY == -1)
					return;
				// Dragging up grows the panel, never below 26 pixels: from height 200 pressed at
				// screen y 500, a drag to y 450 gives 250.
				int height = Math.max(EDGE + 20, startHeight + startY - e.getYOnScreen());
				if (dialog != null)
					height = Math.min(height, dialog.getHeight() - 100);
				setPreferredSize(new Dimension(getWidth(), height));
				contentPane.invalidate();
				contentPane.validate();
			}
		};
		addMouseListener(edge);
		addMouseMotionListener(edge);
	}

	/**
	 * The dialog and content pane to lay out again when the height changes.
	 */
	public void setDialog(JDialog dialog, Container contentPane) {
		this.dialog = dialog;
		this.contentPane = contentPane;
	}
}
