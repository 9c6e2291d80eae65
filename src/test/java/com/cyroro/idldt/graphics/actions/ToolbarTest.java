/*
 * Opens a detached /TOOLS/PLOT window before each test and closes every window after it. Each test
 * presses toolbar items, menus and keys on the display thread, then checks the command queued for
 * the tool's object. Save and Print open native dialogs, so those tests call the steps around the
 * dialogs directly.
 */
package com.cyroro.idldt.graphics.actions;

import static com.cyroro.idldt.graphics.Fixture.OREF;
import static com.cyroro.idldt.graphics.Fixture.command;
import static com.cyroro.idldt.graphics.Fixture.journal;
import static com.cyroro.idldt.graphics.Fixture.ui;
import static com.cyroro.idldt.graphics.Fixture.uiRun;
import static com.cyroro.idldt.graphics.Fixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyroro.idldt.graphics.Fixture;
import com.cyroro.idldt.graphics.internal.ui.CustomSlider;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 14 to 17: the toolbar's manipulators, Save, Print and option pop-ups. */
public class ToolbarTest {

	VisCompositeCreator vcc;

	@Before
	public void openWindow() {
		vcc = Fixture.open("/TOOLS/PLOT");
	}

	@After
	public void closeAll() {
		Fixture.closeAll();
	}

	/**
	 * Keeps the toolbar's order, which the tests depend on: index 0 holds the window actions and
	 * index 1 the drawing manipulators.
	 */
	List<ActionMenuManager> pulldowns() {
		List<ActionMenuManager> menus = new ArrayList<ActionMenuManager>();
		for (IContributionItem item : ui(() -> Fixture.toolbar(vcc).getItems())) {
			if (item instanceof ActionMenuManager) {
				menus.add((ActionMenuManager) item);
			}
		}
		return menus;
	}

	@Test
	public void manipulatorsPulldownsAndAcceleratorsActivateManipulators() {
		ActionMenuManager windowActions = pulldowns().get(0);
		ActionMenuManager draw = pulldowns().get(1);
		int mark = journal().size();
		// showMenu must run before getMenu, because the SWT menu is only created when it is first
		// shown.
		Menu menu = ui(() -> {
			draw.showMenu();
			return draw.getMenu();
		});
		assertEquals(9, (int) ui(() -> menu.getItemCount()));
		assertEquals("Line", ui(() -> menu.getItem(1).getText()));
		// Selecting the second item, "Line", activates its manipulator without a real click.
		uiRun(() -> menu.getItem(1).notifyListeners(SWT.Selection, new Event()));
		assertEquals(OREF + "ACTIVATEMANIPULATOR, 'MANIPULATORS/LINE'", command(mark, "ACTIVATEMANIPULATOR"));
		// The pop-up is closed so that it does not stay open during the later steps.
		uiRun(() -> menu.setVisible(false));

		mark = journal().size();
		// A blank event has detail 0, not ARROW, so this presses the button part and runs the
		// pull-down's handler, which here is Undo.
		uiRun(() -> windowActions.m_toolItem.notifyListeners(SWT.Selection, new Event()));
		assertEquals(OREF + "ACTIVATEMANIPULATOR, 'OPERATIONS/EDIT/UNDO'", command(mark, "ACTIVATEMANIPULATOR"));
		assertEquals(7, (int) ui(() -> windowActions.getItems().length));

		mark = journal().size();
		Event copy = new Event();
		copy.keyCode = 'c';
		// Ctrl+C arrives with character 3, the control code a platform reports for that key
		// combination. The accelerator must consume the key so that IDL receives no OnKeyboard
		// command.
		copy.character = 3;
		copy.stateMask = SWT.CTRL;
		uiRun(() -> vcc.getIDLCanvas().notifyListeners(SWT.KeyDown, copy));
		assertEquals(OREF + "ACTIVATEMANIPULATOR, 'OPERATIONS/EDIT/COPY'", command(mark, "ACTIVATEMANIPULATOR"));
		assertFalse(journal().subList(mark, journal().size()).toString().contains("OnKeyboard"));
	}

