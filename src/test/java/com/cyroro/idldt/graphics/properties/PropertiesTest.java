/*
 * Sends iTools notifications for the /TOOLS/PLOT window and checks where each one lands: the
 * status bar, the window's property collector, the detached property sheet and the toolbar's
 * properties toggle. The sheet is reached through static members, so each test hides it before
 * closing every window. Edits made in the sheet are checked through the SETOBJECTPROPERTYVALUE
 * commands they queue.
 */
package com.cyroro.idldt.graphics.properties;

import static com.cyroro.idldt.graphics.Fixture.OREF;
import static com.cyroro.idldt.graphics.Fixture.command;
import static com.cyroro.idldt.graphics.Fixture.idl;
import static com.cyroro.idldt.graphics.Fixture.journal;
import static com.cyroro.idldt.graphics.Fixture.ui;
import static com.cyroro.idldt.graphics.Fixture.uiRun;
import static com.cyroro.idldt.graphics.Fixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyroro.idldt.graphics.Fixture;
import com.cyroro.idldt.graphics.actions.EGPropShowAction;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 13 and 18: iTools notifications and the detached property sheet. */
public class PropertiesTest {

	/**
	 * VISIBLE has no type, so it becomes a False/True combo. FILL_COLOR's "255,0,0" becomes an RGB
	 * value.
	 */
	static final String PROPS = "<props>"
			+ "<prop><id>FILL_COLOR</id><name>Fill colour</name><type>5</type><value>255,0,0</value></prop>"
			+ "<prop><id>VISIBLE</id><name>Visible</name><value>1</value></prop>"
			+ "<prop><id>NAME</id><name>Name</name><type>3</type><value>Plot</value></prop></props>";

	VisCompositeCreator vcc;

	@Before
	public void openWindow() {
		vcc = Fixture.open("/TOOLS/PLOT");
	}

	@After
	public void closeAll() {
		// Hiding the sheet first stops a sheet left open by one test from appearing in the next.
		uiRun(() -> DetachedPropertySheet.get().showProperties(false));
		Fixture.closeAll();
	}

	void itools(String payload) {
		idl("iToolNotification", "/TOOLS/PLOT", payload);
	}

	String status() {
		return ui(() -> ((CLabel) Fixture.field(VisCompositeCreator.class, vcc, "m_statusBar")).getText());
	}

	PropertySource selected() {
		// Selection notifications are handled later on the display thread, so this waits up to
		// five seconds. The first element is the first object listed.
		waitFor(() -> !vcc.getPropertyCollector().getSelection().isEmpty(), 5000);
		return (PropertySource) ((StructuredSelection) vcc.getPropertyCollector().getSelection()).getFirstElement();
	}

	EGPropShowAction propShow() {
		return Fixture.action(vcc, EGPropShowAction.class);
	}

	@Test
	public void iToolsNotificationsReachTheirListeners() {
		itools("/TOOLS/PLOT/STATUS_BAR/MESSAGE::Ready");
		itools("/TOOLS/PLOT/STATUS_BAR/PROBE::x=3");
		// A message and a probe value share the status bar, joined by "   :   ".
		assertEquals("Ready   :   x=3", status());

		// Objects are separated by ";;" and each has the form "id||propXml". OBJ2 has no
		// properties, and the selection's first element is OBJ1.
		itools("/TOOLS/PLOT/SELECTION_CHANGED::OBJ1||" + PROPS + ";;OBJ2");
		assertEquals("OBJ1", selected().getIDLObjectID());
		assertEquals(new RGB(255, 0, 0), selected().getPropertyValue("FILL_COLOR"));

		// This notification has no tool prefix. It opens the detached sheet, which also checks the
		// toolbar toggle.
		itools("UISERVICE::EDITPROPERTIES");
		assertTrue(waitFor(() -> DetachedPropertySheet.isVisible(), 5000));
		assertTrue(waitFor(() -> propShow().isChecked(), 5000));

		// A manipulator turns on its own radio action and leaves the properties toggle alone.
		itools("/TOOLS/PLOT/MANIPULATORS/ARROW::TRUE");
		itools("/TOOLS/PLOT/VIEW_ZOOM::50%");
		// Flushes the display thread so that the manipulator and zoom notifications are handled
		// before the toggle is read.
		ui(() -> null);
		assertTrue(ui(() -> propShow().isChecked()));
	}

