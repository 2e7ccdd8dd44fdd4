// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2PagePacket;

import java.io.IOException;

/** Keeps the status of the motor control SPC-7000 up to date in its status page. */
public class Spc7000StatusWatcher extends Spc7000Watcher {
	private volatile Spc7000ProcStatus status;

	public void setStatusPage(Spc7000ProcStatus status) {
		this.status = status;
	}

	@Override
	protected void poll(PacketManager pm) throws IOException {
		if (status == null)
			return;
		L1Packet request = new L1Packet();
		request.receiverAddress = DaisyAddress.motorControlSPCAddress();
		request.payload = new L2PagePacket(L2HeaderId.HI_STATUS_REQUEST, 0, new int[0]);
		pm.sendPacket(request);
	}

	@Override
	protected void received(L1Packet packet) {
		Spc7000ProcStatus s = status;
		if (s != null && packet.payload.getId() == L2HeaderId.HI_STATUS)
			s.setWords(((L2PagePacket) packet.payload).getWords());
	}
}
