package com.cyroro.idldt.console;

/**
 * Small replacement for the IDL console plug-in's command line viewer. The plug-in only tests
 * for this type; here the command line is the IDL stand-in's input reader, never this.
 */
public class IDLConsoleViewer {
}
