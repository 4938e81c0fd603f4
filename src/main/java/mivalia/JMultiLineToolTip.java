package mivalia;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * A tooltip that shows each line of a plain text on a line of its own.
 */
public class JMultiLineToolTip extends JToolTip {

	private static final long serialVersionUID = -3154337016227356436L;

	public JMultiLineToolTip(JComponent c) {
		setComponent(c);
	}

	public void setTipText(String text) {
		if (text != null && !text.startsWith("<html>") && text.trim().contains("\n"))
			text = "<html>" + text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\n", "<br>");
		super.setTipText(text);
	}
}
