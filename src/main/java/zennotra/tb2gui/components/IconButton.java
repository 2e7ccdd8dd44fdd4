/*
 * Button with focus painting off whose icon loads from a classpath resource; on any failure it
 * prints to stderr and stays iconless.
 */
package zennotra.tb2gui.components;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class IconButton extends JButton
 {
  public IconButton(String iconpath) {
      super();
      setFocusPainted(false);
      try {
        this.setIcon(new ImageIcon(getClass().getResource(iconpath)));
      }
      catch(Throwable t) {
       System.err.println(getClass().getName()+ " - Failed to load icon: "+iconpath);
      }
  }
 }
