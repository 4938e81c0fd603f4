package mivalia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

/**
 * Outline of a plan node with 8 handles where arcs start and end, numbered clockwise: 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 top-left. The handles
 * are painted while the mouse is over the node or the node is selected.
 */
public class HandleBorder extends AbstractBorder implements ResizableBorder {

	private static final long serialVersionUID = -1914394325946372407L;

	private final int size;
	private int offset;

	public HandleBorder(int handleSize) {
		size = handleSize;
	}

	/**
	 * Centre of a handle in the node's coordinates, a new Point on each call. Numbers outside
	 * 1..8 wrap around the node: 0 is 8, -1 is 7, 9 is 1.
	 */
	public Point normalizeHandle(Component node, int handle) {
		int w = node.getWidth(), h = node.getHeight(), s = size / 2;
		switch (((handle - 1) % 8 + 8) % 8 + 1) {
		case 1:
			return new Point(w / 2, s);
		case 2:
			return new Point(w - s, s);
		case 3:
			return new Point(w - s, h / 2);
		case 4:
			return new Point(w - s, h - s);
		case 5:
			return new Point(w / 2, h - s);
		case 6:
			return new Point(s, h - s);
		case 7:
			return new Point(s, h / 2);
		default:
			return new Point(s, s);
		}
	}

	/**
	 * The handle under p (in the node's coordinates), -1 when there is none or p is null.
	 */
	public int getLocation(Component node, Point p) {
		if (p == null)
			return -1;
		for (int i = 1; i <= 8; i++) {
			Point c = normalizeHandle(node, i);
			if (Math.abs(p.x - c.x) <= size && Math.abs(p.y - c.y) <= size)
				return i;
		}
		return -1;
	}

	public int getResizeCursor(MouseEvent e) {
		if (getLocation(e.getComponent(), e.getPoint()) != -1)
			return Cursor.CROSSHAIR_CURSOR;
		return Cursor.MOVE_CURSOR;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(size, size, size, size);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(size, size, size, size);
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		int s = size / 2;
		g.setColor(Color.DARK_GRAY);
		g.drawRect(x + s, y + s, w - 2 * s - 1, h - 2 * s - 1);
		boolean selected = c instanceof AbstractButton && ((AbstractButton) c).isSelected();
		if (selected || (c instanceof TreeNode && ((TreeNode) c).hasMouse())) {
			g.setColor(selected ? Color.BLUE : Color.BLACK);
			for (int i = 1; i <= 8; i++) {
				Point p = normalizeHandle(c, i);
				g.fillRect(x + p.x - s, y + p.y - s, size, size);
			}
		}
	}
}
