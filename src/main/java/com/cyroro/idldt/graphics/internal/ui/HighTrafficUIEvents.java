package com.cyroro.idldt.graphics.internal.ui;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Background thread that sends queued canvas commands. The running instance is kept in m_current
 * so getThread hands out one shared thread.
 */
public class HighTrafficUIEvents extends Thread
{
	HashMap<IDLCanvas, EventQueues> m_Canvas2EventQueues = new HashMap<IDLCanvas,EventQueues>();
	protected static HighTrafficUIEvents m_current = null;

	public HighTrafficUIEvents() {
		super("HighTraffic");
		m_current = this;
	}
	
	public void addCanvas(IDLCanvas canvas) {
		m_Canvas2EventQueues.put(canvas, new EventQueues());
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				IDLCanvas c = (IDLCanvas)e.widget;
				m_Canvas2EventQueues.remove(c);
			}
		});
		// Start only once. Later canvases reuse the thread already running.
		if (!m_current.isAlive()) {
			m_current.start();
		}
	}

	public void addMouseMove(IDLCanvas idlCanvas, String mouseMoveCmd) {
		EventQueues q = m_Canvas2EventQueues.get(idlCanvas);
		if (q == null) {
			return;
		}
		q.addMouseMove(mouseMoveCmd);
		// tell the eventQueue thread that there's a new event to process
		interrupt();
	}

	public void addResize(IDLCanvas idlCanvas, String resizeCmd) {
		EventQueues q = m_Canvas2EventQueues.get(idlCanvas);
		if (q == null) {
			return;
		}
		q.addResize(resizeCmd);
		// tell the eventQueue thread that there's a new event to process
		interrupt();
	}

	public void addPaintControl(IDLCanvas idlCanvas, String paintCmd) {
		EventQueues q = m_Canvas2EventQueues.get(idlCanvas);
		if (q == null) {
			return;
		}
		q.addPaintControl(paintCmd);
		// tell the eventQueue thread that there's a new event to process
		interrupt();
	}

	public void run() {

		boolean bProcessed = false;
		// The loop ends once every canvas is disposed. Clearing m_current then lets getThread
		// create a fresh thread. The check and the clearing hold the lock under which a new
		// canvas gets the thread and adds itself, so that canvas is never left to a thread that
		// is quitting.
		while (true) {
			synchronized (HighTrafficUIEvents.class) {
				if (m_Canvas2EventQueues.size() == 0) {
					m_current = null;
					return;
				}
			}
			try {
				Collection<EventQueues> collection = m_Canvas2EventQueues.values();
				for (Iterator<EventQueues> it = collection.iterator(); it.hasNext();) {
					EventQueues queues = it.next();
					bProcessed |= queues.process();
				}
				// Any canvas that sent a command skips the sleep, so a backlog drains without 500
				// ms gaps.
				if (!bProcessed) {
					// nothing was processed, wait until interrupted by a new event
					Thread.sleep(500);
				}
				bProcessed = false;
			} catch (Exception e) {
				// Do nothing, this can get a ConcurrentModificationException from the map or an interrupt while sleeping
			}
		}
	}

	public static HighTrafficUIEvents getThread()
	{
		if (m_current == null) {
			m_current = new HighTrafficUIEvents();
		}
		return m_current;
	}
}
