package zennotra.tb2basics.interfaces;

import java.util.List;

/**
 * A RemoteAction that opens windows for a device.
 */
public interface WindowOpener extends RemoteAction {
    /**
     * @param windows entries of the form "window@host" (e.g. "rigcontrol@10.0.0.5"), followed by
     *                "file@host" entries of LUT files the windows show
     */
    void openWindows(List<String> windows);
}
