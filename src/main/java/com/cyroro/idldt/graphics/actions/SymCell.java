/*
 * Describes one cell of a symbol-picker grid and paints a preview of the plot symbol whose number
 * it holds. paintSymbolExample sets antialiasing, round caps, a black outline and yellow fill,
 * translates the GC to the cell's top-left corner and dispatches on symIndex to one private
 * drawer. Each drawer works in cell-local coordinates, centring on (width/2, height/2) and sizing
 * from the shared static m_symSize, except the pin, whose size follows the cell width, and the
 * pushpin, which scales with the cell. Closed shapes are filled and then outlined; open ones such
 * as X or the wire triangles are only stroked.
 */
package com.cyroro.idldt.graphics.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

/** Describes a cell in SymbolGridCanvas */
class SymCell
{
   /**
    * Cell bounds in the canvas's coordinates; x and y become the drawing origin, and width and
    * height are passed to every drawer as its extent.
    */
   public Rectangle  rect;
   /**
    * Symbol number matched by the switch in paintSymbolExample; only 1 to 26 draw anything.
    */
   public int symIndex;

   /**
    * Shared by every cell, so changing it resizes all previews at once; with 11, halfSymSize is 5
    * and its half is 2.
    */
   protected static int m_symSize = 11;


   /**
    * Keeps the given Rectangle object itself rather than a copy, so later changes to r move this
    * cell.
    */
   SymCell( Rectangle r, int idx )
   {
      rect = r;
      symIndex = idx;
   }


   /** Draw a description of this symbol */
   public void paintSymbolExample(GC gc)
   {
      // The fill calls below use the background colour and the draw calls the foreground, giving
      // yellow symbols with black outlines.
      gc.setAntialias(SWT.ON);
      gc.setLineCap(SWT.CAP_ROUND);
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
      gc.setBackground(SymbolGridCanvas.yellow);
      
      gc.setLineWidth(1);
      final Transform  transform = new Transform(gc.getDevice());
      // getTransform copies the GC's current transform into this object, so the translation is
      // added on top of whatever the GC already had.
      gc.getTransform(transform);
      transform.translate( rect.x, rect.y);
      gc.setTransform(transform);

      int width = rect.width;
      int height = rect.height;
      //IDL Value,  Symbol,  Description
      // 1         +         Plus sign (the default)
      // 2         *         Asterisk
      // 3         .         Period
      // 4         D         Diamond
      // 5         /\        Triangle
      // 6         [ ]       Square
      // 7         X         X
      // 8         >         > sign
      // 9         <         < sign
      // 10       \/         Upside Down Triangle (New)
      // 11          /\      Left Pointing Triangle (New)
      // 12          />      Right Pointing Triangle (New)
      // 13       <  />      Up Tri wire
      // 14       <\  />      Down Tri wire
      // 15          \ />   Left Pointing Tri wire
      // 16         </  \>  Right Pointing Tri wire
      // 17       D+        Thin Diamond (New)
      // 18          /\     Pentagon (New)
      // 19       __            Hexagon (New)
      //            >
      //          \/
      // 20          /\       Hexagon2 (New)
      //         __  __
      //           \/
      // 21        |        Vertical Line (New)
      // 22       _         Horizontal Line (New)
      // 23      /\         Star(New)
      //         \/
      // 24         O       Circle
      // 25         o       Pin type symbol
      // 26     __            Pushpin style symbol

      switch(symIndex)
      {
         // Values outside 1..26 match no case, so the cell stays empty, but the transform is still
         // disposed below.
         case    1:  drawPlus(gc, width, height); break;
         case    2:  drawAsterisk(gc, width, height); break;
         case    3:  drawDot(gc, width, height); break;
         case    4:  drawDiamond(gc, width, height); break;
         case    5:  drawTriangle(gc, width, height); break;
         case    6:  drawSquare(gc, width, height); break;
         case    7:  drawX(gc, width, height); break;
         case    8:  drawGreaterThan(gc, width, height); break;
         case    9:  drawLessThan(gc, width, height); break;
         case   10:  drawTriangleDown(gc, width, height); break;
         case   11:  drawTriangleLeft(gc, width, height); break;
         case   12:  drawTriangleRight(gc, width, height); break;
         case   13:  drawTriUp(gc, width, height); break;
         case   14:  drawTriDown(gc, width, height); break;
         case   15:  drawTriLeft(gc, width, height); break;
         case   16:  drawTriRight(gc, width, height); break;
         case   17:  drawThinDiamond(gc, width, height); break;
         case   18: drawPentagon(gc, width, height); break;
         case   19: drawHexagon1(gc, width, height); break;
         case   20: drawHexagon2(gc, width, height); break;
         case   21: drawVline(gc, width, height); break;
         case   22: drawHline(gc, width, height); break;
         case   23: drawStar(gc, width, height); break;
         case   24: drawCircle(gc, width, height); break;
         case   25: drawPin(gc, width, height); break;
         case   26: drawPushPin(gc, width, height); break;
      }

      transform.dispose();
   }


