package modal;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The updater's progress window: the module being fetched and how far it has come (0 to 100).
 * It shows itself on construction and is closed by setFinish().
 */
public class progressDlg extends JFrame {
	private JLabel label = new JLabel(" ");
	private JProgressBar progress = new JProgressBar(0, 100);

	public progressDlg() {
		super("RemoteCall Update");
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progress, BorderLayout.CENTER);
		setContentPane(panel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(360, 100);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setLabelText(String text) {
		label.setText(text);
	}

	public void setPosition(int pos) {
		progress.setValue(pos);
	}

	public void setFinish() {
		dispose();
	}
}