	@Test
	public void notificationsSplitAtTheFirstSeparatorOnly() {
		itools("/TOOLS/PLOT/STATUS_BAR/MESSAGE::a::b");
		// Only the first "::" splits the target from the value, so the message keeps the second
		// one.
		assertEquals("a::b", status());
		// None of the next four notifications reaches the status bar: one has no separator, one
		// has an empty target, one names an unknown listener and one is for a different tool.
		itools("/TOOLS/PLOT/STATUS_BAR/MESSAGE no separator");
		itools("::Ready");
		itools("/TOOLS/PLOT/NO_SUCH_LISTENER::Ready");
		idl("iToolNotification", "/TOOLS/OTHER", "/TOOLS/OTHER/STATUS_BAR/MESSAGE::Ready");
		assertEquals("a::b", status());
	}

	@Test
	public void propertyXmlTypesBecomeEditors() {
		PropertySource source = new PropertySource("OBJ1", vcc);
		source.createPropertyDescriptors("<props>"
				+ "<prop><id>FILL_COLOR</id><name>Fill colour</name><type>5</type><value>255,0,0</value></prop>"
				+ "<prop><id>HIDDEN</id><name>Gone</name><type>0</type><value>x</value></prop>"
				+ "<prop><id>VISIBLE</id><name>Visible</name><value>1</value></prop>"
				+ "<prop><id>STYLE</id><name>Style</name><type>9</type><enumlist>Solid,,Dotted</enumlist><value>1</value></prop>"
				+ "<prop><id>NAME</id><name>Name</name><type>3</type><value>Plot</value><sensitive>0</sensitive></prop></props>");
		// Type 0 hides a property, so five entries give four descriptors.
		assertEquals(4, source.getPropertyDescriptors().length);
		assertNull(source.getProperty("HIDDEN"));
		assertEquals(new RGB(255, 0, 0), source.getPropertyValue("FILL_COLOR"));
		assertTrue(source.getProperty("FILL_COLOR").getPropDescriptor() instanceof ColorPropertyDescriptor);
		// Each colour row shows a swatch of its own colour.
		PropertySource blue = new PropertySource("OBJ2", vcc);
		blue.createPropertyDescriptors("<props><prop><id>FILL_COLOR</id><name>Fill colour</name><type>5</type><value>0,0,255</value></prop></props>");
		for (PropertySource s : new PropertySource[] { source, blue }) {
			ILabelProvider swatch = ((PropertyDescriptor) s.getProperty("FILL_COLOR").getPropDescriptor()).getLabelProvider();
			ImageData image = ui(() -> swatch.getImage(null).getImageData());
			// The pixel at (6, 6) lies inside the swatch and must match each source's own colour,
			// red and then blue, so the two rows show different swatches.
			assertEquals(s.getPropertyValue("FILL_COLOR"), image.palette.getRGB(image.getPixel(6, 6)));
		}
		assertEquals(1, source.getPropertyValue("VISIBLE"));
		assertArrayEquals(new String[] { "False", "True" },
				((MyComboBoxPropertyDescriptor) source.getProperty("VISIBLE").getPropDescriptor()).getLabels());
		// Empty entries in the enumlist are dropped, so "Solid,,Dotted" gives two labels.
		assertArrayEquals(new String[] { "Solid", "Dotted" },
				((MyComboBoxPropertyDescriptor) source.getProperty("STYLE").getPropDescriptor()).getLabels());
		// The prefix is the property's position in the XML, counted from 0 and including hidden
		// properties: STYLE is fourth, hence 0003.
		assertEquals("0003:Style", source.getProperty("STYLE").getPropDescriptor().getDisplayName());
		PropertyDescriptor name = (PropertyDescriptor) source.getProperty("NAME").getPropDescriptor();
		assertEquals("Plot", source.getPropertyValue("NAME"));
		// sensitive 0 makes the property read-only, so it offers no editor.
		assertNull(ui(() -> name.createPropertyEditor(vcc.getTopComposite())));
	}

