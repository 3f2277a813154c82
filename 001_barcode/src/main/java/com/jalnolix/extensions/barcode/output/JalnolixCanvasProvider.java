/*
 * Adapts barcode4j's canvas interface to the native canvas and converts the library's millimetre
 * coordinates to pixels at the chosen resolution. establishDimensions must come first, because it
 * creates the native canvas that all drawing calls use. The generator then issues rectangle and
 * text calls. finishAndSave returns PNG bytes and releases the canvas, and dispose releases it on
 * any other path.
 */
package com.jalnolix.extensions.barcode.output;

import java.io.OutputStream;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class JalnolixCanvasProvider extends AbstractCanvasProvider {

	private OutputStream out;
	private String mime;
	private int resolution;
	private int imageType;
    private boolean antiAlias;
    private JalnolixCanvasJniImpl delegate;
    private String col;
    private String colBackground;
    private String colText;
    
    /**
     * Main constructor.
     * 
     * @param orientation
     *            The desired orientation in degrees
     * @param resolution
     *            Resolution in dpi (dots per inch)
     * @param antiAlias
     *            true if anti-aliased images should be produced, false
     *            otherwise
     */
    public JalnolixCanvasProvider(
            int orientation, int resolution, boolean antiAlias, String col, String colText, String colBackground) {
        super(orientation);
        this.resolution = resolution;
        this.antiAlias = antiAlias;
        this.col = col;
        this.colText = colText;
        this.colBackground = colBackground;
    }

    /**
     * Returns null when no canvas exists, either because dimensions were never established or
     * because native creation failed.
     */
    public byte[] finishAndSave()
    {
    	if (delegate != null)
        {
        	byte[] generated_file = delegate.finishAndSave("png");
        	
        	dispose();
        	return generated_file;
        }
        
        return null;
    }
    
    /**
     * Can be called repeatedly. After the first call the delegate is null and nothing happens.
     */
    public void dispose()
    {
    	if (delegate != null)
    	{
    		delegate.release();
    		delegate = null;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void establishDimensions(BarcodeDimension dim) {
        super.establishDimensions(dim);

        // Only the first call creates the canvas, so a later call does not resize it.
        if (delegate == null)
        {
	        // Converts to whole pixels, rounding to the nearest. For example, 50 mm at 96 dpi is
	        // 50/25.4*96 ≈ 188.98, which becomes 189.
	        int w = UnitConv.mm2px(dim.getWidthPlusQuiet(this.getOrientation()), this.resolution);
	        int h = UnitConv.mm2px(dim.getHeightPlusQuiet(this.getOrientation()), this.resolution);

	        delegate = JalnolixCanvasJniImpl.create(this.resolution, w, h, this.getOrientation(), antiAlias, col, colText, colBackground);
        }
    }

    /** {@inheritDoc} */
    public void deviceFillRect(double x, double y, double w, double h) {
    	// mm2in(x*resolution) equals x/25.4*resolution, which is pixels. For example, 10 mm at 96
    	// dpi becomes about 37.8. The delegate must already exist.
    	delegate.deviceFillRect(UnitConv.mm2in(x * this.resolution),
                UnitConv.mm2in(y * this.resolution),
                UnitConv.mm2in(w * this.resolution),
                UnitConv.mm2in(h * this.resolution));
    }

    /** {@inheritDoc} */
    public void deviceText(String text, double x, double y, double letterWidth,
            String fontName, double fontSize, TextAlignment anchor) {
        // Codes 0–3 stand for left, center, right and justify. A null or unrecognized anchor falls
        // back to 0.
        int anchor_in_jni_terms = 0;
        if (anchor == TextAlignment.TA_LEFT)
        	anchor_in_jni_terms = 0;
        else if (anchor == TextAlignment.TA_CENTER)
        	anchor_in_jni_terms = 1;
        else if (anchor == TextAlignment.TA_RIGHT)
        	anchor_in_jni_terms = 2;
        else if (anchor == TextAlignment.TA_JUSTIFY)
        	anchor_in_jni_terms = 3;
        	
    	// All coordinates, the letter width and the font size are scaled to pixels by the same
    	// factor used for rectangles.
    	delegate.deviceText(text,
                UnitConv.mm2in(x * this.resolution),
                UnitConv.mm2in(y * this.resolution),
                UnitConv.mm2in(letterWidth * this.resolution),
                fontName, UnitConv.mm2in(fontSize * this.resolution), anchor_in_jni_terms);
    }

}
