/*
 * Round-trips a TB2FrameDefinition through a JDOM element: window defaults and panel maps written
 * by save_withJDOM must come back through load_withJDOM into a fresh definition.
 */
package wellerix.basics;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.jdom.Element;
import org.junit.Test;

public class TB2FrameDefinitionTest {

	@Test
	public void layoutSavedIntoAnElementLoadsBack() {
		TB2FrameDefinition def = new TB2FrameDefinition();
		def.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_X, "42");
		def.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE, "networksets");
		HashMap<String, String> panel = new HashMap<>();
		panel.put("name", "leds");
		def.panels.add(panel);

		Element e = new Element("window");
		def.save_withJDOM(e);

		TB2FrameDefinition loaded = new TB2FrameDefinition();
		// The target starts with one empty panel. Since the result holds exactly one panel named
		// leds, loading replaces the panel list rather than appending to it.
		loaded.panels.add(new HashMap<>());
		loaded.load_withJDOM(e);

		assertEquals("42", loaded.getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_X));
		assertEquals("networksets", loaded.getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE));
		// Width was never set, yet it reads as "100", a default the loaded definition supplies.
		assertEquals("100", loaded.getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_WIDTH));
		assertEquals(1, loaded.getPanels().size());
		assertEquals("leds", loaded.getPanels().get(0).get("name"));
	}
}