	static TreeItem[] rows() {
		// The sheet page's control is a Tree whose top-level items are the rows.
		return ui(() -> ((Tree) DetachedPropertySheet.m_propertySheetPage.getControl()).getItems());
	}

	static String[] names() {
		return ui(() -> Arrays.stream(rows()).map(item -> item.getText(0)).toArray(String[]::new));
	}

	@Test
	public void propertySheetShowsAndEditsTheSelection() {
		uiRun(() -> propShow().run());
		assertTrue(DetachedPropertySheet.isVisible());
		Fixture.select("/TOOLS/PLOT", "OBJ1||" + PROPS);
		String[] expected = { "Fill colour", "Visible", "Name" };
		// The rows show the names without their order prefix, in XML order.
		assertTrue(waitFor(() -> Arrays.equals(expected, names()), 5000));

		// The True/False property is edited through its combo.
		int mark = journal().size();
		uiRun(() -> {
			// Row 1 is Visible. Its combo value is the label index, so 0 chooses "False" and the
			// command sends '0'.
			CustomSortPropertySheetEntry visible = (CustomSortPropertySheetEntry) rows()[1].getData();
			CellEditor editor = visible.getEditor((Composite) DetachedPropertySheet.m_propertySheetPage.getControl());
			assertTrue(editor instanceof MyComboBoxCellEditor);
			editor.setValue(0);
			visible.applyEditorValue();
		});
		assertEquals(OREF + "SETOBJECTPROPERTYVALUE, 'OBJ1', 'VISIBLE', 1, '0'", command(mark, "SETOBJECTPROPERTYVALUE"));

		// A text goes to IDL as a string literal, its quotes doubled.
		int markName = journal().size();
		uiRun(() -> {
			CustomSortPropertySheetEntry name = (CustomSortPropertySheetEntry) rows()[2].getData();
			CellEditor editor = name.getEditor((Composite) DetachedPropertySheet.m_propertySheetPage.getControl());
			// The quote in the new name is doubled in the command.
			editor.setValue("it's");
			name.applyEditorValue();
		});
		assertEquals(OREF + "SETOBJECTPROPERTYVALUE, 'OBJ1', 'NAME', 3, 'it''s'", command(markName, "'NAME'"));

		// IDL's change shows when the sheet next refreshes.
		idl("IDLPropertyChanged", "/TOOLS/PLOT", "NAME:Surface");
		// The refresh makes the sheet read the value that IDL reported.
		uiRun(() -> DetachedPropertySheet.m_propertySheetPage.refresh());
		assertEquals("Surface", ui(() -> rows()[2].getText(1)));

		// Resizing gives the sheet a new rounded shape and frees the one it had.
		Region shape = ui(() -> DetachedPropertySheet.getShell().getRegion());
		uiRun(() -> DetachedPropertySheet.getShell().setSize(DetachedPropertySheet.getShell().getSize().x + 40, 400));
		assertTrue(waitFor(() -> ui(() -> shape.isDisposed()), 5000));

		// Its close button hides it; the toolbar toggle opens and closes it.
		uiRun(() -> {
			Control close = findCircleButton(DetachedPropertySheet.getShell());
			// Both a press and a release are sent, as a real click would deliver them.
			close.notifyListeners(SWT.MouseDown, new Event());
			close.notifyListeners(SWT.MouseUp, new Event());
		});
		assertFalse(DetachedPropertySheet.isVisible());
		// Closing the sheet with its button also unchecks the toolbar toggle.
		assertFalse(ui(() -> propShow().isChecked()));
		// Each run of the toggle flips the sheet's visibility.
		uiRun(() -> propShow().run());
		assertTrue(DetachedPropertySheet.isVisible());
		uiRun(() -> propShow().run());
		assertFalse(DetachedPropertySheet.isVisible());
	}

	/**
	 * Searches depth-first and returns the first CircleButton found, or null when the tree has
	 * none.
	 */
	static Control findCircleButton(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof com.cyroro.idldt.graphics.internal.ui.CircleButton) {
				return child;
			}
			if (child instanceof Composite && findCircleButton((Composite) child) != null) {
				return findCircleButton((Composite) child);
			}
		}
		return null;
	}
}
