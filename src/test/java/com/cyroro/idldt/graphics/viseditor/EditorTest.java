/*
 * Checks that the paperclip action moves a tool's graphic between its detached shell and a
 * VisEditor tab, and that the same IDLCanvas is reused both ways. Checks that the action's
 * one-item drop-down decides where later graphics open. The other tests drive the tab with IDL
 * notifications through Fixture.idl and read the journal after a mark taken just before a step, so
 * only the commands that step queued count. The @After resets what outlives a test: the on-top
 * preference, the shared property sheet and every tool.
 */
package com.cyroro.idldt.graphics.viseditor;

import static com.cyroro.idldt.graphics.Fixture.command;
import static com.cyroro.idldt.graphics.Fixture.idl;
import static com.cyroro.idldt.graphics.Fixture.journal;
import static com.cyroro.idldt.graphics.Fixture.ui;
import static com.cyroro.idldt.graphics.Fixture.uiRun;
import static com.cyroro.idldt.graphics.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyroro.idldt.graphics.Fixture;
import com.cyroro.idldt.graphics.actions.EGAttachmentAction;
import com.cyroro.idldt.graphics.internal.ui.IDLCanvas;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.properties.DetachedPropertySheet;
import com.cyroro.idldt.ui.UIPreferenceManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 19 to 21: attaching to an editor tab and back, the tab, and keeping windows on top. */
public class EditorTest {

	VisCompositeCreator vcc;
	EGAttachmentAction paperclip;

	@Before
	public void openWindow() {
		vcc = Fixture.open("/TOOLS/PLOT");
		paperclip = Fixture.action(vcc, EGAttachmentAction.class);
	}

	@After
	public void closeAll() {
		// Removing the key, rather than writing false, returns the on-top preference to its
		// default for the next test.
		InstanceScope.INSTANCE.getNode("com.cyroro.idldt.ui").remove(UIPreferenceManager.IDL_GR_ONTOP);
		// get() returns one shared sheet, so it is hidden here or it would stay open into later
		// tests.
		uiRun(() -> DetachedPropertySheet.get().showProperties(false));
		Fixture.closeAll();
	}

	/**
	 * Runs the toggle from the detached state; getVisEditor() is null while detached, so a null
	 * result here means the graphic was not attached.
	 */
	VisEditor attach() {
		uiRun(() -> paperclip.run());
		return ui(() -> vcc.getVisEditor());
	}

	@Test
	public void paperclipMovesTheGraphicIntoATabAndBack() {
		// Taken before attaching so the checks below prove the canvas is moved into the tab, not
		// created anew.
		IDLCanvas canvas = vcc.getIDLCanvas();
		Shell detached = ui(() -> vcc.getDetachedWindow().getShell());
		VisEditor editor = attach();
		assertNotNull(editor);
		assertTrue(ui(() -> detached.isDisposed()));
		assertSame(canvas, ui(() -> vcc.getIDLCanvas()));
		assertFalse(ui(() -> canvas.isDisposed()));

		// Detaching again makes a new shell, fetched fresh below, and moves the same canvas into
		// it.
		uiRun(() -> paperclip.run());
		assertNull(ui(() -> vcc.getVisEditor()));
		Shell shell = ui(() -> vcc.getDetachedWindow().getShell());
		assertSame(shell, ui(() -> canvas.getShell()));
		assertTrue(ui(() -> shell.isVisible()));
	}

	@Test
	public void checkBoxDecidesWhereTheNextGraphicOpens() {
		Menu menu = ui(() -> paperclip.getMenu(Fixture.toolbar(vcc).getControl()));
		assertEquals(1, (int) ui(() -> menu.getItemCount()));
		MenuItem box = ui(() -> menu.getItem(0));
		assertEquals("New Graphics Start Detached", ui(() -> box.getText()));
		assertTrue(ui(() -> (box.getStyle() & SWT.CHECK) != 0));

		// Selection toggles the box as a click would; the next graphic opens in a tab, so this
		// toggle turns detached start off and the second toggle turns it on again.
		uiRun(() -> box.notifyListeners(SWT.Selection, new Event()));
		idl("attachUIAdaptorToCanvas", idl("wb_create_canvas", "640,480,100,80", null), "1234::/TOOLS/TAB");
		assertNotNull(ui(() -> Fixture.tools().get("/TOOLS/TAB").getVisEditor()));

		uiRun(() -> box.notifyListeners(SWT.Selection, new Event()));
		idl("attachUIAdaptorToCanvas", idl("wb_create_canvas", "640,480,100,80", null), "1234::/TOOLS/DETACHED");
		assertNotNull(ui(() -> Fixture.tools().get("/TOOLS/DETACHED").getDetachedWindow()));
	}

