/*
 * Wraps a NetworkSettingsCommPanel in a dialog and sizes and places it from the panel and parent
 * frame. The setters are forwarded to that panel. Closing the window and pressing Escape both call
 * the panel's quit() before dispose().
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import zennotra.tb2basics.WindowTypes;

public class NetworkSettingsDialog extends JDialog
{
	private NetworkSettingsCommPanel networkSettingsCommPanel;

	public NetworkSettingsDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		networkSettingsCommPanel = new NetworkSettingsCommPanel("networksets");		
		this.getContentPane().add(networkSettingsCommPanel, BorderLayout.CENTER);
		this.setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("networksets"));
		Dimension dim = networkSettingsCommPanel.getPreferredSize();
		// Minimum equals preferred, which is the panel plus 20x30, but the first size is 170
		// taller: a 400x300 panel gives a 420x330 minimum and a 420x500 start.
		this.setPreferredSize(new Dimension((int) dim.getWidth() + 20, (int) dim.getHeight() + 30));
		this.setMinimumSize(this.getPreferredSize());
		this.setSize(new Dimension((int) dim.getWidth() + 20, (int) dim.getHeight() + 200));		
		// The offsets come to about a quarter of the parent's size, so a width of 800 puts the
		// dialog 200 pixels in. With no parent, the default location stays.
		if (parent != null)
			this.setLocation(parent.getX() + parent.getWidth() - parent.getWidth()/2 - parent.getWidth()/4,
				parent.getY() + parent.getHeight() - parent.getHeight()/2 - parent.getHeight()/4);
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					networkSettingsCommPanel.quit();
					dispose();
				}
			});				
		Action actionListener = new AbstractAction()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{		
					networkSettingsCommPanel.quit();
					dispose();
				}
			};			
		// Bound for the whole focused window, so Escape closes the dialog whichever child has
		// focus.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListener);
	}
	
	private void initComponents()
	{
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Each setter only delegates, and the dialog keeps no selection of its own.
	 */
	public void setSelection(String ips)
	{
		networkSettingsCommPanel.setSelection(ips);
	}

	public void setSelection(BettyDeviceDescriptor bc)
	{
		networkSettingsCommPanel.setSelection(bc);
	}

	public void setSelection(LinkedList<BettyDeviceDescriptor> sips)
	{
		networkSettingsCommPanel.setSelection(sips);
	}

	public void setBettyBrowser(BettyBrowser bb)
	{
		networkSettingsCommPanel.setBettyBrowser(bb);
	}
}
