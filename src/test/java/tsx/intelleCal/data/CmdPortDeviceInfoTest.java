package tsx.intelleCal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.IntelleCalStandIn.await;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import standin.IntelleCalStandIn;

/** The IntelleCal window's link to the IntelleCal PC (job 7), against the stand-in's PC. */
public class CmdPortDeviceInfoTest {
	private final List<CmdPortDeviceInfo> infos = new CopyOnWriteArrayList<>();

	private CmdPortDeviceInfo started() throws Exception {
		CmdPortDeviceInfo info = new CmdPortDeviceInfo(IntelleCalStandIn.descriptor());
		info.start();
		infos.add(info);
		return info;
	}

	@After
	public void quit() {
		infos.forEach(CmdPortDeviceInfo::quit);
	}

	@Test
	public void setOfAWatchedValueComesBackAsItsValue() throws Exception {
		CmdPortHandlerIntelleCal h = started().getHandler();
		String key = CmdPortKnownCmdKeysIntelleCal.PnMaxZoom.key();
		List<Object> told = new CopyOnWriteArrayList<>();
		h.getValueMap().addPropertyChangeListener(key, e -> told.add(e.getNewValue()));
		// sent right after start, before the connection stands, as the IntelleCal window does
		h.send(CmdPortCmdType.WatchAddParam, key, "");
		h.send(CmdPortCmdType.Set, key, "0.75");
		assertTrue(await(() -> told.contains("0.75")));
		assertEquals("0.75", h.getValueMap().getStringVal(key, null));
	}

	@Test
	public void triggerIsAcknowledgedAndReachesTheWatchers() throws Exception {
		CmdPortHandlerIntelleCal watcher = started().getHandler(), sender = started().getHandler();
		String key = CmdPortKnownCmdKeysIntelle.PnTriggerRetry.key();
		watcher.send(CmdPortCmdType.WatchAddTrigger, key, null);
		assertTrue(await(watcher::isConnected));
		assertTrue(await(sender::isConnected));
		Thread.sleep(100);
		sender.send(CmdPortCmdType.DoTrigger, key, "true");
		assertTrue(await(() -> "true;accepted".equals(sender.getValueMap().get(key))));
		assertTrue(await(() -> "true".equals(watcher.getValueMap().get(key))));
	}

	@Test
	public void connectionStatesAndErrorsReachTheListeners() throws Exception {
		CmdPortDeviceInfo info = started();
		List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
		info.getHandler().addCommunicatorPropListener(events::add);
		info.getHandler().send(CmdPortCmdType.Get, "NoSuchKey", null);
		assertTrue(await(() -> events.stream().anyMatch(e -> e.getPropertyName().equals("errorResponse"))));
		assertTrue(info.isConnected());
		info.quit();
		assertFalse(info.isConnected());
		assertEquals(ConnectionState.DISCONNECTED, events.get(events.size() - 1).getNewValue());
	}

	@Test(expected = UnsupportedCmdTypeException.class)
	public void setWithoutValueIsRefused() throws Exception {
		started().getHandler().send(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnMaxZoom.key(), null);
	}
}
