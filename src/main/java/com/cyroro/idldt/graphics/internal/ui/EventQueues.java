package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.core.ips.IPS;

import java.util.Vector;

/**
 * Per-canvas queues where only the newest command of each kind matters. Older ones are dropped.
 */
class EventQueues
{
	Vector<String> m_mouseMoveEvents = new Vector<String>();
	Vector<String> m_resizeEvents = new Vector<String>();
	Vector<String> m_paintEvents = new Vector<String>();

	/**
	 * Takes the newest command and discards the rest. If it cannot be sent yet, it goes back only
	 * when no newer command arrived in the meantime.
	 */
	private boolean processLastEvent(Vector<String> v) {
		boolean bProcessed = false;
		try {
			if (v.size() > 0) { 
				String cmd;
				synchronized (this) {
					// remove the last event
					cmd = v.remove(v.size()-1);
					// and ignore any prior events
					v.clear();
				}
				bProcessed = processCmd(cmd);
				if (! bProcessed) {
					// put it back in the queue
					synchronized (this) {
						if (v.isEmpty()) {
							// it's possible that this value has been replace by a new mouse move event and shouldn't be processing this event
							v.add(cmd);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bProcessed;
	}

	public boolean process() {
		boolean bProcessed = false;		
		bProcessed |= processLastEvent(m_mouseMoveEvents);
		bProcessed |= processLastEvent(m_resizeEvents);
		bProcessed |= processLastEvent(m_paintEvents);
		return bProcessed;
	}

	private boolean processCmd(String cmd) {
		boolean bProcessed = false;
		// A command is sent only when the IPS queue is empty and not debugging. Otherwise it
		// returns false so the caller retries later.
		if (IPS.proxy().isQueueEmpty() && !IPS.proxy().isDebugging()) {
			IPS.commands().queueSilentExecuteString(cmd,false, false);
			bProcessed = true;
		}
		return bProcessed;
	}

	public void addResize(String resizeCmd) {
		synchronized (this) {
			m_resizeEvents.add(resizeCmd);
		}
	}

	public void addMouseMove(String mouseMoveCmd) {
		synchronized (this) {
			m_mouseMoveEvents.add(mouseMoveCmd);
		}
	}

	public void addPaintControl(String paintCmd) {
		synchronized (this) {
			m_paintEvents.add(paintCmd);
		}
	}
}
