/*
 * Builds a barcode generator from a type name and optional property settings, then renders one
 * message as an SVG DOM or as PNG bytes. The static factory resolves the name to a class and
 * creates an instance. It then applies each setting by calling the matching public method through
 * reflection. The constructor computes the barcode dimensions once, and the size getters and the
 * PNG path reuse them. PNG output goes through the native canvas or the barcode4j bitmap canvas,
 * depending on a static switch. The result can also be encoded as plain or percent-escaped
 * uppercase hex.
 */
package com.jalnolix.extensions.barcode;

import com.jalnolix.extensions.barcode.output.JalnolixCanvasProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.output.svg.SVGCanvasProvider;
import org.w3c.dom.Document;

public class BarcodeWrapper 
{
    private BarcodeGenerator generator = null;
    private String msg;
    private int dpi = 96;
    private int orientation = 0;
    /**
     * Filled once by the constructor from the message. It is handed to the canvas before drawing
     * so the canvas can size its image.
     */
    BarcodeDimension dimensions = null;
    
    /**
     * Chooses the PNG path: true uses the native canvas, false uses barcode4j's
     * BitmapCanvasProvider. Being static, it applies to every instance.
     */
    private static boolean useJalnolixCanvas = true;

    private BarcodeWrapper(BarcodeGenerator generator, String msg, int dpi, int orientation) 
    {
        this.generator = generator;
        this.msg = msg;
        this.dpi = dpi;
        this.orientation = orientation;
        this.dimensions = generator.calcDimensions(msg);
    }

    /**
     * Turns the settings into an array of alternating method names and values. For example, two
     * settings become [name0, value0, name1, value1]. A null or empty array leaves the array null,
     * so no setter is called.
     */
    public static BarcodeWrapper newInstance(String barcodeType, String msg, int dpi, int orientation, BarcodePropertyWrapper[] barcodeProperties) throws Exception
    {
        Object[] dynamicSettings = null;
        
        if (barcodeProperties != null && barcodeProperties.length > 0) 
        {
            dynamicSettings = new Object[barcodeProperties.length * 2];
            for (int i = 0; i < barcodeProperties.length; i++) 
            {
                dynamicSettings[2 * i] = barcodeProperties[i].getMethodName();
                dynamicSettings[2 * i + 1] = barcodeProperties[i].getPropertyValue();
            }
        }
        return new BarcodeWrapper(BarcodeWrapper.createBarcodeGeneratorWithSettings(barcodeType, dpi, dynamicSettings), msg, dpi, orientation);
    }

    /**
     * Uses the library's dimension units and includes the quiet zone. The orientation is passed on
     * because a rotated barcode swaps width and height.
     */
    public double getHeightPlusQuiet() {
        return dimensions.getHeightPlusQuiet(orientation);
    }

    public double getWidthPlusQuiet() {
        return dimensions.getWidthPlusQuiet(orientation);
    }

    
    @SuppressWarnings({ "rawtypes" })
    private static BarcodeGenerator createBarcodeGeneratorWithSettings(String barcodeType, int targetResolution, Object[] propertySettings) throws IllegalAccessException, ClassNotFoundException, InstantiationException, InvocationTargetException, NoSuchMethodException
    {
    	JalnolixBarcodeClassResolver resolver = new JalnolixBarcodeClassResolver();
        Class cls = resolver.resolveBean(barcodeType);
        // The resolved class needs an accessible no-argument constructor.
        BarcodeGenerator generator = (BarcodeGenerator) cls.getDeclaredConstructor().newInstance();

        if (generator != null && propertySettings != null && propertySettings.length > 0) {
            Method[] method_list = cls.getMethods();
            // Steps through the array in pairs. Stopping before length-1 drops a trailing name
            // that has no value: with length 5, only indices 0 and 2 are read.
            for (int i = 0; i < propertySettings.length - 1; i+=2) {
                String setterMethodName = (String) propertySettings[i];
                Object setterPropertyValue = propertySettings[i + 1];
                
                // Every public method whose name matches is tried, overloads included, so one
                // setting can be applied more than once.
                for (int j = 0; j < method_list.length; j++) {
					if (method_list[j].getName().equals(setterMethodName)) 
					{
						try 
						{
							Class[] parameterTypes = method_list[j].getParameterTypes();
							if (parameterTypes != null && parameterTypes.length == 1)
							{
								// First see if we got a value of the correct datatype. If not, try to create it from a name
								if ((parameterTypes[0].toString().indexOf("org.krysalis.barcode4j") != -1 && !parameterTypes[0].isInstance(setterPropertyValue)) ||
									(parameterTypes[0].toString().indexOf("com.jalnolix.extensions.barcode.proxy.zxing") != -1 && !parameterTypes[0].isInstance(setterPropertyValue)))
								{
									Method[] ms = parameterTypes[0].getMethods();
									for (int ii = 0; ii < ms.length; ii++)
									{
										if (ms[ii].getName() == "byName")
											setterPropertyValue = ms[ii].invoke(null, setterPropertyValue);
									}
								}
							}
							
	                        // An argument mismatch is rethrown with the method signature and the
	                        // value's class appended, so a wrong setting type can be traced.
	                        try {
								method_list[j].invoke(generator, setterPropertyValue);
							} catch (IllegalArgumentException ilae)
							{
								String lastException = ilae.getMessage();
								lastException = lastException + "\n\tCalling " + method_list[j].toString();
								lastException = lastException + " with (" + ((setterPropertyValue != null) ? setterPropertyValue.getClass().toString() : "null") + ")";
								throw new IllegalArgumentException(lastException);
							}
	                   
						} catch (InvocationTargetException ite)
						{	
							// Covers failures both in byName and in the setter. An
							// IllegalArgumentException thrown inside them is unwrapped and
							// rethrown directly; any other cause stays wrapped.
							Throwable origException = ite.getCause();
							if (origException != null && origException instanceof java.lang.IllegalArgumentException)
							{
								throw (java.lang.IllegalArgumentException)origException;
							} else throw ite;
						}
					}
				}
            }
        }
        return generator;
    }
    
