package com.cyroro.idldt.console;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;

/**
 * Small replacement for the IDL console plug-in's key binding helper: the workbench's active key
 * binding of a command; an unbound command gives an empty KeySequence.
 */
public class KeyBindingHelper {

	public static KeySequence getUndoBinding() {
		return getBinding(IWorkbenchCommandConstants.EDIT_UNDO);
	}

	public static KeySequence getRedoBinding() {
		return getBinding(IWorkbenchCommandConstants.EDIT_REDO);
	}

	public static KeySequence getCopyBinding() {
		return getBinding(IWorkbenchCommandConstants.EDIT_COPY);
	}

	public static KeySequence getPrintBinding() {
		return getBinding(IWorkbenchCommandConstants.FILE_PRINT);
	}

	public static KeySequence getSaveBinding() {
		return getBinding(IWorkbenchCommandConstants.FILE_SAVE);
	}

	/** The binding that shows the IDL console view. */
	public static KeySequence getShowConsoleKeyBinding() {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		ParameterizedCommand showView = ParameterizedCommand.generateCommand(
				commands.getCommand(IWorkbenchCommandConstants.VIEWS_SHOW_VIEW),
				Collections.singletonMap(IWorkbenchCommandConstants.VIEWS_SHOW_VIEW_PARM_ID,
						"com.cyroro.idldt.console.IDLConsoleView")); //$NON-NLS-1$
		return toKeySequence(bindings().getBestActiveBindingFor(showView));
	}

	private static KeySequence getBinding(String commandId) {
		return toKeySequence(bindings().getBestActiveBindingFor(commandId));
	}

	private static IBindingService bindings() {
		return PlatformUI.getWorkbench().getService(IBindingService.class);
	}

	private static KeySequence toKeySequence(TriggerSequence trigger) {
		return (trigger instanceof KeySequence) ? (KeySequence) trigger : KeySequence.getInstance();
	}
}
