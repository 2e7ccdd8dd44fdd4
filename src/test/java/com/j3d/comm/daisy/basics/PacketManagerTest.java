package com.j3d.comm.daisy.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000StatusWatcher;
import com.j3d.io.impl.J3DIOTcp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.DeviceStandIn;
import standin.IntelleCalStandIn;
import standin.SpcChainServer;

/** The SIP's control chain (jobs 1, 11, 12): goto packets to the SPC, its status, who is on the chain. */
public class PacketManagerTest {
	private static final String IP = "127.0.0.2";
	private static int port;

	@BeforeClass
	public static void startChain() throws Exception {
		Properties p = DeviceStandIn.load("stubs/standin/devices.properties");
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(IP))) {
			port = s.getLocalPort();
		}
		p.setProperty("sip.1.chainport", String.valueOf(port));
		p.stringPropertyNames().stream().filter(k -> k.matches("sip\\.[23]\\.chainport")).forEach(p::remove);
		SpcChainServer.start(p);
	}

	private static L1Packet gotoPacket(int motor, int value) {
		L2Goto2Packet g = new L2Goto2Packet();
		g.setNumGoto(1);
		g.setMotor(0, motor, 3, value, false, false);
		L1Packet l1 = new L1Packet();
		l1.payload = g;
		l1.receiverAddress = DaisyAddress.motorControlSPCAddress();
		return l1;
	}

	@Test
	public void gotoIsKeptBySpcAndShownInItsStatus() throws Exception {
		PacketManager pm = new PacketManager(new J3DIOTcp(IP, port));
		Spc7000ProcStatus status = new Spc7000ProcStatus();
		Spc7000StatusWatcher watcher = new Spc7000StatusWatcher();
		watcher.setPacketManager(pm);
		watcher.setStatusPage(status);
		pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
		try {
			pm.sendPacket(gotoPacket(9, 40000));
			assertTrue(IntelleCalStandIn.await(() -> status.position[9] == 40000));
		} finally {
			pm.disconnect(true);
		}
		assertFalse(pm.isConnected());
	}

	@Test
	public void chainDevicesThatStopAnsweringBecomeGhosts() {
		DaisyDeviceChain chain = new DaisyDeviceChain(0);
		assertTrue(chain.identify(IP, port));
		assertEquals(2, chain.size());
		assertEquals(4, chain.getFirst().getBettyDevice().getDeviceKind());
		assertFalse(chain.containsOnlyGhosts());
		assertFalse(chain.identify(IP, 1));
		assertEquals(2, chain.size());
		assertTrue(chain.containsOnlyGhosts());
	}

	@Test(expected = IOException.class)
	public void managerWithoutStreamCannotSend() throws Exception {
		new PacketManager().sendPacket(gotoPacket(9, 1));
	}

	@Test(expected = IOException.class)
	public void frameWithWrongChecksumIsRefused() throws Exception {
		byte[] frame = gotoPacket(9, 1).toBytes();
		frame[5]++;
		L1Packet.read(new DataInputStream(new ByteArrayInputStream(frame)));
	}
}
