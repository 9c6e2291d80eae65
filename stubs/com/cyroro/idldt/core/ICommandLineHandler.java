package com.cyroro.idldt.core;

/**
 * Stand-in for the type of IDL's command line: whatever takes the user's input for IDL.
 */
public interface ICommandLineHandler {
}
