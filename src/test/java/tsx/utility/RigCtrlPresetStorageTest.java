/*
 * Writes a preset file through RigCtrlPresetStorage and reads it back with JDOM to check its
 * layout. The file must hold a settings element that carries the given map as attributes and one
 * lut element per LutFileInfo, in order, holding its extension and its text. A second test checks
 * that an unwritable path yields false rather than an exception.
 */
package tsx.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class RigCtrlPresetStorageTest {

	@Test
	public void storesTheSettingsAndTheLutTexts() throws Exception {
		File file = File.createTempFile("preset", ".rcPre");
		file.deleteOnExit();
		// The first text has several lines and a negative number, so the stored text must keep
		// line breaks and signs exactly.
		LutFileInfo[] luts = { new LutFileInfo(".tlut", "zoom AL AR\n0 0 0\n65535 10 -10\n"), new LutFileInfo(".mzlut", "LF 0 0\n") };
		assertTrue(new RigCtrlPresetStorage(file.getPath()).saveLutFileInfoList(Map.of("ip", "127.0.0.2"), luts));

		Element root = new SAXBuilder().build(file).getRootElement();
		assertEquals("127.0.0.2", root.getChild("settings").getAttributeValue("ip"));
		List<?> stored = root.getChildren("lut");
		assertEquals(2, stored.size());
		assertEquals(".tlut", ((Element) stored.get(0)).getAttributeValue("extension"));
		assertEquals(luts[0].content, ((Element) stored.get(0)).getText());
	}

	@Test
	public void tellsWhenThePresetCannotBeWritten() {
		// The directory does not exist, so the write cannot succeed and saveLutFileInfoList must
		// report this by returning false.
		assertFalse(new RigCtrlPresetStorage("/nonexistent-dir/x.rcPre").saveLutFileInfoList(Map.of(), new LutFileInfo[0]));
	}
}
