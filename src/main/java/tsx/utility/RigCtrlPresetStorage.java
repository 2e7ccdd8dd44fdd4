package tsx.utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A rig control preset file (.rcPre): XML with the settings as attributes of &lt;settings&gt; and
 * one &lt;lut extension=".."&gt; element holding each LUT file's text.
 */
public class RigCtrlPresetStorage {
	private final String path;

	public RigCtrlPresetStorage(String path) {
		this.path = path;
	}

	/** Writes the preset; false when the file could not be written. */
	public boolean saveLutFileInfoList(Map<String, String> settings, LutFileInfo[] infos) {
		Element root = new Element("rigControlPreset");
		Element set = new Element("settings");
		for (Map.Entry<String, String> e : settings.entrySet())
			set.setAttribute(e.getKey(), e.getValue());
		root.addContent(set);
		if (infos != null)
			for (LutFileInfo info : infos) {
				Element lut = new Element("lut");
				lut.setAttribute("extension", info.fileExtension);
				lut.setText(info.content);
				root.addContent(lut);
			}
		try (OutputStream out = new FileOutputStream(path)) {
			new XMLOutputter(Format.getRawFormat()).output(new Document(root), out);
			return true;
		} catch (IOException ex) {
			System.err.println("Unable to store preset " + path + ": " + ex.getMessage());
			return false;
		}
	}
}
