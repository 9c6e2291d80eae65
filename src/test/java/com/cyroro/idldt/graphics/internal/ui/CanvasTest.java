/*
 * Checks which IDL commands the canvas of a tied /TOOLS/PLOT window produces. Each test sends SWT
 * events straight to the canvas on the display thread and reads the resulting command from the
 * journal. The tests also cover file drops and cursors that IDL defines and selects by canvas id.
 */
package com.cyroro.idldt.graphics.internal.ui;

import static com.cyroro.idldt.graphics.Fixture.OREF;
import static com.cyroro.idldt.graphics.Fixture.command;
import static com.cyroro.idldt.graphics.Fixture.idl;
import static com.cyroro.idldt.graphics.Fixture.journal;
import static com.cyroro.idldt.graphics.Fixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.Fixture;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4 to 6: what happens on a tied canvas reaches IDL; drops and cursors. */
public class CanvasTest {

	IDLCanvas canvas;

	@Before
	public void openWindow() {
		canvas = Fixture.open("/TOOLS/PLOT").getIDLCanvas();
	}

	@After
	public void closeAll() {
		Fixture.closeAll();
	}

	/** Sends one event to the canvas and returns the first command after it that holds the text. */
	String send(int type, Event e, String text) {
		// The mark is taken before the event, so only commands that the event caused are searched.
		int mark = journal().size();
		ui(() -> {
			canvas.notifyListeners(type, e);
			return null;
		});
		return command(mark, text);
	}

	static Event event(int x, int y, int button, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		return e;
	}

	static Event key(char character, int keyCode, int stateMask) {
		Event e = new Event();
		e.character = character;
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		return e;
	}

	@Test
	public void canvasEventsReachIdl() {
		int mark = journal().size();
		// Resizing the shell makes the canvas report its new client area through onResize.
		Rectangle area = ui(() -> {
			canvas.getShell().setSize(700, 600);
			return canvas.getClientArea();
		});
		assertEquals(OREF + "onResize, " + area.width + ", " + area.height, command(mark, "onResize"));
		// y is flipped to count up from the bottom: event y 10 on a canvas 500 high with no border
		// becomes 500 - 0 - 10 - 1 = 489.
		int y = ui(() -> canvas.getSize().y - 2 * canvas.getBorderWidth() - 10 - 1);
		Event paint = event(10, 10, 0, 0);
		paint.width = 20;
		paint.height = 30;
		assertEquals(OREF + "onExpose, 10, " + y + ", 20, 30", send(SWT.Paint, paint, "onExpose"));
		// The button becomes a bit mask, 1 << (button - 1): button 3 sends 4 and button 1 sends 1.
		assertEquals(OREF + "onMouseDown, 10L, " + y + "L, 4US, 0US, 1S", send(SWT.MouseDown, event(10, 10, 3, 0), "onMouseDown"));
		assertEquals(OREF + "OnMouseUp, 10L, " + y + "L, 1US", send(SWT.MouseUp, event(10, 10, 1, 0), "OnMouseUp"));
		assertEquals(OREF + "OnMouseMotion, 10L, " + y + "L, 0US", send(SWT.MouseMove, event(10, 10, 0, 0), "OnMouseMotion"));
		Event wheel = event(10, 10, 0, 0);
		wheel.count = -3;
		// The wheel's count is passed through with its sign.
		assertEquals(OREF + "OnWheel, 10L, " + y + "L, -3L, 0US", send(SWT.MouseVerticalWheel, wheel, "OnWheel"));
		assertEquals(OREF + "OnEnter", send(SWT.MouseEnter, event(0, 0, 0, 0), "OnEnter"));
		assertEquals(OREF + "OnExit", send(SWT.MouseExit, event(0, 0, 0, 0), "OnExit"));
		// 'a' is reported as byte 97, and Shift puts 1 in the last field.
		assertEquals(OREF + "OnKeyboard, 1B, 97B, 0UL, 0L, 0L, 1US, 0US, 1US", send(SWT.KeyDown, key('a', 'a', SWT.SHIFT), "OnKeyboard"));
	}

