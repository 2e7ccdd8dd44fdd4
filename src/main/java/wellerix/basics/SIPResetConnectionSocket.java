package wellerix.basics;

import com.j3d.generics.utils.ApplicationSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP connection to the reset port of an XPort (setting [xportreset] port, default 10001). It
 * connects at once and sends one line "RESET id" per queued blade; the XPort answers
 * "OK id" or "FAIL id message". Each answer goes to the answer queue as an XPortAnswer; when the
 * connection is refused, each order is answered as a failed reset; when it is lost, the next
 * order is answered with deviceID -1.
 */
public class SIPResetConnectionSocket implements SIPResetConnection
{
	public static final int DEFAULT_PORT = 10001;
	private static final int TIMEOUT = 5000;

	private final String ip;
	private final String mac;
	private final BlockingQueue<Integer> orders = new LinkedBlockingQueue<>();
	private volatile BlockingQueue<XPortAnswer> answerQueue;
	private volatile boolean busy = false;
	private volatile boolean quitting = false;
	private volatile Socket socket;
	private final Thread thread;

	public SIPResetConnectionSocket(String ip, String mac)
	{
		this.ip = ip;
		this.mac = mac;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SIPResetConnectionSocket.this.run();
			}
		}, "XPort reset " + ip);
		thread.setDaemon(true);
		thread.start();
	}

	public void setAnswerQueue(BlockingQueue<XPortAnswer> answerQueue)
	{
		this.answerQueue = answerQueue;
	}

	@Override
	public void putOrder(Integer bladeID) throws InterruptedException
	{
		orders.put(bladeID);
	}

	@Override
	public void clearOrderQueue()
	{
		orders.clear();
	}

	@Override
	public Object getConnParam()
	{
		return ip;
	}

	@Override
	public String getAdditionalParameter()
	{
		return mac;
	}

	@Override
	public boolean quit(boolean force)
	{
		if (!force && (busy || !orders.isEmpty()))
			return false;
		quitting = true;
		thread.interrupt();
		close();
		return true;
	}

	private void run()
	{
		int port = (Integer) ApplicationSettings.getValue("[xportreset]", "port", DEFAULT_PORT);
		try (Socket s = new Socket()) {
			socket = s;
			IOException refused = null;
			try {
				s.connect(new InetSocketAddress(ip, port), TIMEOUT);
			}
			catch (IOException e) {
				refused = e;
			}
			BufferedReader in = refused != null ? null : new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			PrintWriter out = refused != null ? null : new PrintWriter(s.getOutputStream(), true);
			while (!quitting) {
				Integer id = orders.take();
				if (refused != null) {
					answer(id, "Reset of blade " + id + " failed: no connection to reset device " + ip + ": " + refused.getMessage());
					continue;
				}
				busy = true;
				out.print("RESET " + id + "\r\n");
				out.flush();
				String line = in.readLine();
				if (line == null)
					throw new IOException("closed by " + ip);
				String[] parts = line.trim().split(" ", 3);
				busy = false;
				answer(Integer.parseInt(parts[1]), parts[0].equals("OK") ? null
						: "Reset of blade " + parts[1] + " failed: " + (parts.length > 2 ? parts[2] : line));
			}
		}
		catch (InterruptedException e) {
			// quit
		}
		catch (IOException | RuntimeException e) {
			if (!quitting)
				answer(-1, "Connection to reset device " + ip + " lost: " + e.getMessage());
		}
		busy = false;
	}

	private void answer(int deviceID, String failed)
	{
		BlockingQueue<XPortAnswer> queue = answerQueue;
		if (queue != null)
			queue.add(new XPortAnswer(ip, mac, deviceID, failed));
	}

	private void close()
	{
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) {
			// closed anyway
		}
	}
}
