/*
 * Lays a list of components out in one row and exposes the configuration controls among them,
 * including those inside nested multi-controls, as one flat indexed list. With "flow" as the
 * layout they are right-aligned with 1-pixel gaps. Any other layout value gives a single grid-bag
 * row in which check boxes keep their natural width and other components share the spare width.
 */
package cylavel.containers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigMultiControl;
import cylavel.controls.WebConfigLabel;

public class WebConfigMultiPanel extends JPanel implements WebConfigMultiControl {

    /**
     * Kept apart from Swing's own flag; setEnabled changes only this field and the children.
     */
    private boolean isEnabled = true;
    /**
     * The list order defines the flat control indexes used by getControlCount and getControl.
     */
    List<Component> comps;

    public WebConfigMultiPanel(List<Component> comps, String layout) {
        this.comps = comps;

        if ("flow".equalsIgnoreCase(layout)) {
            setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 0));
            for (Component c : comps) {
                add(c);
            }
        } else {
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(1, 1, 1, 1);
            for (Component c : comps) {
                if (c instanceof JCheckBox) {
                    gbc.weightx = 0;
                } else {
                    gbc.weightx = 1;
                }
                add(c, gbc);
            }
        }
    }

    public void setWidth(int width) {
        // Keeps the current height, which is 0 before the panel has been laid out.
        int height = this.getHeight();
        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(new Dimension(width, height));
        setSize(getPreferredSize());
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        for (Component c : getComponents()) {
            // Labels keep their current state, and only the other children follow the flag.
            if (!(c instanceof WebConfigLabel)) {
                c.setEnabled(enabled);
            }
        }
    }

    @Override
    public int getControlCount() {
        int count = 0;
        for (Component comp : comps) {
            if (comp instanceof WebConfigControl) {
                count++;
            } else if (comp instanceof WebConfigMultiControl) {
                // A nested multi control adds its own flattened count.
                count += ((WebConfigMultiControl) comp).getControlCount();
            }
        }
        return count;
    }

    @Override
    public WebConfigControl getControl(int i) {
        // Maps a flat index onto the list. With [A, a multi holding 2 controls, B], index 2 passes
        // A (count 1), then falls inside the multi because 1 + 2 > 2 and returns the multi's
        // control 1; index 3 reaches B. Components of neither kind are skipped.
        int count = 0;
        for (Component comp : comps) {
            if (comp instanceof WebConfigControl) {
                if (count == i) {
                    return (WebConfigControl) comp;
                } else {
                    count++;
                }
            } else if (comp instanceof WebConfigMultiControl) {
                WebConfigMultiControl multi = (WebConfigMultiControl) comp;
                int multisize = multi.getControlCount();
                if (count + multisize > i) {
                    return multi.getControl(i - count);
                } else {
                    count += multisize;
                }
            }
        }
        // An index at or past the flattened count ends here and yields null.
        System.err.println("Index out of bounds");
        return null;
    }
}
