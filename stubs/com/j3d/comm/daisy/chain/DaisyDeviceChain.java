// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.chain;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2IdentifyPacket;
import com.j3d.io.impl.J3DIOTcp;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The devices of one daisy chain, by address. identify asks the chain who is on it: devices that
 * answer are added or updated, devices that no longer answer stay as ghosts.
 */
public class DaisyDeviceChain extends LinkedList<DaisyDeviceDescriptor> {
	private static final int ANSWER_TIMEOUT = 1000;

	private final int chain;
	private final BettyDeviceDescriptor sip;

	/** The chain of the SIP sip, which its devices name as their parent. */
	public DaisyDeviceChain(BettyDeviceDescriptor sip, int chain) {
		this.sip = sip;
		this.chain = chain;
	}

	public synchronized boolean containsOnlyGhosts() {
		return stream().allMatch(DaisyDeviceDescriptor::isGhost);
	}

	/**
	 * Asks the chain behind the control chain port ip:port who is on it and takes the answer; returns
	 * false (and every device is a ghost) when the chain does not answer.
	 */
	public boolean identify(String ip, int port) {
		String answer = null;
		PacketManager pm = new PacketManager(new J3DIOTcp(ip, port));
		BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
		pm.addPacketListener(p -> {
			if (p.payload instanceof L2IdentifyPacket && p.payload.getId() == L2HeaderId.HI_IDENTIFY_ANSWER)
				answers.offer(((L2IdentifyPacket) p.payload).getText());
		});
		try {
			pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
			L1Packet request = new L1Packet();
			request.receiverAddress = new DaisyAddress(chain, DaisyAddress.BROADCAST);
			request.payload = new L2IdentifyPacket(L2HeaderId.HI_IDENTIFY, "");
			pm.sendPacket(request);
			answer = answers.poll(ANSWER_TIMEOUT, TimeUnit.MILLISECONDS);
			pm.disconnect(false);
		} catch (IOException e) {
			// the chain does not answer
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		update(answer);
		return answer != null;
	}

	private synchronized void update(String answer) {
		for (DaisyDeviceDescriptor d : this)
			d.setGhost(true);
		if (answer == null)
			return;
		for (String line : answer.split("\n")) {
			if (line.isBlank())
				continue;
			DaisyDeviceDescriptor found = DaisyDeviceDescriptor.parse(chain, line);
			DaisyDeviceDescriptor known = stream().filter(d -> d.getAddress() == found.getAddress()).findFirst().orElse(null);
			if (known == null) {
				found.sip = sip;
				add(found);
			}
			else {
				known.setBettyDevice(found.getBettyDevice());
				known.setGhost(false);
			}
		}
		sort((a, b) -> Integer.compare(a.getAddress(), b.getAddress()));
	}
}
