package com.cyroro.idldt.graphics.viseditor;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class EGDetachHelper {

	/**
	 * A detached window is never smaller than 450 by 350.
	 */
	private static final int MIN_DETACH_WIDTH = 450;
	private static final int MIN_DETACH_HEIGHT = 350;
	
	private static final int CASCADE_INCR_X = 40;
	private static final int CASCADE_INCR_Y = 50;
	/**
	 * The cascade position is static, so it is shared by every detached window and carries over
	 * between calls.
	 */
	private static int  cascadeInitialX = CASCADE_INCR_X;
	private static int  cascadeInitialY = CASCADE_INCR_Y;
	private static int  cascadeXstart = cascadeInitialX;
	private static int  cascadeX = cascadeInitialX;
	private static int  cascadeY = cascadeInitialY;

	
	public static boolean newVisualizationsStartDetached() {
		return GraphicsPlugin.getDefault().getPreferenceStore().getBoolean(GraphicsPlugin.NEW_VIS_ARE_DETACHED);
	}
	
	/**
	 * Returns 0 when the window has no shell, otherwise the canvas ID of the new composite.
	 */
	public static long createNewDetachedVis(int width, int height, int locX, int locY) {
		
		// create the new window
		EGDetachedWindow window = new EGDetachedWindow(null);
		window.create();

		Image image = GraphicsPlugin.GetTitlebarImage();

		if (window.getShell() == null) {
			return 0;  // No longer able to create a canvas.
		}

		window.getShell().setImage(image);
		
		VisCompositeCreator vcc = new VisCompositeCreator(width, height);
		vcc.setCreateToolbar(true);
		vcc.createPartControl(window.getParentForVCC());
		window.setVCC(vcc);
		
		// Packing first gives the shell its content size, which the bounds computation below reads
		// as the minimum-clamped width and height.
		window.getShell().pack();

		Rectangle bounds = computeLocationAndSizeOfDetachedWindow(vcc, locX, locY);
		
		window.open(bounds);
		
		window.getShell().addControlListener(new ControlAdapter() {
			public void controlMoved(ControlEvent event) {
				if (event.widget != null) {
					Point loc = ((Shell)event.widget).getLocation();
					// Saved as "x:y", for example "100:200" or "-1920:0", in the form
					// computeLocationAndSizeOfDetachedWindow splits on ":".
					String strLocation = String.format("%d:%d", loc.x, loc.y);
					IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
					store.setValue("GraphicsPlugin-Detached-Vis-Location", strLocation);
				}
			}
		});

		window.setTitle(vcc.getTitle());

		vcc.setDetachedWindow(window);
		
		vcc.setEditor(null);
		
		window.getParentForVCC().layout(true);
		
		return vcc.getCanvasID();
	}

	
	public void detachVisEditor(VisEditor visEditor) {
		// The composite is moved into the new window by detach before the editor is closed.
		VisCompositeCreator vcc = visEditor.takeVCC();
		vcc.setEditor(null);
		detach(vcc);
		visEditor.close();
	}

	// locX and locY are a requested location in display coordinates. If both are
	// negative, the window is placed by cascading it from the previous one.
	static Rectangle computeLocationAndSizeOfDetachedWindow(VisCompositeCreator vcc, int locX, int locY) {
		Composite tc = vcc.getTopComposite();
		Shell ts = tc.getShell();
		int width = Math.max(ts.getBounds().width, MIN_DETACH_WIDTH);
		int height = Math.max(ts.getBounds().height, MIN_DETACH_HEIGHT);

		// The last location of a detached window is kept in preferences; it picks
		// the monitor to cascade on. Without it, 0,0 is used.
		IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
		// A stored value that is not two integers joined by ":" makes parseInt or the array index
		// throw.
		String strLocation = store.getString("GraphicsPlugin-Detached-Vis-Location");
		
		int current_X = 0;
		int current_Y = 0;
		if (strLocation != null && strLocation.length() > 0) {
			String[] vals = strLocation.split(":");
			current_X = Integer.parseInt(vals[0]);
			current_Y = Integer.parseInt(vals[1]);
		}
		
		Rectangle dispBounds = ts.getDisplay().getBounds();
		int maxWidth = dispBounds.width;
		int maxHeight = dispBounds.height ;
		int displayLoc_X;
		int displayLoc_Y;
		
		// If the stored location lies on no monitor, monitor 0 is assumed and the limits stay
		// those of the whole display.
		if (locX < 0 && locY < 0) {
			Monitor[] monitors = ts.getDisplay().getMonitors();
			int currentMonitor = 0;
			int cascadeMonitor = 0;
			for (int i = 0; i < monitors.length; i++) {
				Rectangle r = monitors[i].getBounds();
				if ((current_X >= r.x && current_X < r.x + r.width)
						&& (current_Y >= r.y && current_Y < r.y + r.height)) {
					currentMonitor = i;
					maxWidth = r.width + r.x;
					maxHeight = r.height + r.y;
				}
				if ((cascadeX >= r.x && cascadeX < r.x + r.width)
						&& (cascadeY >= r.y && cascadeY < r.y + r.height)) {
					cascadeMonitor = i;
				}
			}
			
			// If we changed to another monitor, then reset everything for that monitor.
			if (cascadeMonitor != currentMonitor) {
				Rectangle r = monitors[currentMonitor].getBounds();
				cascadeInitialX = r.x + CASCADE_INCR_X;
				cascadeInitialY = r.y + CASCADE_INCR_Y;
				cascadeXstart = cascadeInitialX;
				cascadeX = cascadeXstart;
				cascadeY = cascadeInitialY;
			}
			
			// The goal here is to offset each visualization and have them cascade
			// down the screen. When we get to the bottom of the screen, then
			// offset the X a bit and start the Y cascade again.
			if (cascadeY + height > maxHeight - CASCADE_INCR_Y) {
				cascadeY = cascadeInitialY;
				cascadeXstart += CASCADE_INCR_X;
				cascadeX = cascadeXstart;
				int lowestY = maxHeight - height;
			}
			
			// When the column runs off the right edge, the cascade starts over at the monitor's
			// first position.
			if (cascadeX + width > maxWidth) {
				cascadeY = cascadeInitialY;
				cascadeX = cascadeXstart = cascadeInitialX;
			}
			
			displayLoc_X = cascadeX;
			displayLoc_Y = cascadeY;
		
			cascadeX += CASCADE_INCR_X;
			cascadeY += CASCADE_INCR_Y;
			
		} else {
			// A request for a specific position. Make sure the window isn't off the screen.
			displayLoc_X = locX;
			// A single negative coordinate is clamped to 0 rather than starting a cascade.
			if (displayLoc_X < 0) {
				displayLoc_X = 0;
			}
			
			int maxLoc = maxWidth - width;
			if (displayLoc_X > maxLoc) {
				displayLoc_X = maxLoc;
			}

			displayLoc_Y = locY;
			if (displayLoc_Y < 0) {
				displayLoc_Y = 0;
			}
			
			maxLoc = maxHeight - height;
			if (displayLoc_Y > maxLoc) {
				displayLoc_Y = maxLoc;
			}
			
			// Limits are then tightened to the monitor containing the top-left corner. A monitor
			// at x=1920 with width 1920 and a window width of 450 allows X up to 3390.
			Monitor[] monitors = ts.getDisplay().getMonitors();
			for (int i = 0; i< monitors.length; i++) {
				Rectangle r = monitors[i].getBounds();
				if ((displayLoc_X >= r.x && displayLoc_X < r.x + r.width)
						&& (displayLoc_Y >= r.y && displayLoc_Y < r.y + r.height)) {
					maxWidth = r.width + r.x;
					maxHeight = r.height + r.y;
					maxLoc = maxWidth - width;
					if (displayLoc_X > maxLoc) {
						displayLoc_X = maxLoc;
					}
					maxLoc = maxHeight - height;
					if (displayLoc_Y > maxLoc) {
						displayLoc_Y = maxLoc;
					}
					break;
				}
			}
		}

		return new Rectangle(displayLoc_X, displayLoc_Y, width, height);
	}

	
	private void detach(VisCompositeCreator vcc) {
		// create the new window
		EGDetachedWindow window = new EGDetachedWindow(vcc);
		Rectangle bounds = computeLocationAndSizeOfDetachedWindow(vcc,-1, -1);

		window.create();
		window.open(bounds);
		// The width is set from the height after opening: height 400 gives width 500, no wider than
		// the width computed for the screen and no narrower than the minimum.
		bounds.width = Math.max(MIN_DETACH_WIDTH, Math.min(bounds.width, (int) (bounds.height*1.25)));

		window.getShell().setBounds(bounds);

		window.setTitle(vcc.getTitle());

		Composite tc = vcc.getTopComposite();
		Composite editorParent = tc.getParent();
		
		// move the composite to the new window
		editorParent.setRedraw(false);
		boolean enabled = tc.getEnabled();
		tc.setEnabled(false);
		tc.setParent(window.getParentForVCC());
		tc.setEnabled(enabled);
		// moveAbove(null) puts the composite on top of its new siblings.
		tc.moveAbove(null);
		editorParent.setRedraw(true);

		vcc.setDetachedWindow(window);
		
		window.getParentForVCC().layout(true);

		window.setFocus();
				
	}

	public static void removeVCCFromDetachedWindow(Composite parent, VisCompositeCreator vcc) {

		Composite tc = vcc.getTopComposite();
		
		boolean enabled = tc.getEnabled();
		tc.setEnabled(false);
		tc.setParent(parent);
		tc.setEnabled(enabled);
		tc.moveAbove(null);
		parent.layout(true);
		
		// The links are cleared on both sides before the shell closes, while the composite is
		// already back in the given parent.
		EGDetachedWindow window = vcc.getDetachedWindow();
		vcc.setDetachedWindow(null);
		window.removeRefToVCC();
		
		window.getShell().close();
		
	}

}
