/*
 * Action that shows the properties panel of a visualization composite. In radio style it keeps its
 * own checked flag beside the Action state, toggling it on each run, swapping the tooltip and
 * passing the new state to showProperties; in any other style run always asks to show.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.messages.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class EGPropShowAction extends Action {
	
	public static final String COM_RSI_IDLDT_GRAPHICS_IPS_SHOW_HIDE_PROP_PUSH_ACTION = "com.cyroro.idldt.graphics.showHidePropPushAction"; //$NON-NLS-1$
	public static final String COM_RSI_IDLDT_GRAPHICS_IPS_SHOW_HIDE_PROP_RADIO_ACTION = "com.cyroro.idldt.graphics.showHidePropRadioAction"; //$NON-NLS-1$

	protected VisCompositeCreator m_vcc;
	protected int m_style;
	protected boolean m_checked = false;
	

	public EGPropShowAction(VisCompositeCreator vcc, int style)
	{
		super(Messages.EGPropShowAction_0, style);
		m_vcc = vcc;
		m_style = style;
		
		if ( style == IAction.AS_RADIO_BUTTON ) {
			setToolTipText(Messages.EGPropShowAction_2);
			setId(COM_RSI_IDLDT_GRAPHICS_IPS_SHOW_HIDE_PROP_RADIO_ACTION);
			setChecked(false);
		}
		else {
			String txt = Messages.EGPropShowAction_2;
			setText(txt);
			setToolTipText(txt);
			setId(COM_RSI_IDLDT_GRAPHICS_IPS_SHOW_HIDE_PROP_PUSH_ACTION);
		}
	}
	
	public void dispose() {
		
	}
	
	public void resetPropertiesShow() {
		mySetChecked(false);
	}
	
	/**
	 * Keeps the Action's checked state and m_checked equal; only radio style swaps tooltips, true
	 * giving EGPropShowAction_1 and false EGPropShowAction_2.
	 */
	public void mySetChecked(boolean b) {
		super.setChecked(b);
		m_checked = b;
		if (m_style == IAction.AS_RADIO_BUTTON) {
			if (m_checked)
				setToolTipText(Messages.EGPropShowAction_1);
			else
				setToolTipText(Messages.EGPropShowAction_2);
		}
	}

	@Override
	public void run()
	{		
		// Example: m_checked false becomes true, so the panel is asked to show and the tooltip
		// switches to EGPropShowAction_1.
		if (m_style == IAction.AS_RADIO_BUTTON) {
			m_checked = !m_checked;
			mySetChecked(m_checked);
			m_vcc.showProperties(m_checked);
		}
		else {
			m_vcc.showProperties(true);
		}
	}

}
