package tsx.calibration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import com.j3d.comm.defs.RigVersionEnum;

/**
 * The rigs known by name, stored as one file of &lt;rig&gt; elements (see TsxRigData) under a
 * &lt;rigs&gt; root. A new collection holds a default rig for every rig version.
 */
public class TsxRigDataCollection extends TsxXmlData {
	private Map<String, TsxRigData> rigs;

	public TsxRigDataCollection() {
		super("rigs");
		rigs = new LinkedHashMap<>();
		for (RigVersionEnum v : RigVersionEnum.values()) {
			add(new TsxRigData(rigVersion2String(v)));
		}
	}

	public TsxRigData getRigData(String name) {
		return rigs.get(name);
	}

	public void add(TsxRigData rig) {
		rigs.put(rig.getName(), rig);
	}

	@Override
	public void load() throws Exception {
		loaded = false;
		Map<String, TsxRigData> read = new LinkedHashMap<>();
		for (Element e : children(readRoot(), "rig")) {
			TsxRigData rig = new TsxRigData();
			rig.read(e);
			read.put(rig.getName(), rig);
		}
		rigs = read;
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
				for (TsxRigData rig : rigs.values()) {
					rig.writeTo(TsxRigDataCollection.this, 1);
				}
				end(0, typeName, true);
			}
		});
	}
}