    private static Document generateBarcodeSVG(BarcodeGenerator generator, String msg, int orientation) throws Exception 
    {
        // The orientation goes to the SVG canvas, which applies the rotation in the resulting DOM.
        SVGCanvasProvider canvasProvider = new SVGCanvasProvider(orientation);
        generator.generateBarcode(canvasProvider, msg);
        return canvasProvider.getDOM();
    }

    public Document generateBarcodeSVG() throws Exception 
    {
        return generateBarcodeSVG(this.generator, this.msg, this.orientation);
    }

	public byte[] generateBarcodePNG() 
	{
		return generateBarcodePNG(null, null, null);
	}

	public byte[] generateBarcodePNG(String col, String colText, String colBackground) 
	{
		// The public paths always render without anti-aliasing.
		return generateBarcodePNG(this, false, col, colText, colBackground);
	}

	private static byte[] generateBarcodePNG(BarcodeWrapper barcodeWrapper, boolean antiAlias, String col, String colText, String colBackground) {
		byte[] result = null;

		if (useJalnolixCanvas)
		{
			// The three colour strings go to the native canvas unchanged, including nulls.
			JalnolixCanvasProvider canvasProvider = new JalnolixCanvasProvider(barcodeWrapper.orientation, barcodeWrapper.dpi, antiAlias, col, colText, colBackground);
			try
			{
				// The dimensions must be established before drawing, because this call creates the
				// native canvas.
				canvasProvider.establishDimensions(barcodeWrapper.dimensions);
				barcodeWrapper.generator.generateBarcode(canvasProvider, barcodeWrapper.msg);
				result = canvasProvider.finishAndSave();
			} finally
			{
				// Releases the native canvas even if generation throws. After a successful
				// finishAndSave this does nothing, since the delegate is already null.
				canvasProvider.dispose();
			}
		} else
		{
			try 
			{
				// Render the barcode into an in-memory buffer
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();

				final BitmapCanvasProvider canvasProvider = new BitmapCanvasProvider(bos, "image/x-png", barcodeWrapper.dpi, 12, antiAlias, barcodeWrapper.orientation);

				try {
					canvasProvider.establishDimensions(barcodeWrapper.dimensions);
					barcodeWrapper.generator.generateBarcode(canvasProvider, barcodeWrapper.msg);
				} finally {
					// Runs even when drawing throws, so the bitmap canvas is always finished.
					canvasProvider.finish();
					bos.flush();
				}

				// An IOException from the bitmap path leaves the result null.
				result = bos.toByteArray();
			} catch (IOException ioe) 
			{
				// Ignore
			}
		}
		return result;
	}

    /**
    * 
    * @return The PNG image of the barcode as hexstring ("8950AB891BF0")
    * @throws UnsupportedEncodingException 
    */
    public String generateBarcodePngAsHexString() throws UnsupportedEncodingException 
    {
        return byteArrayToHexString(this.generateBarcodePNG(), false);
    }

    public String generateBarcodePngAsHexString(String col, String colText, String colBackground) throws UnsupportedEncodingException
    {
        return byteArrayToHexString(this.generateBarcodePNG(col, colText, colBackground), false);
    }

    /**
     * 
     * @return The PNG image of the barcode as escaped hexstring ("%89%50%AB%89%1B%F0")
     * @throws UnsupportedEncodingException 
     */
    public String generateBarcodePngAsEscapedHexString() throws UnsupportedEncodingException
    {
        return byteArrayToHexString(this.generateBarcodePNG(), true);
    }
    
    public String generateBarcodePngAsEscapedHexString(String col, String colText, String colBackground) throws UnsupportedEncodingException
    {
        return byteArrayToHexString(this.generateBarcodePNG(col, colText, colBackground), true);
    }
    
    /**
     * Maps each 4-bit value 0–15 to its uppercase ASCII hex digit.
     */
    final static byte[] HEX_CHAR_TABLE = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    private static String byteArrayToHexString(byte[] in, boolean escaped) throws UnsupportedEncodingException 
    {
    	int strLen = in.length;
    	// The output holds two characters per byte, or three when escaped with '%'.
    	byte[] hexBuf = new byte[(escaped ? 3 : 2) * strLen];
        int k = 0;
        for (int j = 0; j < strLen; ++j)
        {
        	// Masking turns a signed byte into 0–255 so both table indices stay in range. For
        	// example, byte -119 becomes 137. Then 137>>>4 = 8 and 137&0x0f = 9, giving "89", or
        	// "%89" when escaped.
        	int v = in[j] & 0xFF;
        	if (escaped) hexBuf[k++] = '%';
        	hexBuf[k++] = HEX_CHAR_TABLE[v >>> 4];
        	hexBuf[k++] = HEX_CHAR_TABLE[v & 0x0f];
        }

        return new String(hexBuf, StandardCharsets.US_ASCII);
    }
}
