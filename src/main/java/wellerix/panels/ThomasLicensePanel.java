package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Asks the licence server for a licence for each of the given SIPs. The server gets one line
 * "LICENSE user sipIP" per SIP and answers "GRANTED ..." or "DENIED reason"; the answers are
 * listed in the panel.
 */
public class ThomasLicensePanel extends JPanel {

	private static final int TIMEOUT = 3000;

	private final List<String> ips;
	private final int port;
	private final JTextField hostField;
	private final JTextField portField;
	private final JTextField userField = new JTextField();
	private final JTextArea resultArea = new JTextArea();

	public ThomasLicensePanel(List<String> ips, String host, int port) {
		this.ips = ips;
		this.port = port;
		hostField = new JTextField(host);
		portField = new JTextField(Integer.toString(port));

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.add(new JLabel("License server"));
		fields.add(hostField);
		fields.add(new JLabel("Port"));
		fields.add(portField);
		fields.add(new JLabel("User"));
		fields.add(userField);

		resultArea.setEditable(false);
		resultArea.setText("Devices: " + String.join(", ", ips) + "\n");
		JButton request = new JButton("Request License");
		request.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestAll();
					}
				}, "License request").start();
			}
		});

		setLayout(new BorderLayout(5, 5));
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(resultArea), BorderLayout.CENTER);
		add(request, BorderLayout.SOUTH);
	}

	private void requestAll() {
		for (String ip : ips) {
			String line = ip + ": " + requestLicense(ip) + "\n";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					resultArea.append(line);
				}
			});
		}
	}

	/** Asks the server for a licence for the SIP ip and returns its answer, or why there is none. */
	String requestLicense(String ip) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(getLicensehost(), getLicenseport()), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.println("LICENSE " + getUser() + " " + ip);
			String answer = in.readLine();
			return answer == null ? "no answer from the license server" : answer;
		} catch (IOException e) {
			return "license server not reached: " + e.getMessage();
		}
	}

	public String getLicensehost() {
		return hostField.getText().trim();
	}

	/** The port in the field, or the port the panel was given while the field holds no number. */
	public int getLicenseport() {
		try {
			return Integer.parseInt(portField.getText().trim());
		} catch (NumberFormatException e) {
			return port;
		}
	}

	public String getUser() {
		return userField.getText().trim();
	}

	public void setUser(String user) {
		userField.setText(user);
	}
}
