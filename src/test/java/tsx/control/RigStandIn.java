package tsx.control;

import com.j3d.generics.utils.ApplicationSettings;

import java.net.ServerSocket;
import java.util.Properties;

import standin.BettyDiscoveryServer;
import standin.CoLaServer;
import standin.SpcChainServer;

/**
 * The stand-in parts one rig needs (discovery, the SIP's CoLa port and its control chain with an
 * SPC-7000), started on free ports for the SIP SIP_IP, with the settings pointed at them until
 * restore.
 */
public final class RigStandIn {
	public static final String SIP_IP = "127.0.9.2";
	/** The settings pointed at the stand-in: section, key, cfg key or value. */
	private static final String[][] SETTINGS = {{"[bettybrowser]", "queryport", "betty.port"}, {"[bettybrowser]", "period", "300"},
			{"[cola]", "port", "cola.port"}};
	private static Properties cfg;
	private static String[] saved;

	public static synchronized void start() throws Exception {
		if (cfg == null) {
			Properties p = new Properties();
			p.setProperty("betty.address", "127.0.0.1");
			p.setProperty("sip.9.ip", SIP_IP);
			p.setProperty("sip.9.number", "9");
			p.setProperty("spcchain.9.1", "4;1;SPC-7000;1=2.3.1");
			for (String key : new String[]{"betty.port", "cola.port", "sip.9.chainport"}) {
				try (ServerSocket s = new ServerSocket(0)) {
					p.setProperty(key, String.valueOf(s.getLocalPort()));
				}
			}
			BettyDiscoveryServer.start(p);
			CoLaServer.start(p);
			SpcChainServer.start(p);
			cfg = p;
		}
		saved = new String[SETTINGS.length];
		for (int i = 0; i < SETTINGS.length; i++) {
			saved[i] = ApplicationSettings.getValue(SETTINGS[i][0], SETTINGS[i][1]);
			ApplicationSettings.setValue(SETTINGS[i][0], SETTINGS[i][1], cfg.getProperty(SETTINGS[i][2], SETTINGS[i][2]));
		}
	}

	/** Gives the settings back the values they had before start. */
	public static synchronized void restore() {
		for (int i = 0; saved != null && i < SETTINGS.length; i++) {
			if (saved[i] == null) {
				ApplicationSettings.getSection(SETTINGS[i][0]).remove(SETTINGS[i][1]);
			} else {
				ApplicationSettings.setValue(SETTINGS[i][0], SETTINGS[i][1], saved[i]);
			}
		}
		saved = null;
	}
}
