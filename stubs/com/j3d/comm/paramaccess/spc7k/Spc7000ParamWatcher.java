// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2PagePacket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps parameter pages of SPC-7000s up to date: each page added is asked for and its answer put into its bean. */
public class Spc7000ParamWatcher extends Spc7000Watcher {
	private static final class Page {
		final DaisyAddress address;
		final int number;
		final Spc7000Page bean;

		Page(DaisyAddress address, int number, Spc7000Page bean) {
			this.address = address;
			this.number = number;
			this.bean = bean;
		}
	}

	private final List<Page> pages = new CopyOnWriteArrayList<>();

	public void addParameterPage(DaisyAddress address, int page, Spc7000Page params) {
		pages.add(new Page(address, page, params));
	}

	@Override
	protected void poll(PacketManager pm) throws IOException {
		for (Page p : pages) {
			L1Packet request = new L1Packet();
			request.receiverAddress = p.address;
			request.payload = new L2PagePacket(L2HeaderId.HI_PAGE_REQUEST, p.number, new int[0]);
			pm.sendPacket(request);
		}
	}

	@Override
	protected void received(L1Packet packet) {
		if (packet.payload.getId() != L2HeaderId.HI_PAGE)
			return;
		L2PagePacket answer = (L2PagePacket) packet.payload;
		for (Page p : pages)
			if (p.number == answer.getPage() && p.address.device == packet.receiverAddress.device)
				p.bean.setWords(answer.getWords());
	}
}
