package zennotra.tb2basics.interfaces;

import java.awt.Window;

/**
 * A window that an IntelleCal window can be opened from; the IntelleCal window is placed over it.
 */
public interface RemoteAction {
    Window getWindow();
}
