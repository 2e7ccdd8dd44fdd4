// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** Asks an SPC-7000 for pages every PERIOD while its packet manager is connected and takes the answers. */
public abstract class Spc7000Watcher {
	public static final int PERIOD = 500;

	private PacketManager packetManager;
	private Timer timer;

	public synchronized void setPacketManager(PacketManager pm) {
		packetManager = pm;
		pm.addPacketListener(this::received);
		pm.addConnectionStatePropertyChangeListener(e -> follow(pm.getState()));
		follow(pm.getState());
	}

	private synchronized void follow(ConnectionState state) {
		if (state == ConnectionState.CONNECTED && timer == null) {
			timer = new Timer("Spc7000Watcher", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						poll(packetManager);
					} catch (IOException e) {
						// the connection is gone; its state change stops the timer
					}
				}
			}, 0, PERIOD);
		} else if (state != ConnectionState.CONNECTED && timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected abstract void poll(PacketManager pm) throws IOException;

	protected abstract void received(L1Packet packet);
}
