package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.NetworkStandIn;
import standin.XPortResetServer;

public class XPortResetTest {
	private static final String MAC = "00:20:4A:12:34:56";

	@BeforeClass
	public static void startStandIn() throws Exception {
		NetworkStandIn.start();
	}

	@Test
	public void resetOfBlades1And9ResetsBlade1Only() throws Exception {
		XPortHandler handler = NetworkStandIn.handler;
		assertTrue(NetworkStandIn.waitFor(() -> "1".equals(handler.getChassisIDForXPort(MAC))));
		Thread.sleep(2000);
		XPortResetServer.RECEIVED.clear();
		handler.resetBlades("1;9", MAC);
		assertEquals("127.0.0.30 RESET 1", XPortResetServer.RECEIVED.poll(10, TimeUnit.SECONDS));
		assertNull(XPortResetServer.RECEIVED.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void failedResetIsAnsweredWithItsMessage() throws Exception {
		SIPResetConnectionSocket conn = new SIPResetConnectionSocket("127.0.0.30", MAC);
		LinkedBlockingQueue<XPortAnswer> answers = new LinkedBlockingQueue<>();
		conn.setAnswerQueue(answers);
		conn.putOrder(8);
		XPortAnswer answer = answers.poll(10, TimeUnit.SECONDS);
		assertEquals(8, answer.deviceID);
		assertNotNull(answer.resetFailedMessage);
		assertTrue(conn.quit(false));
	}

	@Test
	public void refusedConnectionAnswersTheBladeAsAFailedReset() throws Exception {
		SIPResetConnectionSocket conn = new SIPResetConnectionSocket("127.0.0.98", MAC);
		LinkedBlockingQueue<XPortAnswer> answers = new LinkedBlockingQueue<>();
		conn.setAnswerQueue(answers);
		conn.putOrder(1);
		XPortAnswer answer = answers.poll(10, TimeUnit.SECONDS);
		assertEquals(1, answer.deviceID);
		assertTrue(answer.resetFailedMessage, answer.resetFailedMessage.contains("no connection"));
	}
}
