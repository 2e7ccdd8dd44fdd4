package zennotra.tb2gui.components;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box of chassis entries, shown as "ID -> Name" or just "ID". It refreshes from the browser
 * on notifications and when the popup opens or is cancelled. Selections are reported as
 * "selchanged" property changes.
 */
public class ChassisSelectorComboBox extends JComboBox implements Observer{

    private BettyBrowser sipBrowser;

    /**
     * Returns the leading chassis ID. "3050245 -> NPX1" gives "3050245", and so does "3050245
     * NPX1" (text before the first run of spaces). Text starting with a space, or an empty string,
     * gives "".
     */
    private final static String extractChassisID(String splitMe) {
        if (splitMe.contains(" -> ")) {
            return splitMe.split(" -> ")[0];
        } else {
            return splitMe.split("( )++")[0];
        }
    }
    /**
     * Fair lock held while the item list is rebuilt or scanned.
     */
    private ReentrantLock modelLock = new ReentrantLock(true);

    public ChassisSelectorComboBox() {
        this(null);
    }
    public ChassisSelectorComboBox(BettyBrowser sipBrowser) {
        super();
        addPrivateListeners();
        if (sipBrowser != null) {
            setSIPBrowser(sipBrowser);
            setComboBoxItems();
        }
    }
    private void addPrivateListeners() {
        addActionListener();
        addPopupMenuListener();
        addSelectionListener();
    }
    /**
     * Rebuilds the items in browser order without duplicates, then reselects the previous chassis
     * by ID. An entry whose name suffix appeared or changed therefore stays selected. The set is
     * never empty: it holds at least "".
     */
    private void setComboBoxItems() {
        Set<String> set = Collections.synchronizedSet(new LinkedHashSet<String>());
        addChassisToSet(set);
//        add an empty item
        if (set.isEmpty()) set.add("");

//        remove all items from the combobox
        modelLock.lock();
        // Read before removeAllItems, which clears the selection. This is usually already an
        // extracted ID, or the raw text while the editor has focus.
        String actItem = this.getSelectedItem();
        this.requestFocus();
        this.removeAllItems();

//        add all items from the set to the combobox
        for (final String item : set) {
            this.addItem(item);
        }

        if (actItem == null || actItem.isEmpty()) {
            this.getModel().setSelectedItem("");
        } else {
            // If the previous chassis is gone, the selection is left as the model set it while
            // items were added.
            if (checkSetContainsChassis(set, extractChassisID(actItem))) {
                for (final String item : set) {
                    if (extractChassisID(actItem).equalsIgnoreCase(extractChassisID(item))) {
                        this.getModel().setSelectedItem(item);
                        this.requestFocus();
                        break;
                    }
                }
            }
        }
        modelLock.unlock();
    }
/**
 * Searches for a specific chassisId in a set of strings
 * @param set Contains String objects which start with a chassisId followed by a whitespace or other control character
 * e.g : 3050245 NPX1 ; 3050251 NPX2 ; 8
 * @param chassisID the sought after chassis object of type String
 * @return true if one of the strings has the chassisID in it. else false
 */
    private boolean checkSetContainsChassis(Set<String> set, String chassisID) {
        for (final String item : set) {
            // Skipped because a blank item would otherwise match a blank chassisID, as
            // extractChassisID("") is "".
            if (item == null || item.isEmpty()) {
                continue;
            }
            if (extractChassisID(item).equalsIgnoreCase(chassisID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts "" first so a blank entry leads the list. It then adds one entry per device: the ID,
     * plus " -> name" when the name is non-empty. Devices without an ID are skipped. Does nothing
     * without a browser.
     */
    private void addChassisToSet(Set<String> set) {
        if (set == null || getSIPBrowser() == null) {
            return;
        }

        List<BettyDeviceDescriptor> betty = getSIPBrowser().getAddressList(new int[] {7});

        set.add("");
//            fill the Set with Strings which contain the chassisID and the chassisName
        for (final BettyDeviceDescriptor bc : betty) {
            String chassisID = bc.getChassisID();
            if (chassisID == null) {
                continue;
            }
            String chassisName = bc.getChassisName();
            chassisID += (chassisName != null && !chassisName.isEmpty()) ? (" -> " + chassisName) : "";
            set.add(chassisID);
        }
    }

    /**
     * Does nothing without a browser. Rebuilds only when the box is empty or its items no longer
     * match the browser's devices.
     */
    private void handleUpdateItems() {
        if (getSIPBrowser() == null) {
            return;
        }
//        get all known SIPs from the sipBrowser
        List<BettyDeviceDescriptor> sips = getSIPBrowser().getAddressList(new int[]{7});
//        if our combobox is empty, we want to add the sips to the combobox
        if (getItemCount() == 0) {
            setComboBoxItems();
            this.invalidate();
            this.validate();
        } else if (haveComponentsChanged(sips)) {
//            rebuild the complete combobox
            setComboBoxItems();
            this.invalidate();
            this.validate();
        }
    }
    /**
     * Copies the current items into the set. Items already matched by checkSetContainsChassis are
     * skipped.
     */
    private void addComboItemsToSet(Set<String> set) {
//        the set is a reference to the variable from the method from where it got invoked
        if (set == null || getItemCount() == 0) {
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {
            String item = (String)getItemAt(i);
//        Do not add items that already have been added (even if they may not be the first to get added)
            if (checkSetContainsChassis(set, item)) {
                continue;
            }
            set.add(item);
        }
    }

    /**
     * Returns true when a device has no item equal to "ID -> Name" (just "ID" without a name)
     * ignoring case. It also returns true when more than one item is left unmatched; one leftover
     * is allowed for the blank entry. Example: items {"", "1 -> A"} and device 1 named A leave {""},
     * so the result is false. If the device is renamed B, the result is true. Devices without an ID
     * are ignored, as addChassisToSet leaves them out.
     */
    private boolean haveComponentsChanged(List<BettyDeviceDescriptor> sips) {
        Set<String> set = Collections.synchronizedSet(new LinkedHashSet<String>());
        addComboItemsToSet(set);

        modelLock.lock();
//        we need to mark all chassis, that are used now, by adding their names to this vector.
//        this allows us to remove all the names at once instead of 1 by 1
        Vector<String> remove = new Vector<String>();
//        a flag, which states whether a Chassis Property has changed since it was last checked.
//        we need it to be able to return from this method.
        boolean hasChanged = false;
        for (final BettyDeviceDescriptor bc : sips) {
            hasChanged = false;
            String sipItem = bc.getChassisID();
            String chassisName = bc.getChassisName();
//            problems occur with this mode of checking the chassis names, if the combobox contains items which have non existing
//            Chassis names.
            if (sipItem == null) {
                continue;
            }
            sipItem += (chassisName != null && !chassisName.isEmpty()) ? (" -> " + chassisName) : "";
            for (String s : set) {
//                if the current "s" element does not equal sipItem then we need to check if there is another item in the combobox which equals
                if (!s.equalsIgnoreCase(sipItem)) {
//                    we have to set this here to true because it will be overwritten if another item from the combobox equals sipItem
                    hasChanged = true;
                } else {
//                    we have found a match, so set hasChanged to false.
//                    This way we can detect when the last element is reached without finding a match
                    if (!remove.contains(s)) {
                        remove.add(s);
                    }
                    hasChanged = false;
                    break;
                }
            }
            // The first unmatched device ends the check. The lock is released on every return
            // path.
            if (hasChanged) {
                modelLock.unlock();
                return true;
            }
        }

        set.removeAll(remove);

//        if size > 1 that means that we have items left, that do not match the available active chassis names
        if (set.size() > 1) {
            modelLock.unlock();
            return true;
        }
        modelLock.unlock();
        return false;
    }

    /**
     * Selects the first item whose extracted ID equals chassisID, ignoring case. Null or empty
     * input, or no match, leaves the selection unchanged.
     */
    public void selectChassis(String chassisID) {
        if (chassisID == null || chassisID.isEmpty() ) {
            return;
        }

        modelLock.lock();
        for (int i = 0; i < getItemCount(); i++) {
            String s = String.valueOf(getItemAt(i));
            if (s == null) {
                continue;
            }
            if (extractChassisID(s).equalsIgnoreCase(chassisID)) {
                modelLock.unlock();
                this.getModel().setSelectedItem(s);
                return;
            }
        }
        modelLock.unlock();
    }
    /**
     * Observes the browser only while visible.
     */
    private void updateObserver(Observable browser) {
        if (browser == null) {
            return;
        }
        if (isVisible()) {
            browser.addObserver(this);
        } else {
            browser.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Skips refreshing while the popup is open or the box is not shown, so the list does not
        // change under the user. Notifications from other observables are ignored.
        if (isPopupVisible() || !isVisible()
                || !isShowing() || !o.equals(sipBrowser)) {
            return;
        }

        handleUpdateItems();
    }

    private void addSelectionListener() {
        this.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {

                // Only selections of the blank entry are reported here. Other selections reach
                // listeners through the action listener.
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                if (e.getItem() == null || String.valueOf(e.getItem()).isEmpty()) {
                    firePropChange(e.getSource());
                }

            }
        });
    }
    private void addActionListener() {
        this.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                firePropChange(e.getSource());
            }
        });
    }
    private void firePropChange(Object newVal) {
        // The old value is null, so the event always fires.
        firePropertyChange("selchanged", null, newVal);
    }
    private void addPopupMenuListener() {
        this.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Refreshes the list just before it is displayed.
                handleUpdateItems();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                handleUpdateItems();
            }
        });
    }

    /**
     * Starts or stops receiving browser notifications without replacing the browser.
     */
    public void browseSIPs(boolean doBrowse) {
        if (sipBrowser == null) {
            return;
        }
        if (doBrowse) {
            sipBrowser.addObserver(this);
        } else {
            sipBrowser.deleteObserver(this);
        }
    }

    /**
     * Detaches from the previous browser, observes the new one only if visible, then rebuilds.
     * With null the box holds a single blank entry.
     */
    public void setSIPBrowser(BettyBrowser sipBrowser) {
        if (this.sipBrowser != null) {
            this.sipBrowser.deleteObserver(this);
        }
        this.sipBrowser = sipBrowser;
        updateObserver(this.sipBrowser);
        setComboBoxItems();
    }

    public BettyBrowser getSIPBrowser() {
        return sipBrowser;
    }

    /**
     * Returns the selected Chassis ID. While the editor has the focus, the raw item text is
     * returned, which may have a " -> ChassisName" suffix.
     * If you need the pure IDs, use {@link #getExtractedSelectedItem} instead.
     *
     * @return the selected chassis id
     * @see #getExtractedSelectedItem
     */
    @Override
    public String getSelectedItem() {
        String chassisID = (String)this.getModel().getSelectedItem();
        // Items starting with a space are returned whole, because extractChassisID would reduce
        // them to "".
        if (chassisID != null && !chassisID.startsWith(" ") && !this.getEditor().getEditorComponent().isFocusOwner()) {
            return extractChassisID(chassisID);
        }
        return chassisID;
    }

    /**
     * returns the Chassis ID without the name suffix,
     * empty string otherwise
     *
     * @return the chassis id
     * @see #getSelectedItem
     */
    public String getExtractedSelectedItem() {
        String chassisID = (String)this.getModel().getSelectedItem();
        if (chassisID == null || chassisID.startsWith(" ")) {
            return "";
        }
        return extractChassisID(chassisID);
    }

    public boolean isEmpty() {
        modelLock.lock();
        // A rebuilt box always holds the blank entry, so one item or fewer means no chassis.
        boolean empty = (getItemCount() <= 1);
        modelLock.unlock();
        return empty;
    }
}
