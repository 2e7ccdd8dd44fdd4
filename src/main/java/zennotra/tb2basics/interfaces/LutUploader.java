package zennotra.tb2basics.interfaces;

import java.util.List;

/**
 * A RemoteAction that uploads LUT files to a rig.
 */
public interface LutUploader extends RemoteAction {
    /**
     * @param lutFiles entries of the form "file@host", one per LUT file
     */
    void uploadLuts(List<String> lutFiles);
}
