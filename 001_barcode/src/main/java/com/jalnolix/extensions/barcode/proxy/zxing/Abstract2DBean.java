/*
 * Draws a two-dimensional symbol on a barcode4j canvas. A subclass encodes the message into a
 * module matrix, and each nonzero cell becomes a filled square whose side is the module width.
 * When a quiet zone is enabled, it shifts the drawing origin and is added on both sides of the
 * overall size. Drawing and calcDimensions(String) share the same dimension calculation.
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
	 * One seventy-second of an inch, converted to millimetres.
	 */
	protected static final double DEFAULT_MODULE_WIDTH = UnitConv.in2mm(1.0 / 72);
	
	
    public Abstract2DBean() {
    	height = 0.0; //we don't need height for 2D 
        moduleWidth = DEFAULT_MODULE_WIDTH;
    }
    
    protected abstract BarcodeMatrix generateBarcode(String msg);
    
    public void generateBarcode(CanvasProvider canvas, String msg) {
        if (msg == null || msg.length() == 0) {
            // A null or empty message is rejected before any encoding is attempted.
            throw new NullPointerException(
                    "Parameter msg must not be empty");
        }
        double mw = getModuleWidth();
        BarcodeMatrix matrix = generateBarcode(msg);
        int symbolWidth = matrix.getWidth();
        int symbolHeight = matrix.getHeight();

        BarcodeDimension dim = calcDimensions(matrix);

        //Draw barcode to the supplied canvas
        Canvas bc = new Canvas(canvas);
        bc.establishDimensions(dim);
        double x = getStartX();
        double y = getStartY();
        for (int cellY = 0; cellY < symbolHeight; cellY++) {
            for (int cellX = 0; cellX < symbolWidth; cellX++) {
                if (matrix.getValue(cellX, cellY) != 0) {
                    // Cell (cellX, cellY) maps to a square at the origin plus the cell index times
                    // mw; for example, mw 0.35 and cell (3, 2) with no quiet zone draws at (1.05,
                    // 0.7).
                    bc.drawRectWH(x + cellX * mw, y + cellY * mw, mw, mw);
                }
            }
        }
    }
    
    public BarcodeDimension calcDimensions(String msg) {
    	// Encoding failures, such as a message too long for the symbology, reach the caller.
    	BarcodeMatrix matrix = generateBarcode(msg);
    	return calcDimensions(matrix);
    }
    
    private BarcodeDimension calcDimensions(BarcodeMatrix matrix) {
    	double dw = getModuleWidth();
        double dh = getModuleWidth();
        
        if (matrix != null) {
	        int symbolWidth = matrix.getWidth();
	        int symbolHeight = matrix.getHeight();
	
	        dw = dw * symbolWidth;
	        dh = dh * symbolHeight;
        }

        double x = getStartX();
        double y = getStartY();
        // Quiet zones pad both sides; for example, 21 modules of 0.35 with a quiet zone of 2 gives
        // 7.35 + 4 = 11.35.
        double ew = dw + (2 * x);
        double eh = dh + (2 * y);

        return new BarcodeDimension(dw, dh, ew, eh, x, y);
    }
    
    @Override
    public double getVerticalQuietZone() {
        if (quietZoneVertical != null) {
            return quietZoneVertical.doubleValue();
        } else {
            // With no explicit vertical quiet zone, the horizontal one is reused.
            return getQuietZone();
        }
    }
    
    @Override
    public double getBarWidth(int msgPos) {
        return moduleWidth;
    }

    @Override
    public double getBarHeight() {
        // Modules are square, so the bar height equals the module width.
        return moduleWidth;
    }

    private double getStartX() {
        return hasQuietZone() ? getQuietZone() : 0.0;
    }

    private double getStartY() {
        return hasQuietZone() ? getVerticalQuietZone() : 0.0;
    }
}
