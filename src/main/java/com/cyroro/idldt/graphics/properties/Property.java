/*
 * Holds one editable property: its descriptor, its current value, a type code, and flags for
 * hidden, editable and commit. It also keeps the original value as a string, so the current value
 * can be compared against it.
 */
package com.cyroro.idldt.graphics.properties;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class Property
{
	/**
	 * Supplies the property's id and display details.
	 */
	protected IPropertyDescriptor m_propDescriptor;

	// knows the current value
	protected Object m_propValue;

	// type of property such as string, bool, etc..
	protected int m_propType;

	// the original property value as a string
	protected String m_origValue;
	
	// whether the property value should be committed
	protected boolean m_bCommit;
	
	// whether the property is hidden
	protected boolean m_bHidden;

	// whether the property is editable
	protected boolean m_bSensitive;

	public Property(IPropertyDescriptor propDescriptor,
					Object propValue,
					int propType,
					boolean propSensitive,
					boolean propHidden)
	{
		m_propDescriptor = propDescriptor;
		m_propValue = propValue;
		m_propType = propType;
		m_bHidden = propHidden;
		m_bSensitive = propSensitive;
		// No original value is recorded until setOrigValueAsString is called, and a new property
		// is not marked for commit.
		m_origValue = null;
		m_bCommit = false;
	}

	public IPropertyDescriptor getPropDescriptor()
	{
		return m_propDescriptor;
	}

	public Object getPropValue()
	{
		return m_propValue;
	}

	/**
	 * Turns the value into text by its runtime type. For example, RGB(255,0,0) becomes "255,0,0"
	 * and Integer 7 becomes "7"; any other value is cast, so it must be a String or null.
	 */
	public String getPropValueAsString()
	{
		if(m_propValue instanceof RGB)
		{
			RGB rgb = (RGB)m_propValue;
			return StringConverter.asString(rgb);
		}
		else if(m_propValue instanceof Integer)
		{
			return StringConverter.asString((Integer)m_propValue);
		}
		else
		{
			return (String)m_propValue;
		}
	}

	public void setPropValue(Object propValue)
	{
		m_propValue = propValue;
	}

	public String getPropID()
	{
		// The descriptor's id must be a String.
		return (String)m_propDescriptor.getId();
	}

	public int getPropType()
	{
		return m_propType;
	}

	public void setOrigValueAsString(String origValue)
	{
		m_origValue = origValue;
	}

	public String getOrigValueAsString()
	{
		return m_origValue;
	}

	public void setCommit(boolean commit)
	{
		m_bCommit = commit;
	}

	public boolean getCommit()
	{
		return m_bCommit;
	}
	
	public boolean isHidden()
	{
		return m_bHidden;
	}
	
	public boolean isSensitive()
	{
		return m_bSensitive;
	}
}
