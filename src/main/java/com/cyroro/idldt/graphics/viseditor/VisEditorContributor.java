/*
 * Adds no actions beyond those EditorActionBarContributor itself supplies.
 */
package com.cyroro.idldt.graphics.viseditor;

import org.eclipse.ui.part.EditorActionBarContributor;

public class VisEditorContributor extends EditorActionBarContributor {
}
