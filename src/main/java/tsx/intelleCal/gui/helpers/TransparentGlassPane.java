package tsx.intelleCal.gui.helpers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * A half transparent pane laid over a window with a text in its middle; when blocking, it takes
 * the mouse clicks so the window below can't be used.
 */
public class TransparentGlassPane extends JComponent {
	private volatile String text;

	public TransparentGlassPane(String text, Font font, boolean blocking) {
		this.text = text;
		setFont(font);
		setOpaque(false);
		setVisible(false);
		if (blocking)
			addMouseListener(new MouseAdapter() {});
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.setColor(Color.LIGHT_GRAY);
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (text != null && !text.isEmpty()) {
			g2.setComposite(AlphaComposite.SrcOver);
			g2.setColor(Color.DARK_GRAY);
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, (getHeight() + fm.getAscent()) / 2);
		}
		g2.dispose();
	}
}
