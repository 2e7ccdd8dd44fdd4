/*
 * Extends the file chooser so it remembers the last directory under its own key in the
 * path-history section of GlobalSettings. When the dialog is created, it opens the stored
 * directory if that still exists, or the home directory if nothing is stored. The directory is
 * stored again on approval and on every later directory change.
 */
package zennotra.tb2basics;

import java.awt.Component;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class TFCCFileChooser extends JFileChooser {

    /**
     * This is the attribute key within the path-history section. It is still null while super()
     * runs, so the null check in setCurrentDirectory skips storing during construction.
     */
    private String pathHistoryType;

    public TFCCFileChooser(String pathHistoryType){
        super();
        this.pathHistoryType = pathHistoryType;
    }

    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);

        dialog.setComponentOrientation(getComponentOrientation());

        // If a stored path no longer exists, the chooser keeps its current directory. Calling
        // super.setCurrentDirectory skips the override, so opening the dialog does not rewrite the
        // history.
        String path = (String)GlobalSettings.getValue(GlobalSettings.SECTION_PATH_HISTORY, pathHistoryType);
        if (path != null) {
	        File dir = new File(path);
	        if (dir.exists()) {
                super.setCurrentDirectory(dir);
            }
        }
        else {
            super.setCurrentDirectory(FileSystemView.getFileSystemView().getHomeDirectory());
        }

        rescanCurrentDirectory();
        validate();

        return dialog;
    }

    private void handlePropertyChanges(PropertyChangeEvent evt)
    {
    }

    /**
     * In directories-only mode with a selection, the selected folder is stored; in every other
     * case the directory being browsed is stored.
     */
    private void setNewDefaultChooserDir(){
        if (this.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY && this.getSelectedFile() != null){
            GlobalSettings.setValue(GlobalSettings.SECTION_PATH_HISTORY, pathHistoryType, this.getSelectedFile().getPath());
        } else {
            GlobalSettings.setValue(GlobalSettings.SECTION_PATH_HISTORY, pathHistoryType, this.getCurrentDirectory().getPath());
        }
    }

    /**
     * The directory is stored before the base approval closes the dialog.
     */
    public void approveSelection(){
        setNewDefaultChooserDir();
    	super.approveSelection();
    }

    public void setCurrentDirectory(File dir) {
        super.setCurrentDirectory(dir);
        if (pathHistoryType != null && getCurrentDirectory().getPath() != null) {
            setNewDefaultChooserDir();
        }
    }

}
