package tsx.utility;

import java.io.File;

/**
 * One LUT file loaded from the IntelleCal PC: its text, its extension (with the dot, e.g. ".tlut")
 * and, once written, the temporary file that holds it.
 */
public class LutFileInfo {
	public String content;
	public String fileExtension;
	public File temporaryFile;

	public LutFileInfo(String fileExtension, String content) {
		this.fileExtension = fileExtension;
		this.content = content;
	}
}
