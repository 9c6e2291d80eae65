/*
 * Gives the graphics UI its translated text: each public static String field is filled, at class
 * initialization, with the value of the same-named key in the properties bundle named below. Code
 * reads a label simply as Messages.EmbeddedVis_Zoom. Loading is done once by Eclipse's NLS, which
 * matches keys to fields by name through reflection. Adding a string therefore takes both a field
 * here and a key in the bundle file; a field with no key gets a missing-message marker from NLS
 * rather than null.
 */
package com.cyroro.idldt.graphics.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the bundle, resolved to messages.properties in this package plus any locale
	 * variants such as messages_fr.properties, which NLS picks for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.cyroro.idldt.graphics.messages.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle exactly, including case and numeric suffix.
	 * The fields must stay static and non-final so NLS can assign them reflectively.
	 */
	public static String EGAttachmentAction_2;
	public static String EGAttachmentAction_3;
	public static String EGAttachmentAction_4;
	public static String EGAttachmentAction_5;
	public static String EGAttachmentAction_6;
	public static String EGAttachmentAction_7;
	public static String EGDetachedWindow_0;
	public static String EGPropShowAction_0;
	public static String EGPropShowAction_1;
	public static String EGPropShowAction_2;
	/**
	 * Names for the embedded view's interaction modes, editing commands and drawing tools are
	 * grouped under this prefix.
	 */
	public static String EmbeddedVis_Zoom;
	public static String EmbeddedVis_Rotate;
	public static String EmbeddedVis_Pan;
	public static String EmbeddedVis_ResetRange;
	public static String EmbeddedVis_Undo;
	public static String EmbeddedVis_Redo;
	public static String EmbeddedVis_Copy;
	public static String EmbeddedVis_BringFront;
	public static String EmbeddedVis_SendBack;
	public static String EmbeddedVis_DrawMenu;
	public static String EmbeddedVis_Text;
	public static String EmbeddedVis_Line;
	public static String EmbeddedVis_Rectangle;
	public static String EmbeddedVis_Oval;
	public static String EmbeddedVis_Polygon;
	public static String EmbeddedVis_Freehand;
	public static String EmbeddedVis_Arrow;
	public static String EmbeddedVis_Legend;
	public static String EmbeddedVis_Colorbar;
	public static String FillOptionsAction_0;
	public static String FillOptionsAction_1;
	public static String FillOptionsAction_2;
	public static String Graphics_Transparency;
	public static String LabelCascade_0;
	public static String LabelCascade_1;
	public static String LabelCascade_2;
	public static String LabelCascade_3;
	public static String NonExistentVisEditorInput_1;
	public static String OutlineOptionsAction_0;
	public static String OutlineOptionsAction_1;
	public static String OutlineOptionsAction_2;
	public static String OutlineOptionsAction_3;
	public static String ArrowOptionsAction_0;
	public static String ArrowOptionsAction_1;
	public static String ArrowOptionsAction_2;
	public static String ArrowOptionsAction_3;
	public static String ArrowOptionsAction_4;
	public static String ArrowOptionsAction_5;
	public static String VisCompositeCreator_0;
	public static String VisCompositeCreator_1;
	public static String VisCompositeCreator_2;
	public static String VisCompositeCreator_3;
	public static String PrintGraphicsAction;
	public static String SaveGraphicsAction;
	/**
	 * The order of the numbered suffixes does not matter, because NLS binds by name, not by
	 * position.
	 */
	public static String SymbolOptionsAction_0;
	public static String SymbolOptionsAction_1;
	public static String SymbolOptionsAction_10;
	public static String SymbolOptionsAction_11;
	public static String SymbolOptionsAction_12;
	public static String SymbolOptionsAction_13;
	public static String SymbolOptionsAction_14;
	public static String SymbolOptionsAction_15;
	public static String SymbolOptionsAction_16;
	public static String SymbolOptionsAction_17;
	public static String SymbolOptionsAction_18;
	public static String SymbolOptionsAction_19;
	public static String SymbolOptionsAction_2;
	public static String SymbolOptionsAction_20;
	public static String SymbolOptionsAction_21;
	public static String SymbolOptionsAction_22;
	public static String SymbolOptionsAction_23;
	public static String SymbolOptionsAction_24;
	public static String SymbolOptionsAction_25;
	public static String SymbolOptionsAction_26;
	public static String SymbolOptionsAction_27;
	public static String SymbolOptionsAction_3;
	public static String SymbolOptionsAction_4;
	public static String SymbolOptionsAction_5;
	public static String SymbolOptionsAction_6;
	public static String SymbolOptionsAction_7;
	public static String SymbolOptionsAction_8;
	public static String SymbolOptionsAction_9;
	public static String TextOptionsAction_0;
	public static String TextOptionsAction_1;
	public static String TextOptionsAction_2;
	public static String TextOptionsAction_3;
	public static String TextOptionsAction_4;
	
	/**
	 * Runs on first use of any field, so every string is loaded before it can be read.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class holds only static strings, so instances are never needed.
	 */
	private Messages() {}
}
