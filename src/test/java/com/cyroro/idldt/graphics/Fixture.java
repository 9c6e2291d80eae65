package com.cyroro.idldt.graphics;

import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.jdml.ips.IDLVariable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Plays IDL through the stand-in's notification entry and looks at the plug-in through the
 * display thread.
 */
public class Fixture {

	/** Sends one notification as IDL does; a null argument is a variable with no value. */
	public static long notify(String name, Object parm1, Object parm2) {
		return IPS.proxy().notify(name, new IDLVariable(parm1), new IDLVariable(parm2));
	}

	public static List<String> journal() {
		return IPS.proxy().getJournal();
	}

	/** Runs on the display thread, after everything posted to it before. */
	public static <T> T ui(Callable<T> callable) {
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

	@SuppressWarnings("unchecked")
	public static Map<String, ?> itoolsListeners() {
		return (Map<String, ?>) field(VisCompositeCreator.class, null, "m_mapItoolsNotificationIds2Listeners");
	}

	/** Reads a field that the code keeps to itself. */
	public static Object field(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
