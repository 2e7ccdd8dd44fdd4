/*
 * Groups configuration controls in a titled, bordered panel and tracks edits against a snapshot of
 * their values, keyed by each control's mnemo. Rows go into an inner grid-bag panel that is the
 * first child, and every traversal reaches it through getComponents()[0]; outside instant mode a
 * Revert/Apply button row sits below it. Controls report through the listener from
 * getGroupPropChanger: a "uvalue" event refreshes the snapshot, and both "uvalue" and "cvalue"
 * events re-evaluate the buttons. Apply fires a "cvalue"+mnemo property change for each edited
 * control and then re-snapshots, while Revert writes each snapshot value back into the matching
 * controls.
 */
package cylavel.containers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import cylavel.basics.WebConfigChangeSupport;
import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;
import cylavel.basics.WebConfigMultiControl;
import cylavel.controls.WebConfigButton;
import cylavel.controls.WebConfigLabel;
import cylavel.controls.WebConfigRadioBtnAndControlPanel;

public class WebConfigGroupPanel extends JPanel implements WebConfigChangeSupport {

    /**
     * Apply modes. Instant has no buttons and no snapshot. Apply enables its buttons once
     * something differs from the snapshot. Change keeps the controls locked until the Change
     * button is pressed, then asks for confirmation on Apply.
     */
    public static final int GROUP_APPLY_MODE_INSTANT = 1;
    public static final int GROUP_APPLY_MODE_APPLY = 2;
    public static final int GROUP_APPLY_MODE_CHANGE = 3;
    private PropertyChangeListener groupPropChanger;
    private ActionListener applyAction, changeAction, revertAction;
    /**
     * Holds the last applied or stored value for each mnemo, and for each radio mnemo the number
     * of the selected button; stays null in instant mode.
     */
    private HashMap<String, Object> oldValuesToCompare = null;
    private int applyMode = 0;
    /**
     * When true, Apply stays enabled and applyValues fires even for values equal to the snapshot.
     */
    private boolean forceEnable = false;
    private WebConfigButton applyChangeBtn;
    private WebConfigButton revertBtn;
    private JPanel lines;
    /**
     * Starts at 1 and grows by one on each addLine call, even when both components are null.
     */
    private int lineCount = 1;
    private String title = "";

