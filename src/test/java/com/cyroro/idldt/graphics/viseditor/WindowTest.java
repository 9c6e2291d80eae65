/*
 * Drives a tool's detached graphics window the way IDL does, with notifications sent through
 * Fixture.idl, and the way the user does, with close() and synthetic SWT events. Checks the
 * window's state and the commands queued for IDL. Canvases are created from a "width,height,x,y"
 * string and bound to a tool with "object::toolId"; EGDetachHelper computes where new windows go.
 * Every test starts with new graphics set to open detached, a setting that EditorTest's check box
 * can change, and ends with every tool closed.
 */
package com.cyroro.idldt.graphics.viseditor;

import static com.cyroro.idldt.graphics.Fixture.command;
import static com.cyroro.idldt.graphics.Fixture.journal;
import static com.cyroro.idldt.graphics.Fixture.idl;
import static com.cyroro.idldt.graphics.Fixture.ui;
import static com.cyroro.idldt.graphics.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyroro.idldt.graphics.Fixture;
import com.cyroro.idldt.graphics.internal.ui.IDLCanvas;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3 and 7 to 12: the detached graphics window as IDL and the user drive it. */
public class WindowTest {

	@Before
	public void startDetached() {
		Fixture.startDetached(true);
	}

	@After
	public void closeAll() {
		Fixture.closeAll();
	}

	/**
	 * Reads IDLCanvas's static map by reflection, the null target meaning a static field; get()
	 * boxes canvasId to a Long, so only Long keys can match.
	 */
	static IDLCanvas canvas(long canvasId) {
		Map<?, ?> canvases = (Map<?, ?>) Fixture.field(IDLCanvas.class, null, "m_mapWBCanvasID2IDLCanvasObject");
		return (IDLCanvas) canvases.get(canvasId);
	}

	static Shell shell(String toolId) {
		return ui(() -> Fixture.tools().get(toolId).getDetachedWindow().getShell());
	}

	static String title(String toolId) {
		return ui(() -> shell(toolId).getText());
	}

	@Test
	public void newGraphicsWindowOpensDetachedWithToolbarAndStatusBar() {
		// Width 640 and height 480 at x 100, y 80; the location check below confirms the last two.
		long canvasId = idl("wb_create_canvas", "640,480,100,80", null);
		IDLCanvas canvas = canvas(canvasId);
		// The canvas id is the X window that IDL draws into.
		assertEquals(canvasId, Fixture.field(IDLCanvas.class, canvas, "m_xWindow"));
		idl("attachUIAdaptorToCanvas", canvasId, "1234::/TOOLS/NEW");
		ui(() -> {
			Shell shell = canvas.getShell();
			assertTrue(shell.isVisible());
			assertNotNull(shell.getImage());
			assertEquals(new Point(100, 80), shell.getLocation());
			// The size is checked only against a 450x350 lower bound, not against the 640x480
			// asked for.
			assertTrue(shell.getSize().x >= 450 && shell.getSize().y >= 350);
			VisCompositeCreator vcc = Fixture.tools().get("/TOOLS/NEW");
			assertTrue(((org.eclipse.jface.action.ToolBarManager) Fixture.field(VisCompositeCreator.class, vcc,
					"m_toolbarManager")).getItems().length > 10);
			assertNotNull(Fixture.field(VisCompositeCreator.class, vcc, "m_statusBar"));
			// ui() hands back the lambda's value, so a block run only for its asserts returns
			// null.
			return null;
		});
	}

	@Test
	public void sizeAndPlaceAreReadFieldByField() {
		// No number: the default 640x512; a missing height keeps the default too.
		for (String dims : new String[] { "abc", "640,abc" }) {
			// Fields are read one by one: "abc" yields no number, so width and height keep 640 and
			// 512; "640,abc" reads the width and keeps the default height.
			IDLCanvas canvas = canvas(idl("wb_create_canvas", dims, null));
			GridData gd = ui(() -> (GridData) canvas.getLayoutData());
			assertEquals(dims, 640, gd.widthHint);
			assertEquals(dims, 512, gd.heightHint);
			// Each shell is closed before the next round creates another canvas.
			Fixture.uiRun(() -> canvas.getShell().close());
		}
		// Three fields: the size is read, the place stays 0,0.
		IDLCanvas canvas = canvas(idl("wb_create_canvas", "500,400,10", null));
		assertEquals(500, (int) ui(() -> ((GridData) canvas.getLayoutData()).widthHint));
		assertEquals(new Point(0, 0), ui(() -> canvas.getShell().getLocation()));
	}