	@Test
	public void editorTabFollowsTitleDirtyMarkAndSavesThroughTheSaveAction() throws Exception {
		VisEditor editor = attach();
		idl("IDLitThumbnail", "Surface Plot::/TOOLS/PLOT", null);
		assertEquals("Surface Plot", ui(() -> editor.getPartName()));
		idl("ItoolDirty", "/TOOLS/PLOT", 1);
		assertTrue(ui(() -> editor.isDirty()));
		idl("ItoolDirty", "/TOOLS/PLOT", 0);
		assertFalse(ui(() -> editor.isDirty()));

		// The Save action opens a native file dialog; a recording action stands in its place.
		int[] saves = new int[1];
		// The field is private, hence reflection; doSave and doSaveAs must both reach the action
		// through it for the count to come to 2.
		Field save = VisCompositeCreator.class.getDeclaredField("m_saveGraphicsAction");
		save.setAccessible(true);
		save.set(vcc, new Action() {
			public void run() {
				saves[0]++;
			}
		});
		uiRun(() -> {
			editor.doSave(null);
			editor.doSaveAs();
		});
		assertEquals(2, saves[0]);

		int mark = journal().size();
		// Closing the tab by hand queues iDelete and disposes the canvas at once, without waiting
		// for IDL's shutdown as the detached window's close button does.
		uiRun(() -> editor.getSite().getPage().closeEditor(editor, false));
		assertEquals("iDelete, \"/TOOLS/PLOT\"", command(mark, "iDelete"));
		assertTrue(ui(() -> vcc.getIDLCanvas().isDisposed()));

		// IDL's answer to the tab closed by hand ends the tool quietly.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		idl("IDLitShutdown", "/TOOLS/PLOT", null);
		waitFor(() -> Fixture.tools().isEmpty(), 5000);
		Platform.removeLogListener(log);
		assertEquals("[]", logged.toString());
		assertTrue(Fixture.tools().isEmpty());
	}

	@Test
	public void shutdownClosesTheTabWithoutDelete() {
		// IDL ends the tool itself here, so the tab closes and no iDelete may be sent back.
		VisEditor editor = attach();
		int mark = journal().size();
		idl("IDLitShutdown", "/TOOLS/PLOT", null);
		assertTrue(waitFor(() -> Fixture.tools().isEmpty(), 5000));
		assertTrue(ui(() -> vcc.getIDLCanvas().isDisposed()));
		assertFalse(journal().subList(mark, journal().size()).toString().contains("iDelete"));
	}

	/** What the window manager was asked for: whether the shell is kept above other windows. */
	static boolean above(Shell shell) {
		// Goes from the shell's handle to its GTK toplevel, then its GdkWindow, then the X window
		// id that xprop needs; this works only under X11.
		long xid = ui(() -> GDK.gdk_x11_window_get_xid(GTK3.gtk_widget_get_window(GTK3.gtk_widget_get_toplevel(shell.handle))));
		try {
			Process xprop = new ProcessBuilder("xprop", "-id", String.valueOf(xid), "_NET_WM_STATE").start();
			// xprop prints the _NET_WM_STATE atoms that the window manager holds for the window;
			// its exit code is not checked, and a missing xprop fails the test through the
			// rethrown IOException.
			return new String(xprop.getInputStream().readAllBytes()).contains("_NET_WM_STATE_ABOVE");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void onTopPreferenceKeepsGraphicsAbove() {
		Shell shell = ui(() -> vcc.getDetachedWindow().getShell());
		InstanceScope.INSTANCE.getNode("com.cyroro.idldt.ui").put(UIPreferenceManager.IDL_GR_ONTOP, "true");
		// Polled for up to 5000 because the window manager may apply the state after put()
		// returns.
		assertTrue(waitFor(() -> above(shell), 5000));
	}
}
