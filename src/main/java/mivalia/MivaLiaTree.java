package mivalia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * The canvas of a plan editor: holds the nodes at absolute positions and draws the arcs between
 * their handles (from the operator to its operand), the arc being dragged and, when asked, arrow
 * heads. It also numbers the expressions and names made during an editing session.
 */
public class MivaLiaTree extends JPanel {

	private static final long serialVersionUID = -6089718245837712370L;
	private static final int ARROW = 8;

	/**
	 * An arc from (x1,y1) to (x2,y2); owner is the node that drew it last.
	 */
	private static class Line {
		final int x1, y1, x2, y2;
		final TreeNode owner;

		Line(int x1, int y1, int x2, int y2, TreeNode owner) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.owner = owner;
		}
	}

	private final LinkedList<Line> lines = new LinkedList<Line>();
	private Line currentLine;
	private int seqNumber;
	private boolean arrowHead = true;

	public MivaLiaTree() {
		super(null);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(0, 0));
	}

	public void addLine(int x1, int y1, int x2, int y2, TreeNode owner) {
		lines.add(new Line(x1, y1, x2, y2, owner));
	}

	public void removeLineAtSource(Point p) {
		for (Iterator<Line> i = lines.iterator(); i.hasNext();) {
			Line l = i.next();
			if (l.x1 == p.x && l.y1 == p.y)
				i.remove();
		}
	}

	public void removeLineAtDest(Point p) {
		for (Iterator<Line> i = lines.iterator(); i.hasNext();) {
			Line l = i.next();
			if (l.x2 == p.x && l.y2 == p.y)
				i.remove();
		}
	}

	public void removeLinesOwnedBy(TreeNode owner) {
		for (Iterator<Line> i = lines.iterator(); i.hasNext();)
			if (i.next().owner == owner)
				i.remove();
	}

	/**
	 * The arc being dragged, drawn dashed until resetCurrentLine.
	 */
	public void setCurrentLine(int x1, int y1, int x2, int y2) {
		currentLine = new Line(x1, y1, x2, y2, null);
	}

	public void resetCurrentLine() {
		currentLine = null;
	}

	public int getNextSeqNumber() {
		return ++seqNumber;
	}

	/**
	 * Grows the scrollable area so that a node placed at (x,y) can be reached.
	 */
	public void updateScrollSize(int x, int y) {
		Dimension d = getPreferredSize();
		if (x + 200 > d.width || y + 100 > d.height) {
			setPreferredSize(new Dimension(Math.max(d.width, x + 200), Math.max(d.height, y + 100)));
			revalidate();
		}
	}

	/**
	 * Shrinks the scrollable area back to the visible one, before the plan is laid out again.
	 */
	public void reset() {
		setPreferredSize(new Dimension(0, 0));
		revalidate();
	}

	public void setArrowHead(boolean arrowHead) {
		this.arrowHead = arrowHead;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		for (Line l : lines) {
			g2.drawLine(l.x1, l.y1, l.x2, l.y2);
			if (arrowHead)
				drawArrowHead(g2, l);
		}
		if (currentLine != null) {
			Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
					new float[] { 4, 4 }, 0));
			g2.drawLine(currentLine.x1, currentLine.y1, currentLine.x2, currentLine.y2);
			g2.setStroke(old);
		}
		g2.dispose();
	}

	private void drawArrowHead(Graphics2D g2, Line l) {
		double angle = Math.atan2(l.y2 - l.y1, l.x2 - l.x1);
		int[] xs = { l.x2, (int) Math.round(l.x2 - ARROW * Math.cos(angle - Math.PI / 7)),
				(int) Math.round(l.x2 - ARROW * Math.cos(angle + Math.PI / 7)) };
		int[] ys = { l.y2, (int) Math.round(l.y2 - ARROW * Math.sin(angle - Math.PI / 7)),
				(int) Math.round(l.y2 - ARROW * Math.sin(angle + Math.PI / 7)) };
		g2.fillPolygon(xs, ys, 3);
	}
}