	@Test
	public void newWindowsCascadeAndStayOnTheDisplay() {
		VisCompositeCreator vcc = Fixture.open("/TOOLS/CASCADE");
		ui(() -> {
			// -1,-1 asks for the default place. Two identical calls give different rectangles, so
			// the helper keeps state between calls. When the second window lands lower, it must
			// sit 40 to the right of and 50 below the first.
			Rectangle first = EGDetachHelper.computeLocationAndSizeOfDetachedWindow(vcc, -1, -1);
			Rectangle second = EGDetachHelper.computeLocationAndSizeOfDetachedWindow(vcc, -1, -1);
			if (second.y > first.y) {
				assertEquals(first.x + 40, second.x);
				assertEquals(first.y + 50, second.y);
			}
			Rectangle display = vcc.getTopComposite().getDisplay().getBounds();
			// A place far off the display is pulled back so the window's right and bottom edges
			// meet the display's: a 1920x1080 display and a 640x512 window give 1280,568.
			Rectangle far = EGDetachHelper.computeLocationAndSizeOfDetachedWindow(vcc, 50000, 50000);
			assertEquals(display.width - far.width, far.x);
			assertEquals(display.height - far.height, far.y);
			// One negative coordinate is clamped to 0 rather than cascading.
			Rectangle half = EGDetachHelper.computeLocationAndSizeOfDetachedWindow(vcc, -5, 30);
			assertEquals(new Point(0, 30), new Point(half.x, half.y));
			// The 450x350 minimum still holds after clamping.
			assertTrue(far.width >= 450 && far.height >= 350);
			return null;
		});
	}

	@Test
	public void attachingATiesTheToolToTheCanvas() {
		long canvasId = idl("wb_create_canvas", "640,480,100,80", null);
		IDLCanvas canvas = canvas(canvasId);
		// Without the two colons the string is not split: the call returns 1 and the canvas stays
		// untied. With them the call returns 0 and the tool id is set.
		assertEquals(1, idl("attachUIAdaptorToCanvas", canvasId, "1234/TOOLS/TIE"));
		assertNull(canvas.getToolID());
		assertEquals(0, idl("attachUIAdaptorToCanvas", canvasId, "1234::/TOOLS/TIE"));
		assertEquals("/TOOLS/TIE", canvas.getToolID());
		int mark = journal().size();
		// A left-button press at 5,5 must reach IDL as a method call on object 1234, the one named
		// in the bind string; only the start of the command is compared.
		ui(() -> {
			Event e = new Event();
			e.button = 1;
			e.x = 5;
			e.y = 5;
			canvas.notifyListeners(SWT.MouseDown, e);
			return null;
		});
		assertNotNull(command(mark, "(obj_valid(1234, /cast))->onMouseDown, 5L, "));
	}

	@Test
	public void thumbnailTitlesTheWindow() {
		Fixture.open("/TOOLS/PLOT");
		// The text before the two colons becomes the title.
		idl("IDLitThumbnail", "Surface Plot::/TOOLS/PLOT", null);
		assertEquals("Surface Plot", title("/TOOLS/PLOT"));
	}

	@Test
	public void thumbnailWithoutTitleTakesTheLastSegment() {
		Fixture.open("/TOOLS/PLOT");
		// With no colons the title is the last path segment up to its first space, so "IMAGE TOOL"
		// gives IMAGE.
		idl("IDLitThumbnail", "/TOOLS/PLOT", null);
		assertEquals("PLOT", title("/TOOLS/PLOT"));
		Fixture.open("/TOOLS/IMAGE TOOL");
		idl("IDLitThumbnail", "/TOOLS/IMAGE TOOL", null);
		assertEquals("IMAGE", title("/TOOLS/IMAGE TOOL"));
	}

