package com.cyroro.idldt.core;

import com.cyroro.jdml.ips.IDLVariable;

/**
 * Stand-in for IDL's notification listener: called when IDL sends the notification it was
 * constructed with.
 */
public abstract class IDLNotifyListener {

	private final String m_name;

	public IDLNotifyListener(String notificationName) {
		m_name = notificationName;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * @return the result that goes back to IDL
	 */
	public abstract long handleIDLNotification(IDLVariable parm1, IDLVariable parm2);
}
