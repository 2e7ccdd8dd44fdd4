// Stand-in for the SPC-7000 and the other devices on a SIP's control chain (not available here), on
// loopback addresses only. Written from the callers of the daisy chain library in this code.
package standin;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.daisy.level2.L2GotoReleasePacket;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2IdentifyPacket;
import com.j3d.comm.daisy.level2.L2LutPacket;
import com.j3d.comm.daisy.level2.L2PagePacket;
import com.j3d.comm.daisy.level2.L2Packet;
import com.j3d.comm.paramaccess.spc7k.Spc7000Page;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The control chain of each SIP that has a chainport: a TCP server on sip.n.ip:sip.n.chainport
 * speaking daisy frames. The devices on the chain are spcchain.n.ADDRESS=kind;model;name;versions
 * (versions unit=version,...). A device keeps what it is sent: goto positions and parameters per
 * motor id, release masks and LUT tables (a table's last part is logged); it answers identify requests and page requests (page 1
 * the goto parameters, page 2 and the status the release masks and positions).
 */
public class SpcChainServer {

	/** One device on a chain and what it keeps. */
	static class ChainDevice {
		final String line;
		final int[] position = new int[Spc7000Page.MOTOR_IDS], gotoParam = new int[Spc7000Page.MOTOR_IDS];
		final int[] released = new int[3];
		final Map<String, int[]> tables = new ConcurrentHashMap<>();

		ChainDevice(String line) {
			this.line = line;
		}

		synchronized int[] status() {
			int[] w = new int[3 + position.length];
			System.arraycopy(released, 0, w, 0, 3);
			System.arraycopy(position, 0, w, 3, position.length);
			return w;
		}
	}

	public static void start(Properties cfg) throws IOException {
		for (DeviceStandIn.Device sip : DeviceStandIn.devices(cfg)) {
			if (!sip.kind.equals("sip") || !sip.keys.containsKey("chainport"))
				continue;
			Map<Integer, ChainDevice> chain = new TreeMap<>();
			String prefix = "spcchain." + sip.prefix.substring(4) + ".";
			for (String name : cfg.stringPropertyNames())
				if (name.startsWith(prefix))
					chain.put(Integer.parseInt(name.substring(prefix.length())), new ChainDevice(name.substring(prefix.length()) + ";" + cfg.getProperty(name).trim()));
			ServerSocket server = new ServerSocket(Integer.parseInt(sip.keys.get("chainport")), 5, sip.ip);
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						Thread c = new Thread(() -> serve(s, chain), "SpcChainServer client " + s.getRemoteSocketAddress());
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						System.err.println("SpcChainServer: " + e.getMessage());
					}
				}
			}, "SpcChainServer " + sip.ip.getHostAddress() + ":" + server.getLocalPort());
			t.setDaemon(true);
			t.start();
		}
	}

	private static void serve(Socket s, Map<Integer, ChainDevice> chain) {
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				L1Packet p = L1Packet.read(in);
				L2Packet answer = handle(p, chain);
				if (answer != null) {
					L1Packet a = new L1Packet();
					a.receiverAddress = p.receiverAddress;
					a.payload = answer;
					out.write(a.toBytes());
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client has gone
		}
	}

	private static L2Packet handle(L1Packet p, Map<Integer, ChainDevice> chain) {
		if (p.receiverAddress.device == DaisyAddress.BROADCAST && p.payload.getId() == L2HeaderId.HI_IDENTIFY) {
			StringBuilder sb = new StringBuilder();
			chain.values().forEach(d -> sb.append(d.line).append('\n'));
			return new L2IdentifyPacket(L2HeaderId.HI_IDENTIFY_ANSWER, sb.toString());
		}
		ChainDevice d = chain.get(p.receiverAddress.device);
		if (d == null)
			return null;
		synchronized (d) {
			switch (p.payload.getId()) {
				case HI_GOTO2:
					L2Goto2Packet g = (L2Goto2Packet) p.payload;
					for (int i = 0; i < g.getNumGoto(); i++)
						if (g.getMotor(i) < d.position.length) {
							d.position[g.getMotor(i)] = g.getValue(i);
							d.gotoParam[g.getMotor(i)] = g.getParam(i);
						}
					return null;
				case HI_GOTO_RELEASE:
					L2GotoReleasePacket r = (L2GotoReleasePacket) p.payload;
					d.released[0] = r.getInput();
					d.released[1] = r.getDirect();
					d.released[2] = r.getTweak();
					return null;
				case HI_LUT:
					L2LutPacket l = (L2LutPacket) p.payload;
					int[] table = d.tables.computeIfAbsent(l.getTable(), k -> new int[l.getLength()]);
					int[] v = l.getValues();
					System.arraycopy(v, 0, table, l.getOffset(), Math.min(v.length, table.length - l.getOffset()));
					if (l.getOffset() + v.length >= table.length)
						System.out.println("SPC " + d.line.split(";")[3] + ": LUT table " + l.getTable() + " loaded (" + table.length + " values)");
					return null;
				case HI_PAGE_REQUEST:
					int page = ((L2PagePacket) p.payload).getPage();
					return page == 1 ? new L2PagePacket(L2HeaderId.HI_PAGE, 1, d.gotoParam) : page == 2 ? new L2PagePacket(L2HeaderId.HI_PAGE, 2, d.status()) : null;
				case HI_STATUS_REQUEST:
					return new L2PagePacket(L2HeaderId.HI_STATUS, 0, d.status());
				default:
					return null;
			}
		}
	}
}