	@Test
	public void dirtyMarkComesAndGoes() {
		Fixture.open("/TOOLS/PLOT");
		idl("IDLitThumbnail", "Surface Plot::/TOOLS/PLOT", null);
		// Dirty shows as a leading asterisk on the title, which 0 removes again.
		idl("ItoolDirty", "/TOOLS/PLOT", 1);
		assertEquals("*Surface Plot", title("/TOOLS/PLOT"));
		idl("ItoolDirty", "/TOOLS/PLOT", 0);
		assertEquals("Surface Plot", title("/TOOLS/PLOT"));
	}

	@Test
	public void onlyOneAsByteShortOrIntegerIsDirty() {
		VisCompositeCreator vcc = Fixture.open("/TOOLS/PLOT");
		// Each pair is the value sent and whether the tool must be dirty afterwards: byte 1 and
		// short 1 mark it, while int 2, long 1 and null clear it.
		Object[][] cases = { { (byte) 1, true }, { (short) 1, true }, { 2, false }, { 1L, false }, { null, false } };
		for (Object[] c : cases) {
			// Marking the tool dirty first means a false result shows that the value cleared the
			// mark, not that it was ignored.
			idl("ItoolDirty", "/TOOLS/PLOT", 1);
			idl("ItoolDirty", "/TOOLS/PLOT", c[0]);
			assertEquals(String.valueOf(c[0]), c[1], ui(() -> vcc.getDirty()));
		}
	}

	@Test
	public void shutdownClosesTheWindowWithoutDelete() {
		Fixture.open("/TOOLS/PLOT");
		Shell shell = shell("/TOOLS/PLOT");
		int mark = journal().size();
		// Unlike the close button, a shutdown from IDL disposes the window without sending iDelete
		// back and drops the tool from Fixture.tools().
		idl("IDLitShutdown", "/TOOLS/PLOT", null);
		assertTrue(waitFor(() -> ui(() -> shell.isDisposed()), 5000));
		assertFalse(journal().subList(mark, journal().size()).toString().contains("iDelete"));
		assertNull(Fixture.tools().get("/TOOLS/PLOT"));
	}

	@Test
	public void resetClosesEveryWindow() {
		Fixture.open("/TOOLS/PLOT");
		Fixture.open("/TOOLS/IMAGE");
		Shell plot = shell("/TOOLS/PLOT");
		Shell image = shell("/TOOLS/IMAGE");
		// IDLReset, with no arguments, must close the windows of every tool.
		idl("IDLReset", null, null);
		assertTrue(waitFor(() -> ui(() -> plot.isDisposed() && image.isDisposed()), 5000));
	}

	@Test
	public void setCurrentBringsTheWindowForwardAndActivatingSendsSetCurrent() {
		Fixture.open("/TOOLS/PLOT");
		Shell shell = shell("/TOOLS/PLOT");
		Fixture.uiRun(() -> shell.setMinimized(true));
		// A blank tool id matches no tool, so the window stays minimized; the real id then
		// restores it.
		idl("IDLitSetCurrent", " ", null);
		assertTrue(ui(() -> shell.getMinimized()));
		idl("IDLitSetCurrent", "/TOOLS/PLOT", null);
		assertFalse(ui(() -> shell.getMinimized()));
		// GTK reports the activation that follows later, after the window has left the guard, so
		// whether iSetCurrent comes back then is not checked here.
		waitFor(() -> false, 1000);
		int activated = journal().size();
		ui(() -> {
			// A synthetic Activate simulates the user focusing the window; it must queue
			// iSetCurrent for the tool with /NO_NOTIFY.
			shell.notifyListeners(SWT.Activate, new Event());
			return null;
		});
		assertEquals("iSetCurrent, '/TOOLS/PLOT', /NO_NOTIFY", command(activated, "iSetCurrent"));
	}

	@Test
	public void closeButtonAsksIdlToDeleteAndWaitsForShutdown() {
		Fixture.open("/TOOLS/PLOT");
		Shell shell = shell("/TOOLS/PLOT");
		int mark = journal().size();
		// close() asks IDL to delete the tool and leaves the shell open; only IDLitShutdown, IDL's
		// answer, disposes it.
		Fixture.uiRun(() -> shell.close());
		assertEquals("iDelete, \"/TOOLS/PLOT\"", command(mark, "iDelete"));
		assertFalse(ui(() -> shell.isDisposed()));
		idl("IDLitShutdown", "/TOOLS/PLOT", null);
		assertTrue(waitFor(() -> ui(() -> shell.isDisposed()), 5000));
	}
}
