/*
 * Pairs a rectangle with the color drawn in it, as a plain mutable holder.
 */
package com.cyroro.idldt.graphics.actions;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

class Cell {
    public Rectangle rect;
    public Color color;

    Cell(Rectangle r, Color c) {
        rect = r;
        color = c;
    }
}
