package com.cyroro.jdml.ips;

/**
 * Stand-in for IDL's variable type: a value passed with an IDL notification. The IDL stand-in
 * (com.cyroro.idldt.core.ips.IPS) makes one for each argument it reads.
 */
public class IDLVariable {

	private final Object m_value;

	/**
	 * @param value a String, Integer, Byte, Short or Long; null for a variable with no value
	 */
	public IDLVariable(Object value) {
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}

	/**
	 * @return the value as text, or null when the variable holds no value
	 */
	public String getString() {
		return (m_value == null) ? null : m_value.toString();
	}
}