	@Test
	public void keyboardAndMouseCarryTheModifierBits() {
		// The last field adds up modifier bits, as these cases show: Shift 1, Ctrl 2, Caps Lock 4
		// and Alt 8, so Ctrl+Alt gives 10.
		assertEquals(OREF + "OnKeyboard, 1B, 120B, 0UL, 0L, 0L, 1US, 0US, 10US",
				send(SWT.KeyDown, key('x', 'x', SWT.CTRL | SWT.ALT), "OnKeyboard"));
		assertEquals(OREF + "OnKeyboard, 0B, 0B, 7UL, 0L, 0L, 1US, 0US, 0US",
				send(SWT.KeyDown, key((char) 0, SWT.ARROW_UP, 0), "OnKeyboard"));
		// Releasing SHIFT itself reports the key symbol without the modifier.
		assertEquals(OREF + "OnKeyboard, 0B, 0B, 1UL, 0L, 0L, 0US, 1US, 0US",
				send(SWT.KeyUp, key((char) 0, SWT.SHIFT, SWT.SHIFT), "OnKeyboard"));
		// A character wider than one byte goes into the third field as its code point, 8364 for
		// the euro sign.
		assertEquals(OREF + "OnKeyboard, 2B, 0B, 8364UL, 0L, 0L, 1US, 0US, 4US",
				send(SWT.KeyDown, key('\u20ac', 'e', SWT.CAPS_LOCK), "OnKeyboard"));
		// The middle button with Shift, Ctrl and Alt gives button mask 2 and modifiers 1 + 2 + 8 =
		// 11.
		assertNotNull(send(SWT.MouseDown, event(1, 1, 2, SWT.SHIFT | SWT.CTRL | SWT.ALT), "2US, 11US, 1S"));
	}

	@Test
	public void droppedFilesAreOpenedOneByOne() throws Exception {
		int mark = journal().size();
		ui(() -> {
			DropTarget target = (DropTarget) canvas.getData(DND.DROP_TARGET_KEY);
			// SWT's drop events use the package-private DNDEvent class, so one is built by
			// reflection. Its dataType must be a file-transfer type so that the listener reads the
			// data as paths.
			Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
			dndEvent.setAccessible(true);
			Event e = (Event) dndEvent.newInstance();
			TransferData files = FileTransfer.getInstance().getSupportedTypes()[0];
			Field dataType = e.getClass().getField("dataType");
			dataType.setAccessible(true);
			dataType.set(e, files);
			e.data = new String[] { "/data/a.pro", "/data/it's.sav" };
			e.detail = DND.DROP_COPY;
			target.notifyListeners(DND.Drop, e);
			return null;
		});
		// Waiting for the second path's command ensures both opens are queued before the journal
		// is filtered.
		command(mark, "it''s");
		// Each file gets its own iOpen command, in drop order, with its quote doubled.
		assertEquals(Arrays.asList("iOpen, '/data/a.pro', /visualize, /current, /wbopen",
				"iOpen, '/data/it''s.sav', /visualize, /current, /wbopen"),
				journal().subList(mark, journal().size()).stream().filter(c -> c.startsWith("iOpen")).collect(Collectors.toList()));
	}

	@Test
	public void idlSetsTheCanvasCursor() {
		long id = canvas.getCanvasID();
		// Sixteen rows of 16 characters each make the cursor definition that IDL reads as typed
		// input.
		String row = "..##$$  ..##$$  ";
		String[] rows = new String[16];
		Arrays.fill(rows, row);
		// Typed as a user does: the quoted definition goes on over 16 lines.
		IPS.proxy().read(new BufferedReader(new StringReader("GrWindowDefineCursor, 'mine', '" + String.join("\n", rows) + "'\n")));
		idl("GrWindowSetCurrentCursor", id, "MINE");
		// The cursor defined as 'mine' is found when it is asked for as "MINE".
		assertEquals("MINE", ui(() -> canvas.m_cursorName));
		assertNotNull(ui(() -> canvas.getCursor()));
		idl("GrWindowSetCurrentCursor", id, "CROSSHAIR");
		assertEquals("CROSSHAIR", ui(() -> canvas.m_cursorName));
		// An unknown cursor name leaves the current cursor unchanged.
		idl("GrWindowSetCurrentCursor", id, "NO_SUCH_CURSOR");
		assertEquals("CROSSHAIR", ui(() -> canvas.m_cursorName));
		// A command for a different canvas id leaves this canvas untouched.
		idl("GrWindowSetCurrentCursor", id + 1, "ARROW");
		assertEquals("CROSSHAIR", ui(() -> canvas.m_cursorName));
	}
}