   /**
    * 1         +         Plus sign (the default)
    */
   private void drawPlus(GC gc, int width, int height)
   {
      // Example: width 20 gives x 4 and x2 16, a 12-pixel bar centred in the cell; the vertical
      // bar is sized the same way from height.
      int x =(width - m_symSize)/2;
      int x2 = width - x;
      int y = height/2;
      gc.drawLine( x, y, x2, y);

      x = width/2;
      y =(height - m_symSize)/2;
      int y2 = height - y;
      gc.drawLine(x, y, x, y2);
   }

   /**
    * 2         *         Asterisk
    */
   private void drawAsterisk(GC gc, int width, int height)
   {
      int x =(width - m_symSize)/2;
      int x2 = width - x;
      int y =(height - m_symSize)/2;
      int y2 = height - y;

      // The diagonals are pulled in 2 pixels at top and bottom so they end inside the full-height
      // vertical stroke.
      gc.drawLine(x, y+2, x2, y2-2);
      gc.drawLine(x2, y+2, x, y2-2);

      // Rounds the midpoint between x and x2; with x 4 and x2 16 this is 10, the same as width/2
      // for an even width.
      int x3 = (int)(x + Math.round((x2 - x) / 2.0));

      gc.drawLine(x3, y, x3, y2);
   }


   /**
    * 3         .         Period
    */
private void drawDot(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;

      // With m_symSize 11 the dot is 4 pixels wide and offset by 2, so it sits on the centre.
      int size = (m_symSize -2)/2;
      int halfSymSize = size/2;

      gc.fillOval(cx - halfSymSize, cy - halfSymSize, size, size);
      gc.drawOval(cx - halfSymSize, cy - halfSymSize, size, size);
   }

  /**
   * 24             O          Circle
   */
private void drawCircle(GC gc, int width, int height)
  {
     int cy = height/2;
     int cx = width/2;

     // With m_symSize 11 this is 10 pixels with half 5, so the circle spans cx-5 to cx+5.
     int size = (m_symSize +9)/2;
     int halfSymSize = size/2;

     gc.fillOval(cx - halfSymSize, cy - halfSymSize, size, size);
     gc.drawOval(cx - halfSymSize, cy - halfSymSize, size, size);
  }

