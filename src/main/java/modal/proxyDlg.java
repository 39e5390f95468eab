/*
 * A Swing window that collects a proxy address, port, user name and password for the downloader,
 * which can prefill the fields through the setters. Each of the two buttons records its choice in
 * returnVal before calling the downloader's endProxyDlg(), so getReturnVal() already reads true
 * after OK, or false after Cancel, while that call runs. Closing from the title bar does nothing,
 * which leaves the buttons as the only way to answer.
 */
package modal;

import com.Downloader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the proxy address, port, user name and password. OK or Cancel records the choice and
 * hands the values back through the downloader's endProxyDlg(), which then closes the window.
 */
public class proxyDlg extends JFrame {
	private Downloader downloader;
	/**
	 * Starts false, so the dialog reports no OK until the OK button is pressed.
	 */
	private boolean returnVal = false;

	private JTextField proxyIP = new JTextField(20);
	private JTextField proxyPort = new JTextField(6);
	private JTextField username = new JTextField(20);
	private JPasswordField password = new JPasswordField(20);

	public proxyDlg(Downloader downloader) {
		super("Proxy");
		this.downloader = downloader;

		// Four rows of a label and its field, filled left to right, so the order of the add calls
		// decides which label sits beside which field.
		JPanel fields = new JPanel(new GridLayout(4, 2, 6, 6));
		fields.add(new JLabel("Proxy address"));
		fields.add(proxyIP);
		fields.add(new JLabel("Port"));
		fields.add(proxyPort);
		fields.add(new JLabel("User name"));
		fields.add(username);
		fields.add(new JLabel("Password"));
		fields.add(password);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(makeButton("OK", true));
		buttons.add(makeButton("Cancel", false));

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(fields, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		// No window listener is added, so the title-bar close box is ignored and the window ends
		// only through a button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Each button keeps its own ret. returnVal is set before endProxyDlg() is called, so the
	 * choice can already be read through getReturnVal() during that call.
	 */
	private JButton makeButton(String text, final boolean ret) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnVal = ret;
				downloader.endProxyDlg();
			}
		});
		return button;
	}

	public void setProxyIP(String ip) { proxyIP.setText(ip); }
	public void setProxyPort(String port) { proxyPort.setText(port); }
	public void setUsername(String user) { username.setText(user); }
	public void setPassword(String pass) { password.setText(pass); }

	public boolean getReturnVal() { return returnVal; }
	public String getProxyIP() { return proxyIP.getText(); }
	public String getProxyPort() { return proxyPort.getText(); }
	public String getUsername() { return username.getText(); }
	/**
	 * The password field returns a char array, which is turned into a String here; an empty field
	 * gives "".
	 */
	public String getUserPasswd() { return new String(password.getPassword()); }

	public void close() {
		dispose();
	}
}
