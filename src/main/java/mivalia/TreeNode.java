package mivalia;

import javax.swing.JToggleButton;

/**
 * Common base of the logical and physical plan nodes: a toggle button placed by absolute position
 * on a MivaLiaTree. Clicking a node selects it; a saved plan is the serialized root node.
 */
public abstract class TreeNode extends JToggleButton {

	private static final long serialVersionUID = -3317470526371230745L;

	/**
	 * The expressions of the plan; set on the root only while the plan is saved and loaded.
	 */
	public Environment env;

	public TreeNode() {
		super();
	}

	/**
	 * True while the mouse is over the node; HandleBorder then paints the handles.
	 */
	public boolean hasMouse() {
		return false;
	}
}
