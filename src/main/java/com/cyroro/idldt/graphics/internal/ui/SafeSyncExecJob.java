/*
 * Keeps a command and a debug-model flag from construction until run, which passes both to
 * IDLCanvas.syncExec on the job's worker thread.
 */
package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs one IDL command through IDLCanvas.syncExec when the job runs, off the UI thread.
 */
public class SafeSyncExecJob extends Job {

	protected String m_command;
	protected boolean m_bUpdateDebugModel;

	public SafeSyncExecJob(String name, String command, boolean bUpdateDebugModel) {
		super(name);
		m_command = command;
		m_bUpdateDebugModel = bUpdateDebugModel;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The job returns OK whatever the command does, so no failure is reported through the job.
		IDLCanvas.syncExec(m_command, m_bUpdateDebugModel);
		return Status.OK_STATUS;
	}
}
