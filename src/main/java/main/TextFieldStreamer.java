package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;

import javax.swing.JTextField;

/**
 * Console input typed into a text field: each Enter turns the field's text and a line end into
 * input and clears the field. Reads wait until input is there.
 */
public class TextFieldStreamer extends InputStream implements ActionListener {
	private final JTextField field;
	private final LinkedList<Byte> input = new LinkedList<Byte>();

	public TextFieldStreamer(JTextField field) {
		this.field = field;
	}

	@Override
	public synchronized void actionPerformed(ActionEvent e) {
		// The added line end lets a line reader return each entry; bytes use the platform charset.
		for (byte b : (field.getText() + System.lineSeparator()).getBytes())
			input.add(b);
		field.setText(null);
		notifyAll();
	}

	@Override
	public synchronized int read() throws IOException {
		try {
			while (input.isEmpty())
				wait();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		// Masking keeps bytes in 0..255, so a negative byte never reads as -1, end of stream.
		return input.removeFirst() & 0xff;
	}

	/**
	 * Hands out what is there once at least one byte is, so that a reader gets each line as soon
	 * as Enter is pressed.
	 */
	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		// Only this first read can block; its int casts back to the same byte.
		b[off + n++] = (byte) read();
		while (n < len && !input.isEmpty())
			b[off + n++] = input.removeFirst();
		return n;
	}
}
