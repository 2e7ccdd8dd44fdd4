package tsx.calibration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The lenses known by name, stored as one file of &lt;lens&gt; elements (see TsxLensData) under a
 * &lt;lenses&gt; root. A new collection holds the "unknown" lens.
 */
public class TsxLensDataCollection extends TsxXmlData {
	private Map<String, TsxLensData> lenses;

	public TsxLensDataCollection() {
		super("lenses");
		lenses = new LinkedHashMap<>();
		add(new TsxLensData());
	}

	public TsxLensData getLensData(String name) {
		return lenses.get(name);
	}

	public void add(TsxLensData lens) {
		lenses.put(lens.getName(), lens);
	}

	@Override
	public void load() throws Exception {
		loaded = false;
		Map<String, TsxLensData> read = new LinkedHashMap<>();
		for (Element e : children(readRoot(), "lens")) {
			TsxLensData lens = new TsxLensData();
			lens.read(e);
			read.put(lens.getName(), lens);
		}
		lenses = read;
		loaded = true;
		setChanged();
		notifyObservers();
	}

	@Override
	public void save() throws Exception {
		write(new Body() {
			@Override
			public void write() throws Exception {
				start(0, typeName);
				for (TsxLensData lens : lenses.values()) {
					lens.writeTo(TsxLensDataCollection.this, 1);
				}
				end(0, typeName, true);
			}
		});
	}
}