   /**
    * 4         D         Diamond
    */
private void drawDiamond(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;

      Path path = new Path( gc.getDevice() );

      // Each vertex lies halfSymSize+1 from the centre, 6 pixels with the default size, making the
      // diamond reach one pixel further than the square.
      path.moveTo( cx, cy - halfSymSize - 1 );
      path.lineTo( cx + halfSymSize + 1, cy);
      path.lineTo( cx, cy + halfSymSize + 1);
      path.lineTo( cx - halfSymSize - 1, cy);
      path.lineTo( cx, cy - halfSymSize - 1 );

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

   /**
    *  17       D+        Thin Diamond (New)
    */
   private void drawThinDiamond(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;

      Path path = new Path( gc.getDevice() );

      path.moveTo( cx, cy - halfSymSize - 1 );
      // Only the side points move in: 3 pixels left and right instead of 6, while the top and
      // bottom stay 6 away.
      path.lineTo( cx + halfSymSize - 2, cy);
      path.lineTo( cx, cy + halfSymSize + 1);
      path.lineTo( cx - halfSymSize + 2, cy);
      path.lineTo( cx, cy - halfSymSize - 1 );

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }


   /** Draw a pentagon centered on cx,cy with half-size halfSymSize
    */
private void drawPentagon(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      int halfhalfSymSize = halfSymSize / 2;
      Path path = new Path( gc.getDevice() );

      // Vertices with the default size: top (cx, cy-5), shoulders (cx±5, cy-1), base corners
      // (cx±2, cy+5).
      path.moveTo( cx,                         cy - halfSymSize);
      path.lineTo( cx + halfSymSize,      cy - 1);
      path.lineTo( cx + halfhalfSymSize,  cy + halfSymSize);
      path.lineTo( cx - halfhalfSymSize,  cy + halfSymSize);
      path.lineTo( cx - halfSymSize,       cy - 1);
      path.lineTo( cx,     cy - halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);
      path.dispose();
   }


   /** Draw a hexagon  centered on cx,cy with half-size halfSymSize
    */
   private void drawHexagon1(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      int halfhalfSymSize = halfSymSize / 2;
      Path path = new Path( gc.getDevice() );

      // Flat top and bottom edges run from cx-2 to cx+2; the left and right points are 5 from the
      // centre.
      path.moveTo( cx - halfhalfSymSize,  cy - halfSymSize);
      path.lineTo( cx + halfhalfSymSize,  cy - halfSymSize);
      path.lineTo( cx + halfSymSize,      cy );
      path.lineTo( cx + halfhalfSymSize,  cy + halfSymSize);
      path.lineTo( cx - halfhalfSymSize,  cy + halfSymSize);
      path.lineTo( cx - halfSymSize,      cy );
      path.lineTo( cx - halfhalfSymSize,  cy - halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);
      path.dispose();
   }

   /** Draw a hexagon  centered on cx,cy with half-size halfSymSize
    */
   private void drawHexagon2(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      int halfhalfSymSize = halfSymSize / 2;
      Path path = new Path( gc.getDevice() );

      // Rotated form: pointed top and bottom 5 from the centre, vertical sides at cx±5 running
      // from cy-2 to cy+2.
      path.moveTo( cx,                  cy - halfSymSize);
      path.lineTo( cx + halfSymSize,    cy - halfhalfSymSize);
      path.lineTo( cx + halfSymSize,    cy + halfhalfSymSize);
      path.lineTo( cx ,                 cy + halfSymSize);
      path.lineTo( cx - halfSymSize,    cy + halfhalfSymSize);
      path.lineTo( cx - halfSymSize,    cy - halfhalfSymSize);
      path.lineTo( cx,                  cy - halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);
      path.dispose();
   }


   /**
    * Draw a vertical line segment reaching halfSymSize above and below cx,cy
    */
   private void drawVline(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // An open two-point path, so it is only stroked, never filled.
      path.moveTo( cx,  cy - halfSymSize );
      path.lineTo( cx, cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * Draw a horizontal line segment reaching halfSymSize left and right of cx,cy
    */
   private void drawHline(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      path.moveTo( cx - halfSymSize,  cy );
      path.lineTo( cx + halfSymSize, cy);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * Draw a five-point star of radius half around cx,cy
    */
   private void drawStar(GC gc, int iwidth, int height)
   {
      // Widening by 2 before halving moves cx one pixel right; width 20 gives cx 11 instead of 10.
      int width = iwidth + 2;  // Shifts the center one pixel right
      int cy = height/2;
      int cx = width/2;
      int half = m_symSize / 2;
      int halfhalf =  half / 2;
      Path path = new Path( gc.getDevice() );

      // Ten vertices alternate outer points and inner corners; the lower points are pushed outward
      // by 1 and 2 pixels so the legs spread.
      path.moveTo( cx,                      cy - half);
      path.lineTo( cx + halfhalf,           cy - halfhalf);
      path.lineTo( cx + half,               cy - halfhalf);
      path.lineTo( cx + halfhalf + 1,       cy + halfhalf - 1);
      path.lineTo( cx + halfhalf + 2,       cy + half);
      path.lineTo( cx,                      cy + halfhalf);
      path.lineTo( cx - halfhalf - 2,       cy + half);
      path.lineTo( cx - halfhalf - 1,       cy + halfhalf  - 1);
      path.lineTo( cx - half,               cy - halfhalf );
      path.lineTo( cx - halfhalf,           cy - halfhalf);
      path.lineTo( cx,                      cy - half);

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

   /**
    *  5         /\        Triangle
    */
private void drawTriangle(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Apex at (cx, cy-5) and base from cx-5 to cx+5 at cy+5 with the default size; the path
      // closes by returning to the apex.
      path.moveTo( cx,                 cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);
      path.lineTo( cx,                 cy - halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

   /**  6         [ ]       Square
    */
private void drawSquare(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      path.moveTo( cx - halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);
      path.lineTo( cx - halfSymSize,   cy - halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

   /**  7         X         X
    */
private void drawX(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // The second moveTo starts a separate subpath, so the two diagonals are stroked with no
      // joining line.
      path.moveTo( cx - halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);
      path.moveTo( cx + halfSymSize,   cy - halfSymSize);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }

   /**  8         >         > sign
    */
private void drawGreaterThan(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Open chevron whose point is at cx+halfSymSize on the centre row; it is stroked only.
      path.moveTo( cx - halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }
   /**  9         <         < sign
    */
private void drawLessThan(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Mirror of drawGreaterThan: the point is at cx-halfSymSize.
      path.moveTo( cx + halfSymSize,   cy - halfSymSize);
      path.lineTo( cx - halfSymSize,   cy );
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }


  /**  10        \/        Upside Down Triangle (New)
    */
private void drawTriangleDown(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Mirror of drawTriangle: the point is at the bottom and the base lies along cy-halfSymSize.
      path.moveTo( cx,                 cy + halfSymSize);
      path.lineTo( cx - halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy - halfSymSize);
      path.lineTo( cx ,                cy + halfSymSize);

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

  /**   11        / \       Left Pointing Triangle (New)
    */
private void drawTriangleLeft(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Tip at the left on the centre row, base along the right edge at cx+halfSymSize.
      path.moveTo( cx - halfSymSize,   cy);
      path.lineTo( cx + halfSymSize,   cy - halfSymSize);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);
      path.lineTo( cx - halfSymSize,   cy) ;

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }

   /** 12         />      Right Pointing Triangle (New)
    */
private void drawTriangleRight(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Tip at the right on the centre row, base along the left edge at cx-halfSymSize.
      path.moveTo( cx + halfSymSize,   cy);
      path.lineTo( cx - halfSymSize,   cy - halfSymSize);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);
      path.lineTo( cx + halfSymSize,   cy );

      gc.fillPath(path);
      gc.drawPath(path);

      path.dispose();
   }


   /**
    * 13       <  />      Up Tri wire
    */
private void drawTriUp(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Three spokes meet at the centre: one straight up and two to the lower corners; moveTo
      // returns to the centre for the last spoke.
      path.moveTo( cx,                 cy - halfSymSize);
      path.lineTo( cx,                 cy);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);

      path.moveTo( cx,                 cy);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * 14       <\  />      Down Tri wire
    */
private void drawTriDown(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // drawTriUp flipped vertically: the straight spoke points down and the diagonals go to the
      // upper corners.
      path.moveTo( cx,                 cy + halfSymSize);
      path.lineTo( cx,                 cy);
      path.lineTo( cx - halfSymSize,   cy - halfSymSize);

      path.moveTo( cx,                 cy);
      path.lineTo( cx + halfSymSize,   cy - halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * 15          \ />   Left Pointing Tri wire
    */
private void drawTriLeft(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Horizontal spoke to the left, diagonals to the upper and lower right corners.
      path.moveTo( cx - halfSymSize,   cy);
      path.lineTo( cx,                 cy);
      path.lineTo( cx + halfSymSize,   cy - halfSymSize);

      path.moveTo( cx,                 cy);
      path.lineTo( cx + halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * 16         </  \>  Right Pointing Tri wire
    */
private void drawTriRight(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      int halfSymSize = m_symSize / 2;
      Path path = new Path( gc.getDevice() );

      // Horizontal spoke to the right, diagonals to the upper and lower left corners.
      path.moveTo( cx + halfSymSize,   cy);
      path.lineTo( cx,                 cy);
      path.lineTo( cx - halfSymSize,   cy - halfSymSize);

      path.moveTo( cx,                 cy);
      path.lineTo( cx - halfSymSize,   cy + halfSymSize);

      gc.drawPath(path);

      path.dispose();
   }

   /**
    * Draw a pin symbol: an oval centered at cx ending just below cy,
    * then a line down from the bottom of the oval
    */
private void drawPin(GC gc, int width, int height)
   {
      int cy = height/2;
      int cx = width/2;
      // Size follows the cell width, not m_symSize: width 24 gives cx 12, size 8 and half 4.
      int size = 2 * cx /3;
      int halfSymSize = size/2;

      Path path = new Path( gc.getDevice() );

      // The oval's bottom edge lands at cy+1, where the stem below starts; the stem ends 2 pixels
      // above the cell bottom.
      gc.fillOval(cx - halfSymSize, cy - size+1, size, size);
      gc.drawOval(cx - halfSymSize, cy - size+1, size, size);

      path.moveTo( cx,                 cy + 1);
      path.lineTo( cx ,    height - 2);

      gc.drawPath(path);

      path.dispose();
   }


   /**
    * 26     __            Pushpin style symbol
    */
private void drawPushPin(GC gc, int width, int height)
   {
      // Here cy and cx are tenths of the cell height and width, used as units, not the centre;
      // horizontally the head, stem and base centre on m_symSize, while the needle uses width/2,
      // so with width 22 both sit at 11 and the head's top spans 7 to 15.
      int cy = height/10;
      int cx = width/10;

      Path path = new Path( gc.getDevice() );

   // Top part
      gc.fillPolygon( new int[] {
                                 m_symSize - cx, 5*cy,
                                 m_symSize - 2*cx, 3*cy,
                                 m_symSize + 2*cx, 3*cy,
                                 m_symSize + cx,   5*cy
                               }  );

      // fillPolygon paints each part at once, while this path only collects the outlines for the
      // single drawPath at the end.
      path.moveTo( m_symSize - cx,    5*cy);
      path.lineTo( m_symSize - 2*cx,  3*cy);
      path.lineTo( m_symSize + 2*cx,  3*cy);
      path.lineTo( m_symSize + cx,    5*cy);
      path.lineTo( m_symSize - cx,    5*cy);

    // Stem
      gc.fillPolygon( new int[] {
                                 m_symSize - cx,    5*cy,
                                 m_symSize - cx,    12*cy,
                                 m_symSize + cx,    12*cy,
                                 m_symSize + cx,    5*cy
                                }
                    );

      // Continues from the head's closing point at (m_symSize-cx, 5*cy), so the stem's left,
      // bottom and right sides join the head outline.
      path.lineTo( m_symSize - cx,    12*cy);
      path.lineTo( m_symSize + cx,    12*cy);
      path.lineTo( m_symSize + cx,    5*cy);

    // Bottom
      gc.fillPolygon(  new int[]
                        {
                           m_symSize - 2*cx,   14*cy,
                           m_symSize + 2*cx,   14*cy,
                           m_symSize + cx,     12*cy,
                           m_symSize - cx,     12*cy
                        }                   );

      // moveTo starts a fresh subpath for the base, which widens from the stem's bottom to 2*cx
      // either side at 14*cy.
      path.moveTo( m_symSize - cx,    12*cy);
      path.lineTo( m_symSize - 2*cx,  14*cy);
      path.lineTo( m_symSize + 2*cx,  14*cy);
      path.lineTo( m_symSize + cx,    12*cy);
      path.lineTo( m_symSize - cx,    12*cy);


      // The needle runs from the base down to the last pixel row of the cell.
      path.moveTo( width/2, 14*cy);
      path.lineTo( width/2, height - 1);

      gc.drawPath(path);

      path.dispose();

   }

}
