package com.cyroro.idldt.core.ips;

import com.cyroro.idldt.core.ICommandLineHandler;
import com.cyroro.idldt.core.IDLNotifyListener;
import com.cyroro.jdml.ips.IDLVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the session with IDL, the interpreter and renderer, which cannot be had here. It
 * runs and draws nothing: each line typed on standard input is one IDL notification
 * (NAME, NAME, arg1 or NAME, arg1, arg2; a quote left open goes on with the next line), sent to the
 * listeners registered under NAME; each IDL command the plug-in queues is printed as
 * "IDL> command" and kept in a journal. proxy() and commands() both give the one session, created
 * on first use together with its input reader.
 */
public class IPS implements ICommandLineHandler, Runnable {

	/** One argument after a comma: 'text' or "text" (a doubled quote is one quote) or an integer. */
	private static final Pattern ARGUMENT = Pattern.compile(
			"\\G\\s*,\\s*(?:'((?:[^']|'')*)'|\"((?:[^\"]|\"\")*)\"|(-?\\d+)([BSLbsl]?))\\s*"); //$NON-NLS-1$

	private static IPS m_session;

	private final Map<String, List<IDLNotifyListener>> m_listeners = new HashMap<String, List<IDLNotifyListener>>();
	private final List<String> m_journal = new ArrayList<String>();

	public static synchronized IPS proxy() {
		if (m_session == null) {
			m_session = new IPS();
			Thread reader = new Thread(m_session, "IDL stand-in input"); //$NON-NLS-1$
			reader.setDaemon(true);
			reader.start();
		}
		return m_session;
	}

	public static IPS commands() {
		return proxy();
	}

	public synchronized void addIDLNotifyListener(IDLNotifyListener listener) {
		m_listeners.computeIfAbsent(listener.getName(), k -> new ArrayList<IDLNotifyListener>()).add(listener);
	}

	public synchronized void removeIDLNotifyListener(IDLNotifyListener listener) {
		List<IDLNotifyListener> listeners = m_listeners.get(listener.getName());
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public boolean isIDLAvailable() {
		return true;
	}

	/** The stand-in has no debugger. */
	public boolean isDebugging() {
		return false;
	}

	public boolean isIdle() {
		return true;
	}

	/** Commands are taken at once, so the queue is always empty. */
	public boolean isQueueEmpty() {
		return true;
	}

	public ICommandLineHandler getCommandLineHandler() {
		return this;
	}

	/** The canvas's native widget handle. */
	public long getWindowHandle(Control canvas) {
		return canvas.handle;
	}

	public void queueSilentExecuteString(String command, boolean updateDebugModel, boolean wait) {
		synchronized (m_journal) {
			m_journal.add(command);
		}
		System.out.println("IDL> " + command); //$NON-NLS-1$
	}

	/** The commands queued so far, oldest first. */
	public List<String> getJournal() {
		synchronized (m_journal) {
			return new ArrayList<String>(m_journal);
		}
	}

	/**
	 * Sends a notification to every listener registered under its name.
	 *
	 * @return the result of the last listener
	 * @throws IllegalArgumentException when nobody listens to the name
	 */
	public long notify(String name, IDLVariable parm1, IDLVariable parm2) {
		List<IDLNotifyListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IDLNotifyListener>(m_listeners.getOrDefault(name, new ArrayList<IDLNotifyListener>()));
		}
		if (listeners.isEmpty()) {
			throw new IllegalArgumentException("nobody listens to " + name); //$NON-NLS-1$
		}
		long result = 0;
		for (IDLNotifyListener listener : listeners) {
			result = listener.handleIDLNotification(parm1, parm2);
		}
		return result;
	}

	/**
	 * Reads one line: the name and its two arguments; a missing argument holds no value.
	 *
	 * @throws IllegalArgumentException for a line that cannot be read
	 */
	public void read(String line) {
		int comma = line.indexOf(',');
		String name = (comma < 0 ? line : line.substring(0, comma)).trim();
		if (!name.matches("\\w+")) { //$NON-NLS-1$
			throw new IllegalArgumentException("not a notification name: " + name); //$NON-NLS-1$
		}
		IDLVariable[] args = { new IDLVariable(null), new IDLVariable(null) };
		int n = 0;
		Matcher m = ARGUMENT.matcher(line);
		m.region(comma < 0 ? line.length() : comma, line.length());
		int end = m.regionStart();
		while (end < line.length() && m.find()) {
			if (n == 2) {
				throw new IllegalArgumentException("more than two arguments"); //$NON-NLS-1$
			}
			args[n++] = new IDLVariable(toValue(m));
			end = m.end();
		}
		if (line.substring(end).trim().length() > 0) {
			throw new IllegalArgumentException("cannot read: " + line.substring(end)); //$NON-NLS-1$
		}
		System.out.println(name + " -> " + notify(name, args[0], args[1])); //$NON-NLS-1$
	}

	/** Whether a quote opened in the text is still open at its end; a doubled quote opens and closes. */
	private static boolean quoteOpen(String text) {
		char quote = 0;
		for (char c : text.toCharArray()) {
			if (quote == 0 && (c == '\'' || c == '"')) {
				quote = c;
			} else if (c == quote) {
				quote = 0;
			}
		}
		return quote != 0;
	}

	private static Object toValue(Matcher m) {
		if (m.group(1) != null) {
			return m.group(1).replace("''", "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (m.group(2) != null) {
			return m.group(2).replace("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String digits = m.group(3);
		switch (m.group(4).toUpperCase()) {
		case "B": //$NON-NLS-1$
			return Byte.valueOf(digits);
		case "S": //$NON-NLS-1$
			return Short.valueOf(digits);
		case "L": //$NON-NLS-1$
			return Long.valueOf(digits);
		default:
			return Integer.valueOf(digits);
		}
	}

	/** The input reader: reads standard input until it ends. */
	public void run() {
		read(new BufferedReader(new InputStreamReader(System.in)));
	}

	/**
	 * Reads one notification a line; a quoted argument still open at the end of a line goes on
	 * with the next line, the line break kept as a newline.
	 */
	public void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String next;
				while (quoteOpen(line) && (next = in.readLine()) != null) {
					line += "\n" + next;
				}
				if (line.trim().length() == 0) {
					continue;
				}
				try {
					read(line);
				} catch (RuntimeException e) {
					System.err.println("IDL stand-in: " + line + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (IOException e) {
			System.err.println("IDL stand-in: standard input: " + e); //$NON-NLS-1$
		}
	}
}
