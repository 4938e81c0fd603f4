package mivalia;

import java.awt.event.MouseEvent;

import javax.swing.border.Border;

/**
 * A node border that tells which cursor the mouse should show over the node.
 */
public interface ResizableBorder extends Border {

	/**
	 * Cursor.CROSSHAIR_CURSOR over a handle (a drag from there draws an arc), otherwise
	 * Cursor.MOVE_CURSOR (a drag moves the node).
	 */
	int getResizeCursor(MouseEvent e);

	/**
	 * Tells the border the node's y position in the tree.
	 */
	void setOffset(int offset);
}
