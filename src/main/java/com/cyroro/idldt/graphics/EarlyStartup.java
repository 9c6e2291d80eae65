package com.cyroro.idldt.graphics;

import com.cyroro.idldt.graphics.listeners.GraphicsNotificationListeners;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.AsynchronousSchedulingRuleFactory;
import org.eclipse.ui.IStartup;

/**
 * Invoke GraphicsPlugin stuff with no delay
 *
 * @see org.eclipse.debug.internal.ui.viewers.AsynchronousSchedulingRuleFactory
 */
public class EarlyStartup implements IStartup {

	public EarlyStartup() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {

		// Set up a job that is scheduled later to focus on the command line
		GraphicsPlugin.m_focusOnCommandLineJob = GraphicsPlugin.getDefault().new FocusOnCommandLineJob();
		
		// Runs as a system job at interactive priority. The serial rule belongs to this job alone,
		// so two scheduled runs of it never overlap.
		GraphicsPlugin.m_focusOnCommandLineJob.setSystem(true);
		GraphicsPlugin.m_focusOnCommandLineJob.setPriority(Job.INTERACTIVE);
		ISchedulingRule rule = AsynchronousSchedulingRuleFactory.getDefault().newSerialRule();
		GraphicsPlugin.m_focusOnCommandLineJob.setRule(rule);		
		
		// The notify listeners are created before blocking on IDL, so stop() finds them to dispose
		// even if IDL never becomes available.
		GraphicsPlugin.getDefault().m_idlNotifyListeners = new GraphicsNotificationListeners();

		//IDL *must* be up and running
		GraphicsPlugin.waitForIDLToBecomeActive();
		
		// Graphics listeners are registered only after IDL reports itself available.
		GraphicsPlugin.getDefault().setupGraphicsListeners();		
	
		
	}

}
