/*
 * Gives the tests static helpers that drive the plug-in by sending IDL notifications, read back
 * the commands it queues from the journal, and reach private fields by reflection. Widget access
 * goes through ui or uiRun, which block until the display thread has run the code. Some effects
 * arrive later, so a test records journal().size() as a mark before acting; command then polls and
 * searches only the entries after that mark.
 */
package com.cyroro.idldt.graphics;

import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.jdml.ips.IDLVariable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Plays IDL through the stand-in's notification entry and looks at the plug-in through the
 * display thread.
 */
public class Fixture {

	/** How every command to the tool's object (heap id 1234) begins. */
	public static final String OREF = "if obj_valid(obj_valid(1234, /cast)) then  (obj_valid(1234, /cast))->";

	/** Sends one notification as IDL does; a null argument is a variable with no value. */
	public static long idl(String name, Object parm1, Object parm2) {
		return IPS.proxy().notify(name, new IDLVariable(parm1), new IDLVariable(parm2));
	}

	public static List<String> journal() {
		return IPS.proxy().getJournal();
	}

	/** Runs on the display thread, after everything posted to it before. */
	public static <T> T ui(Callable<T> callable) {
		// The lambda cannot assign local variables, so single-element arrays carry back its result
		// and exception. A checked exception comes out wrapped in a RuntimeException.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void uiRun(Runnable runnable) {
		display().syncExec(runnable);
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Waits, letting the display thread work, until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// Polls every 50 ms and checks once more when time runs out, so a condition that becomes
		// true at the deadline still counts. An interrupt ends the wait with false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Decides where the next wb_create_canvas opens its graphic, as the check box does. */
	public static void startDetached(boolean detached) {
		GraphicsPlugin.getDefault().getPreferenceStore().setValue(GraphicsPlugin.NEW_VIS_ARE_DETACHED, detached);
	}

	/** Opens a detached graphics window as IDL does and ties the tool (heap id 1234) to its canvas. */
	public static VisCompositeCreator open(String toolId) {
		startDetached(true);
		// The call returns the new canvas id, which the attach call then ties to the tool. A
		// non-zero answer from the attach counts as a refusal.
		long canvasId = idl("wb_create_canvas", "640,480,100,80", null);
		if (idl("attachUIAdaptorToCanvas", canvasId, "1234::" + toolId) != 0) {
			throw new AssertionError("attachUIAdaptorToCanvas refused " + toolId);
		}
		return tools().get(toolId);
	}

	/** Closes every graphics window as IDL's reset does, and waits until they are gone. */
	public static void closeAll() {
		idl("IDLReset", null, null);
		waitFor(() -> tools().isEmpty(), 10000);
		// An empty task on the display thread runs only after everything posted before it, so
		// disposal work queued by the reset has finished when this returns.
		ui(() -> null);
	}

	/** IDL's selection notification for a tool: "id||propXml", several joined by ";;". */
	public static void select(String toolId, String selection) {
		// For example, select("/TOOLS/PLOT", "OBJ1||<props>...") sends the payload
		// "/TOOLS/PLOT/SELECTION_CHANGED::OBJ1||<props>...".
		idl("iToolNotification", toolId, toolId + "/SELECTION_CHANGED::" + selection);
	}

	public static ToolBarManager toolbar(VisCompositeCreator vcc) {
		return (ToolBarManager) field(VisCompositeCreator.class, vcc, "m_toolbarManager");
	}

	/** The toolbar's action of the given class. */
	public static <T> T action(VisCompositeCreator vcc, Class<T> type) {
		// The items are fetched on the display thread, but the loop runs on the caller's thread. A
		// null result means the toolbar holds no action of that class.
		for (IContributionItem item : ui(() -> toolbar(vcc).getItems())) {
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return type.cast(((ActionContributionItem) item).getAction());
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, VisCompositeCreator> tools() {
		return (Map<String, VisCompositeCreator>) field(VisCompositeCreator.class, null, "m_map_ToolID_2_vcc");
	}

	/** The first command queued since the journal had {@code mark} entries that holds the text. */
	public static String command(int mark, String text) {
		// Gives up after five seconds and returns null instead of failing, leaving the assertion
		// to the caller.
		waitFor(() -> find(mark, text) != null, 5000);
		return find(mark, text);
	}

	private static String find(int mark, String text) {
		List<String> commands = journal();
		// A mark beyond the journal's current size gives an empty range instead of an exception.
		for (String command : commands.subList(Math.min(mark, commands.size()), commands.size())) {
			if (command.contains(text)) {
				return command;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, ?> itoolsListeners() {
		return (Map<String, ?>) field(VisCompositeCreator.class, null, "m_mapItoolsNotificationIds2Listeners");
	}

	/** Reads a field that the code keeps to itself. */
	public static Object field(Class<?> type, Object owner, String name) {
		// A null owner reads a static field. The field must be declared by the given type itself,
		// not inherited.
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
