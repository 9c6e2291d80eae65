/*
 * Checks that startup registered exactly one listener for each IDL notification and one listener
 * of the expected class for each iTools topic.
 */
package com.cyroro.idldt.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyroro.idldt.core.ips.IPS;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Job 1: Eclipse starts the plug-in; EarlyStartup registers the IDL and the iTools listeners. */
public class StartTest {

	@Test
	public void earlyStartupRegistersTheListeners() {
		// Reads the private map from notification name to listener list by reflection. A second
		// registration of any name makes that list's size 2, and the test fails.
		Map<?, ?> idl = (Map<?, ?>) Fixture.field(IPS.class, IPS.proxy(), "m_listeners");
		for (String name : Arrays.asList("wb_create_canvas", "attachUIAdaptorToCanvas", "iToolNotification",
				"IDLitThumbnail", "IDLReset", "IDLitShutdown", "ItoolDirty", "IDLitSetCurrent", "IDLPropertyChanged")) {
			assertEquals(name, 1, ((List<?>) idl.get(name)).size());
		}
		Map<String, ?> itools = Fixture.itoolsListeners();
		assertEquals("[StatusBarListener]", names(itools.get("/STATUS_BAR/PROBE")));
		assertEquals("[SelectionChangedListener]", names(itools.get("/SELECTION_CHANGED")));
		assertEquals("[ViewZoomListener]", names(itools.get("/VIEW_ZOOM")));
		assertEquals("[ManipulatorListener]", names(itools.get("/MANIPULATORS/ARROW")));
		assertTrue(GraphicsPlugin.getDefault().m_idlNotifyListeners != null);
	}

	private static String names(Object listeners) {
		// Reduces a listener list to its simple class names, so a single StatusBarListener gives
		// "[StatusBarListener]" and any extra listener changes the string.
		return Arrays.toString(((List<?>) listeners).stream().map(l -> l.getClass().getSimpleName()).toArray());
	}
}