	static Object call(Object owner, String name, Object... args) throws Exception {
		// Matches on the name alone and invokes the first declared method with that name. An
		// exception thrown inside the method arrives wrapped in an InvocationTargetException.
		for (Method m : SaveGraphicsAction.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(owner, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The file dialog itself is native and cannot be answered from a test: this goes through the
	 * filters Save gives it, the name it returns and the save that follows.
	 */
	@Test
	public void saveOffersTheImageFormatsAndSavesUnderTheChosenOne() throws Exception {
		SaveGraphicsAction save = Fixture.action(vcc, SaveGraphicsAction.class);
		int mark = journal().size();
		String path = ui(() -> {
			// verifyInit fills the static filter names that are read next.
			call(save, "verifyInit");
			String[] names = (String[]) Fixture.field(SaveGraphicsAction.class, null, "m_filterNames");
			assertArrayEquals(new String[] { "PNG (*.png)", "JPEG (*.jpg)", "TIFF (*.tif)", "BMP (*.bmp)", "GIF (*.gif)",
					"EPS (*.eps)", "PDF (*.pdf)" }, names);
			FileDialog dialog = new FileDialog(vcc.getTopComposite().getShell(), SWT.SAVE);
			// Index 1 is JPEG, so the name without an extension gains ".jpg".
			dialog.setFilterIndex(1);
			String withExtension = (String) call(save, "ensureProperFileExtension", dialog, "/tmp/plots/it's");
			vcc.doSave(new File(withExtension));
			return withExtension;
		});
		assertEquals("/tmp/plots/it's.jpg", path);
		// The quote in "it's" is doubled inside the IDL string literal.
		assertEquals(OREF + "SAVE, '/tmp/plots/it''s.jpg'", command(mark, "SAVE"));
	}

	@Test
	public void aNameKeepsItsOwnExtension() throws Exception {
		SaveGraphicsAction save = Fixture.action(vcc, SaveGraphicsAction.class);
		ui(() -> {
			call(save, "verifyInit");
			FileDialog dialog = new FileDialog(vcc.getTopComposite().getShell(), SWT.SAVE);
			dialog.setFilterIndex(0);
			// An extension already in the name is kept. In the second name the dot belongs to a
			// directory, so the file still gets ".png" from filter 0.
			assertEquals("/tmp/plot.v2", call(save, "ensureProperFileExtension", dialog, "/tmp/plot.v2"));
			assertEquals("/tmp/dir.v2/plot.png", call(save, "ensureProperFileExtension", dialog, "/tmp/dir.v2/plot"));
			return null;
		});
	}

	/**
	 * The print dialog is native: this checks the save at the printer's resolution that printing
	 * asks IDL for.
	 */
	@Test
	public void printAsksIdlForAnImageAtTheResolution() {
		assertNotNull(Fixture.action(vcc, PrintGraphicsAction.class));
		int mark = journal().size();
		// doSave receives the resolution 600 and appends it to the command as a RESOLUTION
		// keyword.
		uiRun(() -> vcc.doSave(new File("/tmp/idl1.png"), 600));
		assertEquals(OREF + "SAVE, '/tmp/idl1.png',RESOLUTION=600", command(mark, "SAVE"));
	}

	/**
	 * Type 5 becomes a colour property; its value, blue, is the object's colour before the pick.
	 */
	static final String FILL = "<prop><id>FILL_COLOR</id><name>Fill colour</name><type>5</type><value>0,0,255</value></prop>";

	@Test
	public void pickingAColourSetsTheSelectedObjectsProperty() {
		FillOptionsAction fill = Fixture.action(vcc, FillOptionsAction.class);
		// The pop-up stays disabled until a selection holds a FILL_COLOR property. It becomes
		// enabled only after the notification is handled, hence the wait.
		assertFalse(fill.isEnabled());
		Fixture.select("/TOOLS/PLOT", "OBJ1||<props>" + FILL + "</props>");
		assertTrue(waitFor(() -> fill.isEnabled(), 5000));
		int mark = journal().size();
		uiRun(() -> {
			// run opens the pop-up first. setPermColor then sends the new colour along with the
			// old one and hides the pop-up.
			fill.run();
			fill.setPermColor(new Color(255, 0, 0));
		});
		assertEquals(OREF + "SETOBJECTPROPERTYVALUE, 'OBJ1', 'FILL_COLOR', 5, '255,0,0', '0,0,255', 1",
				command(mark, "'FILL_COLOR'"));
		assertFalse(ui(() -> fill.m_shell.isVisible()));
	}

	/** The pop-ups' custom-drawn slider (their slider on Windows), moved as the mouse does. */
	@Test
	public void customSliderCountsFromItsMinimumAndFreesItsColours() {
		Shell shell = ui(() -> new Shell(Fixture.display()));
		CustomSlider slider = ui(() -> {
			CustomSlider s = new CustomSlider(shell, SWT.NONE);
			s.setBounds(0, 0, 110, 20);
			s.setMinimum(10);
			s.setMaximum(110);
			s.setSelection(60);
			shell.open();
			return s;
		});
		// The line runs from 5 to 105: the middle value sits at 55, and 80 is three quarters along.
		assertEquals(51, (int) ui(() -> slider.getKnobBounds().x));
		uiRun(() -> {
			Event down = new Event();
			down.x = 55;
			down.y = 10;
			slider.notifyListeners(SWT.MouseDown, down);
			Event move = new Event();
			move.x = 80;
			move.y = 10;
			slider.notifyListeners(SWT.MouseMove, move);
		});
		// On the line from 5 to 105, one pixel equals one unit, so the 25-pixel drag from 55 to 80
		// moves the value from 60 to 85.
		assertEquals(85, (int) ui(() -> slider.getSelection()));
		uiRun(() -> shell.dispose());
		// Disposing the shell disposes the slider, which must free the colour it created.
		assertTrue(((Color) Fixture.field(CustomSlider.class, slider, "m_darkGreen")).isDisposed());
	}

	@Test
	public void eachPopUpIsEnabledByItsProperty() {
		BasePropertyAction[] popUps = { Fixture.action(vcc, TextOptionsAction.class),
				Fixture.action(vcc, FillOptionsAction.class), Fixture.action(vcc, OutlineOptionsAction.class),
				Fixture.action(vcc, SymbolOptionsAction.class), Fixture.action(vcc, ArrowOptionsAction.class) };
		String[] properties = { "FONT_INDEX", "FILL_COLOR", "THICK", "_SYMBOL", "HEAD_INDENT" };
		for (int i = 0; i < properties.length; i++) {
			String xml = "<props><prop><id>" + properties[i] + "</id><name>P</name><type>3</type><value>1</value></prop></props>";
			Fixture.select("/TOOLS/PLOT", "OBJ" + i + "||" + xml);
			// A final copy of i for the lambda. Exactly one pop-up may be enabled: the one whose
			// property the selected object holds.
			int enabled = i;
			assertTrue(properties[i], waitFor(() -> {
				for (int j = 0; j < popUps.length; j++) {
					if (popUps[j].isEnabled() != (j == enabled)) {
						return false;
					}
				}
				return true;
			}, 5000));
		}
	}
}
