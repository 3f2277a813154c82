/*
 * Adapts a 2D encoder that yields a BarcodeMatrix to barcode4j's bean interface. Subclasses supply
 * only the matrix, and this class sizes it in module units and adds the quiet zone on both sides
 * of each axis. It then draws one square per nonzero cell. Bar width and bar height both return
 * the module width, so every cell is square.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.Canvas;
import org.krysalis.barcode4j.output.CanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public abstract class Abstract2DBean extends AbstractBarcodeBean
{

    /**
     * One seventy-second of an inch converted to millimetres, about 0.3528 mm.
     */
    protected static final double DEFAULT_MODULE_WIDTH = UnitConv.in2mm(1 / 72.0); // = 1px (at 72 DPI)

    public Abstract2DBean()
    {
        height = 0.0;
        moduleWidth = DEFAULT_MODULE_WIDTH;
    }

    // implemented by subclasses
    protected abstract BarcodeMatrix generateBarcode(String msg);

    // Renders the barcode matrix onto the canvas
    public void generateBarcode(CanvasProvider canvas, String msg)
    {
        // Null or empty input is rejected before encoding; calcDimensions(String) has no such
        // check.
        if (msg == null || msg.length() == 0)
        {
            throw new NullPointerException("Parameter msg must not be empty");
        }
        double mw = getModuleWidth();
        BarcodeMatrix matrix = generateBarcode(msg);
        int maxx = matrix.getWidth();
        int maxy = matrix.getHeight();

        // Size and drawing come from the same matrix, so they agree and the message is encoded
        // once per call.
        BarcodeDimension dim = calcDimensions(matrix);
        Canvas cv = new Canvas(canvas);
        cv.establishDimensions(dim);

        // Drawing starts after the quiet zone, which is zero when the quiet zone is disabled.
        double extrax = getStartX();
        double extray = getStartY();
        // TODO May need to add a rotation mapper

        for (int y = 0; y < maxy; y++)
        {
            for (int x = 0; x < maxx; x++)
            {
                // Each set cell becomes one mw by mw rectangle, and unset cells draw nothing.
                if (matrix.getValue(x, y) != 0)
                {
                    cv.drawRectWH(extrax + x * mw, extray + y * mw, mw, mw);
                }
            }
        }
    }

    // Dimensions for the given message; an encoding failure reaches the caller, as in rendering
    public BarcodeDimension calcDimensions(String msg)
    {
        BarcodeMatrix matrix = generateBarcode(msg);
        return calcDimensions(matrix);
    }

    // Calculate the dimension of the barcode:
    private BarcodeDimension calcDimensions(BarcodeMatrix matrix)
    {
        double width = getModuleWidth();
        double height = getModuleWidth();
        if (matrix != null)
        {
            // Example: a 21 by 21 matrix at 0.3528 mm per module gives about 7.41 mm per side, and
            // a quiet zone q makes the total 7.41 + 2q.
            width = width * matrix.getWidth();
            height = height * matrix.getHeight();
        }

        double extraX = getStartX();
        double extraY = getStartY();

        return new BarcodeDimension(width, height, width + extraX * 2, height + extraY * 2, extraX, extraY);
    }

    public double getVerticalQuietZone()
    {
        // When no vertical quiet zone is set, the horizontal one is used for top and bottom as
        // well.
        if (quietZoneVertical != null)
        {
            return quietZoneVertical.doubleValue();
        }
        else
        {
            return getQuietZone();
        }
    }

    public double getBarWidth(int cw)
    {
        // Every bar is one module wide whatever cw is.
        return moduleWidth;
    }


    public double getBarHeight()
    {
        return moduleWidth;
    }
    
    private double getStartX()
    {
        double extra = 0.0;
        if (hasQuietZone())
        {
            extra = getQuietZone();
        }
        return extra;
    }
    
    private double getStartY()
    {
        double extra = 0.0;
        if (hasQuietZone())
        {
            extra = getVerticalQuietZone();
        }
        return extra;
    }

}
