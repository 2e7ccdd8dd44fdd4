package zennotra.tb2basics.interfaces;

import java.util.List;

/**
 * Both a WindowOpener and a LutUploader; can also open windows and upload the files they show in
 * one go.
 */
public interface WindowLutUploader extends WindowOpener, LutUploader {
    /**
     * @param data "window@host" entries followed by the "file@host" entries to show and upload
     */
    void openWindowsAndUploadLuts(List<String> data);
}
