/*
 * Starts the test thread from the workbench's startup hook and maps the JUnit result onto the
 * process's exit status.
 */
package com.cyroro.idldt.graphics;

import org.eclipse.ui.IStartup;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests, on a thread of their own, once the workbench is up and the plug-in has started, prints
 * "N passed, N failed" as the last line and ends the program: status 0 only when all passed.
 */
public class TestRunner implements IStartup {

	/**
	 * JUnitCore runs these in the listed order, so StartTest checks the listeners before any other
	 * test opens a window.
	 */
	static final Class<?>[] TESTS = { StartTest.class, com.cyroro.idldt.graphics.viseditor.WindowTest.class,
			com.cyroro.idldt.graphics.internal.ui.CanvasTest.class, com.cyroro.idldt.graphics.actions.ToolbarTest.class,
			com.cyroro.idldt.graphics.properties.PropertiesTest.class,
			com.cyroro.idldt.graphics.viseditor.EditorTest.class };

	public void earlyStartup() {
		// A thread of its own holds no lock of the startup job, so the display thread runs what
		// the tests post to it in order.
		new Thread(this::run, "tests").start();
	}

	private void run() {
		int status = 1;
		try {
			// A non-empty iTools listener map is taken as the sign that the plug-in has started.
			// After two minutes the tests run anyway.
			Fixture.waitFor(() -> Fixture.itoolsListeners().size() > 0, 120000);
			Result result = new JUnitCore().run(TESTS);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			// A run with no tests at all also counts as a failure.
			status = (failed == 0 && result.getRunCount() > 0) ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.out.println("0 passed, 1 failed");
		} finally {
			System.out.flush();
			// halt skips shutdown hooks, so the workbench's own shutdown cannot delay the exit or
			// change the status set here.
			Runtime.getRuntime().halt(status);
		}
	}
}
