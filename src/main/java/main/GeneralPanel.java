/*
 * A console-style panel: a single-line input field at the bottom and, above it, a read-only
 * scrollable text area that grows by one character per addOutputStreamMessage call. Other code
 * reads the input and reaches both fields through the getters.
 */
package main;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GeneralPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField inputstream;
	private JTextArea outputstream;
	private JScrollPane scroll_output, scroll_banned;
	private JList<String> list_banned;
	private JLabel info_banned;
	private JButton add_banned, remove_banned;

	public GeneralPanel(Main main) {
		setLayout(null);
		setBackground(Color.white);
		inputstream = new JTextField();
		outputstream = new JTextArea();
		scroll_output = new JScrollPane(outputstream);
		list_banned = new JList<String>();
		scroll_banned = new JScrollPane(list_banned);
		info_banned = new JLabel("Banned players");
		add_banned = new JButton("Add");
		remove_banned = new JButton("Remove");

		inputstream.setBounds(5, 570, 500, 25);
		scroll_output.setBounds(5, 30, 500, 530);
		outputstream.setEditable(false);

		add(inputstream);
		add(scroll_output);
	}

	public String getInputStreamText() {
		return inputstream.getText();
	}

	/**
	 * Casts b to char, keeping its low 16 bits, so 65 appends "A". The whole text is read and
	 * rewritten on every call.
	 */
	public void addOutputStreamMessage(int b) {
		outputstream.setText(outputstream.getText() + (char) b);
	}

	public JTextField getInputStreamTextField() {
		return inputstream;
	}

	public JTextArea getOutputStreamTextField() {
		return outputstream;
	}
}