    public WebConfigGroupPanel(String title, int mode, boolean force) {
        super();
        this.title = title;
        setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(53, 53, 123), 1, true), title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, WebConfigGuiDefaults.GROUP_TITLE_FONT, WebConfigGuiDefaults.PANEL_NAME_COLOR));
        setLayout(new BorderLayout());

        lines = new JPanel();
        lines.setLayout(new GridBagLayout());
        lines.setOpaque(false);
        add(lines, BorderLayout.CENTER);

        this.setMinimumSize(WebConfigGuiDefaults.MIN_GROUPBOX_SIZE);

        applyMode = mode;
        forceEnable = force;

        // The snapshot and both buttons exist only outside instant mode, and enableButtons and
        // revertActionPerformed rely on them there.
        if (mode != GROUP_APPLY_MODE_INSTANT) {
            oldValuesToCompare = new HashMap<String, Object>();

            applyChangeBtn = new WebConfigButton("Apply");

            // Nothing has changed yet in apply mode, so Apply starts disabled; in change mode it
            // stays enabled because it serves as the Change button.
            if (mode == GROUP_APPLY_MODE_APPLY) {
                applyChangeBtn.setEnabled(false);
            }

            revertBtn = new WebConfigButton("Revert");
            revertBtn.setEnabled(false);

            JPanel buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttons.setOpaque(false);
            buttons.add(revertBtn);
            buttons.add(applyChangeBtn);

            add(buttons, BorderLayout.SOUTH);
        }

        if (mode == GROUP_APPLY_MODE_CHANGE) {
            applyChangeBtn.setText("Change");
            // Locks editing until Change is pressed; the lines panel is already child zero here
            // because it was added before the buttons.
            setControlsEnabled(false);
        }

        applyAction = new ActionListener() {

            @Override
                    public void actionPerformed(ActionEvent e) {
                applyValues();
                // Re-snapshot after firing so the applied values become the new baseline and the
                // buttons go back to disabled.
                storeOldValues();
            }
        };

        changeAction = new ActionListener() {

            @Override
                    public void actionPerformed(ActionEvent e) {

                // The button label doubles as the state: "Change" means locked and "Apply" means
                // editing.
                if (applyChangeBtn.getText().equalsIgnoreCase("Change")) {

                    applyChangeBtn.setText("Apply");
                    // Entering edit mode snapshots the current values; storeOldValues then calls
                    // enableButtons, which sees the "Apply" label and enables the controls.
                    storeOldValues();
                } else {

                    Object[] options = {"Apply", "Revert", "Change input"};
                    // Option indexes are the return values: 0 for Apply (OK_OPTION), 1 for Revert
                    // (NO_OPTION) and 2 for Change input. Picking Change input or closing the
                    // dialog (-1) leaves the panel in edit mode.
                    int decision = JOptionPane.showOptionDialog(getParent(), "Are you sure to change these important values?\n\n\tTo apply values to SIP press 'Apply'.\t \n\tTo revert values press 'Revert'.\t \n\tTo modify values press 'Change input'.\t \n ", "Changing sensitive values.", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[2]);

                    if (decision == JOptionPane.OK_OPTION) {
                        applyChangeBtn.setText("Change");
                        applyValues();
                        storeOldValues();
                    } else if (decision == JOptionPane.NO_OPTION) {
                        revertActionPerformed();
                    }
                }
            }
        };
        revertAction = new ActionListener() {

            @Override
                    public void actionPerformed(ActionEvent e) {
                revertActionPerformed();
            }
        };
        groupPropChanger = new PropertyChangeListener() {

            @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                // The mnemo is the suffix of the property name, so "uvalueX" stores its new value
                // as the baseline for key "X" before the buttons are re-evaluated.
                if (evt.getPropertyName().startsWith("uvalue")) {
                    String mnemo = evt.getPropertyName().substring("uvalue".length());
                    oldValuesToCompare.put(mnemo, evt.getNewValue());
                    enableButtons();
                } else if (evt.getPropertyName().startsWith("cvalue")) {

                    enableButtons();
                }
            }
        };

        if (applyMode != GROUP_APPLY_MODE_INSTANT) {
            revertBtn.addActionListener(revertAction);
        }

        if (applyMode == GROUP_APPLY_MODE_APPLY) {
            applyChangeBtn.addActionListener(applyAction);
        }

        if (applyMode == GROUP_APPLY_MODE_CHANGE) {
            applyChangeBtn.addActionListener(changeAction);
        }
    }

    /**
     * Writes every snapshot entry back into each control with that mnemo, then re-evaluates the
     * buttons against the restored values; in change mode it also returns to the locked state.
     */
    private void revertActionPerformed() {
        Set<String> mnemoList = oldValuesToCompare.keySet();
        for (String mnemo : mnemoList) {
            revertValue(mnemo, oldValuesToCompare.get(mnemo));
        }


        enableButtons();
        if (applyMode == GROUP_APPLY_MODE_CHANGE) {
            applyChangeBtn.setText("Change");
            setControlsEnabled(false);
        }
    }

    /**
     * Either component may be null to leave its cell empty, and the constraints place each one in
     * the grid-bag lines panel.
     */
    public void addLine(Component left, GridBagConstraints leftCons, Component right, GridBagConstraints rightCons) {
        if (left != null) {
            lines.add(left, leftCons);
        }
        if (right != null) {
            lines.add(right, rightCons);
        }
        lineCount++;
    }

    public String getTitle() {
        return title;

    }

    public void setTitle(String title) {
        this.title = title;
        ((TitledBorder) getBorder()).setTitle(title);
    }

    public PropertyChangeListener getGroupPropChanger() {
        return groupPropChanger;
    }

    public void setFixedSize(final Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);

        setSize(getPreferredSize());
    }

    /**
     * Estimates a size from the current sizes of the rows. Width is the widest label plus the
     * widest other component, each with 12 pixels added. Height starts at 20, then adds each
     * label's height + 5 and each button's height + 15. For example, a 60x20 label and a 100-wide
     * field give 72 + 112 = 184 by 20 + 25 = 45. Components not yet laid out report 0, so they
     * contribute only the margins.
     */
    public Dimension getPanelSize() {
        int maxlabelwidth = 0, maxcontrolwidth = 0, maxheight = 20;
        for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
            if (c instanceof WebConfigLabel) {
                if (c.getWidth() + 12 >= maxlabelwidth) {
                    maxlabelwidth = c.getWidth() + 12;
                }
                maxheight += c.getHeight() + 5;

            } else if (c instanceof WebConfigButton) {
                maxheight += (c.getHeight() + 15);
            } else {
                if (c.getWidth() + 12 >= maxcontrolwidth) {
                    maxcontrolwidth = c.getWidth() + 12;
                }

            }

        }


        return new Dimension(maxcontrolwidth + maxlabelwidth, maxheight);

    }

    /**
     * Switches the panel and every row component except buttons and labels, so only the inputs
     * lock or unlock.
     */
    public final void setControlsEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
            if (!((c instanceof WebConfigButton) || (c instanceof Border) || (c instanceof WebConfigLabel))) {
                c.setEnabled(enabled);
            }
        }
    }

    /**
     * Recomputes the enabled state of the buttons and controls from isChanged, which can also seed
     * missing snapshot entries.
     */
    private void enableButtons() {
        boolean changed;
        switch (applyMode) {
            case GROUP_APPLY_MODE_INSTANT:
                // no buttons at all
                break;
            case GROUP_APPLY_MODE_APPLY:
                // check change only: active  apply and revert button
                changed = isChanged();
                applyChangeBtn.setEnabled(forceEnable || changed);
                revertBtn.setEnabled(changed);
                break;
            case GROUP_APPLY_MODE_CHANGE:
                // check mode: change button always active else disable changes
                changed = isChanged();
                applyChangeBtn.setEnabled(true);
                revertBtn.setEnabled(changed);
                // The "Change" label means locked, so the controls stay disabled unless a value
                // already differs from the snapshot; in the "Apply" state editing is always
                // allowed.
                if (applyChangeBtn.getText().startsWith("C")) {
                    setControlsEnabled(changed);
                } else {
                    setControlsEnabled(true);
                }
                break;
        }

    }

    /**
     * Returns true as soon as any row component differs from the snapshot, and stops at the first
     * hit.
     */
    private boolean isChanged() {
        for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
            if (isChanged(c)) {
                return true;
            }
        }
        return false;
    }

    private boolean isChanged(Component c) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl) c;
            Object newval = wcc.getControlValue();
            Object oldval = oldValuesToCompare.get(wcc.getMnemo());

            // A control with no snapshot entry counts as changed once, and its current value
            // becomes the baseline for later checks. A null current value never counts as changed.
            if (newval != null && oldval == null) {
                oldValuesToCompare.put(wcc.getMnemo(), newval);
                return true;
            } else if (newval != null && oldval != null && !newval.equals(oldval)) {
                return true;
            }
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl) c;
            // Walks the multi panel's direct Swing children rather than its flattened control
            // list, recursing into each child.
            int components = wcmc.getComponentCount();
            for (int i = 0; i < components; i++) {
                Component wcc = wcmc.getComponent(i);
                if (isChanged(wcc)) {
                    return true;
                }
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel) c;
            if (isChanged(wcr.getControl())) {
                return true;
            }

            // The snapshot keeps only the selected button number for each radio mnemo, so each
            // button panel checks whether it was that button. With 2 stored, selecting button 1
            // gives true against false, which counts as a change.
            boolean wasSelected = (Integer.valueOf(wcr.getBtnNumber()).equals(oldValuesToCompare.get(wcr.getRadiomnemo())));
            if (wcr.isRadioSelected() != wasSelected) {
                return true;
            }
        }

        return false;
    }

    private void applyValues() {
        for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
            // Disabled rows are skipped, so they are neither applied here nor snapshotted in
            // storeOldValues.
            if (!c.isEnabled()) {
                continue;
            }
            applyValues(c);
        }
    }

    private void applyValues(Component c) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl) c;
            Object newval = wcc.getControlValue();
            Object oldval = oldValuesToCompare.get(wcc.getMnemo());

            // The old value passed is null, so the event is always delivered, under the name
            // "cvalue" plus the mnemo. A null on either side, or equal values without forceEnable,
            // takes the stderr branch and fires nothing.
            if (newval != null && oldval != null && (forceEnable || !newval.equals(oldval))) {
                firePropertyChange("cvalue" + wcc.getMnemo(), null, wcc.getControlValue());
            } else {
                System.err.println("didn't see that coming");
            }
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl) c;
            int controls = wcmc.getControlCount();
            for (int i = 0; i < controls; i++) {
                // Uses the flattened control list and skips disabled controls, unlike the child
                // walk in isChanged.
                if (!((Component) wcmc.getControl(i)).isEnabled()) {
                    continue;
                }
                WebConfigControl wcc = wcmc.getControl(i);
                Object newval = wcc.getControlValue();
                Object oldval = oldValuesToCompare.get(wcc.getMnemo());

                if (newval != null && oldval != null && (forceEnable || !newval.equals(oldval))) {
                    firePropertyChange("cvalue" + wcc.getMnemo(), null, wcc.getControlValue());
                } else {
                    System.err.println("didn't see that coming");
                }
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel) c;
            applyValues(wcr.getControl());
            // Only a newly selected button fires, sending its number under the shared radio mnemo;
            // deselected buttons fire nothing.
            boolean wasSelected = (Integer.valueOf(wcr.getBtnNumber()).equals(oldValuesToCompare.get(wcr.getRadiomnemo())));
            if (wcr.isRadioSelected() && !wasSelected) {
                firePropertyChange("cvalue" + wcr.getRadiomnemo(), null, wcr.getBtnNumber());
            }
        }
    }

    /**
     * Takes a new baseline from the enabled rows and refreshes the buttons; does nothing in
     * instant mode.
     */
    public void storeOldValues() {
        if (applyMode != GROUP_APPLY_MODE_INSTANT) {

            for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
                if (!c.isEnabled()) {
                    continue;
                }
                storeOldValues(c);
            }
            enableButtons();
        }
    }

    private void storeOldValues(Component c) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl) c;
            // Null values are stored as well, and isChanged treats a null entry like a missing
            // one.
            oldValuesToCompare.put(wcc.getMnemo(), wcc.getControlValue());
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl) c;
            int controls = wcmc.getControlCount();
            for (int i = 0; i < controls; i++) {
                WebConfigControl wcc = wcmc.getControl(i);
                oldValuesToCompare.put(wcc.getMnemo(), wcc.getControlValue());
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel) c;
            // Only the selected button writes, so the radio mnemo ends up holding that button's
            // number.
            if (wcr.isRadioSelected()) {
                oldValuesToCompare.put(wcr.getRadiomnemo(), wcr.getBtnNumber());
            }
        }
    }

    private void revertValue(String mnemo, Object value) {
        // Visits all rows, disabled ones included, so reverting also restores locked controls.
        for (Component c : ((JPanel) (getComponents()[0])).getComponents()) {
            revertValue(c, mnemo, value);
        }
    }

    private void revertValue(Component c, String mnemo, Object value) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl) c;
            if (mnemo.equals(wcc.getMnemo())) {
                wcc.setControlValue(value);
            }
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl) c;
            int controls = wcmc.getControlCount();
            for (int i = 0; i < controls; i++) {
                WebConfigControl wcc = wcmc.getControl(i);
                if (mnemo.equals(wcc.getMnemo())) {
                    wcc.setControlValue(value);
                }
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel) c;
            revertValue(wcr.getControl(), mnemo, value);

            if (mnemo.equals(wcr.getRadiomnemo())) {
                // The snapshot value for a radio mnemo must be an Integer button number; it is
                // unboxed here, and only the matching button ends up selected.
                wcr.setRadioSelected(wcr.getBtnNumber() == (Integer) value);
            }
        }
    }

    /**
     * Counts one more line for the button row outside instant mode.
     */
    public int getLineCount() {
        int ret = lineCount;
        if (applyMode != GROUP_APPLY_MODE_INSTANT) {
            ret++;
        }
        return ret;
    }

    @Override
    public String getOnChange() {
        return onChange;
    }
    /**
     * Only stored and returned by this class.
     */
    private String onChange = null;

    @Override
    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }
}
