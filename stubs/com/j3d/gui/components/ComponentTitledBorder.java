// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A line border whose title is a component (a label, a toggle button, a check box) drawn at its
 * top left. Mouse events over the title are passed on to the title component, and a click on a
 * button title clicks it.
 */
public class ComponentTitledBorder implements Border {

	private static final int OFFSET = 8;

	private final JComponent title;
	private final JComponent container;
	private Color borderColor = Color.GRAY;
	private boolean mouseInTitle;

	public ComponentTitledBorder(JComponent title, JComponent container) {
		this.title = title;
		this.container = container;
		MouseAdapter forward = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				boolean in = getTitleRect().contains(e.getPoint());
				if (in != mouseInTitle) {
					mouseInTitle = in;
					forward(e, in ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (mouseInTitle) {
					mouseInTitle = false;
					forward(e, MouseEvent.MOUSE_EXITED);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (getTitleRect().contains(e.getPoint())) {
					forward(e, MouseEvent.MOUSE_CLICKED);
					if (title instanceof AbstractButton && title.isEnabled())
						((AbstractButton) title).doClick(0);
				}
			}
		};
		container.addMouseListener(forward);
		container.addMouseMotionListener(forward);
	}

	public JComponent getTitleComponent() {
		return title;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		container.repaint();
	}

	public void setTextColor(Color color) {
		title.setForeground(color);
		container.repaint();
	}

	private Rectangle getTitleRect() {
		Dimension d = title.getPreferredSize();
		return new Rectangle(OFFSET, 0, d.width, d.height);
	}

	private void forward(MouseEvent e, int id) {
		Rectangle r = getTitleRect();
		MouseEvent me = new MouseEvent(title, id, e.getWhen(), e.getModifiersEx(), e.getX() - r.x, e.getY() - r.y,
				e.getClickCount(), false, e.getButton());
		for (MouseListener l : title.getMouseListeners()) {
			if (id == MouseEvent.MOUSE_ENTERED)
				l.mouseEntered(me);
			else if (id == MouseEvent.MOUSE_EXITED)
				l.mouseExited(me);
			else
				l.mouseClicked(me);
		}
		container.repaint();
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Rectangle r = getTitleRect();
		int lineY = y + r.height / 2;
		g.setColor(borderColor);
		g.drawRect(x, lineY, width - 1, height - lineY - 1);
		g.setColor(c.getBackground());
		g.fillRect(x + r.x - 2, y, r.width + 4, r.height);
		title.setSize(r.getSize());
		title.doLayout();
		Graphics tg = g.create(x + r.x, y, r.width, r.height);
		title.paint(tg);
		tg.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(title.getPreferredSize().height + 2, 4, 4, 4);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
