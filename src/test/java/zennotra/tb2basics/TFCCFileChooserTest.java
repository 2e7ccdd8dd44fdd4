/*
 * Checks that a chooser records the folder set for its type in the path history and that a new
 * chooser of that type opens there. A remembered folder that no longer exists leaves the chooser's
 * folder unchanged.
 */
package zennotra.tb2basics;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFCCFileChooserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void chooserOpensInTheFolderLastUsedForItsType() throws Exception {
		File dir = tmp.newFolder("dumps");
		new TFCCFileChooser("sysdump").setCurrentDirectory(dir);
		// The folder is stored in SECTION_PATH_HISTORY under the chooser's type name.
		assertEquals(dir.getPath(), GlobalSettings.getValue(GlobalSettings.SECTION_PATH_HISTORY, "sysdump"));

		TFCCFileChooser next = new TFCCFileChooser("sysdump");
		// Creating the dialog is the step at which the chooser moves to the remembered folder.
		next.createDialog(null).dispose();
		assertEquals(dir.getAbsolutePath(), next.getCurrentDirectory().getAbsolutePath());
	}

	@Test
	public void aRememberedFolderThatIsGoneLeavesTheChooserWhereItIs() throws Exception {
		File start = tmp.newFolder("start");
		TFCCFileChooser chooser = new TFCCFileChooser("rigCtrlPreset");
		chooser.setCurrentDirectory(start);
		// The remembered path points at a folder that was never created.
		GlobalSettings.setValue(GlobalSettings.SECTION_PATH_HISTORY, "rigCtrlPreset", new File(tmp.getRoot(), "gone").getPath());
		chooser.createDialog(null).dispose();
		assertEquals(start.getAbsolutePath(), chooser.getCurrentDirectory().getAbsolutePath());
	}
}
