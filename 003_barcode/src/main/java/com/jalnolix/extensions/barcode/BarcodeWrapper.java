/*
 * Builds a barcode4j generator from a type name and renders one fixed message with it as PNG
 * bytes, hex text or an SVG DOM. newInstance resolves the type to a generator class through
 * JalnolixBarcodeClassResolver, creates it, and calls each named setter reflectively, turning
 * string values into the library's enum-like types where needed. The generator, message, dpi and
 * orientation are kept in fields that every later call reads, and each render or size query
 * encodes the message again. newInstance is the only way in, since the constructor is protected.
 */
package com.jalnolix.extensions.barcode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.output.svg.SVGCanvasProvider;
import org.w3c.dom.Document;

public class BarcodeWrapper
{
	/**
	 * Stays null until newInstance assigns it; every instance method reads it.
	 */
	private BarcodeGenerator generator = null;
	private String msg;
	/**
	 * The default is always replaced by newInstance; only the bitmap canvas uses it, and SVG
	 * output ignores it.
	 */
	private int dpi = 96;
	private int orientation = 0; // orientation degrees

	protected BarcodeWrapper()
	{
		// do nothing
	}
	
	/**
	 * Wrappers are flattened into alternating name and value slots, so two wrappers give [name0,
	 * value0, name1, value1]. A null or empty list leaves settings null and the generator keeps
	 * its defaults. Resolution, instantiation and setter failures reach the caller.
	 */
	public static BarcodeWrapper newInstance(String type, String msg, int dpi, int orientation, BarcodePropertyWrapper[] barcodePropertyWrapperList) throws Exception
	{
		BarcodeWrapper barcodeObj = new BarcodeWrapper();	
		
		Object [] settings = null;
		if(barcodePropertyWrapperList != null && barcodePropertyWrapperList.length > 0)
		{
			settings = new Object [barcodePropertyWrapperList.length * 2];
			for (int i = 0; i < barcodePropertyWrapperList.length; i++)
			{
				settings[2 * i] = barcodePropertyWrapperList[i].getMethodName();
				settings[2 * i + 1] = barcodePropertyWrapperList[i].getPropertyValue();
			}
		}
		barcodeObj.generator = createBarcodeGeneratorWithSettings(type, dpi, settings);
		
		barcodeObj.msg = msg;		
		barcodeObj.dpi = dpi;
		barcodeObj.orientation = orientation;
		return barcodeObj;
	}
	
	/**
	 * Each call re-encodes msg and passes orientation, so a rotated symbol reports its rotated
	 * extent, quiet zone included.
	 */
	public double getHeightPlusQuiet()
	{
		return generator.calcDimensions(msg).getHeightPlusQuiet(orientation);
	}

	public double getWidthPlusQuiet()
	{
		return generator.calcDimensions(msg).getWidthPlusQuiet(orientation);
	}

	// create and initialize barcode generator object
	private static BarcodeGenerator createBarcodeGeneratorWithSettings(String type, int dpi, Object [] settings) throws IllegalAccessException, ClassNotFoundException, InstantiationException, InvocationTargetException
	{
		// create barcode generator - arg is the type of barcode to be created 
		JalnolixBarcodeClassResolver jalnolixBarcodeClassResolver = new JalnolixBarcodeClassResolver();
		// Type names registered by JalnolixBarcodeClassResolver, such as "qrcode", resolve
		// alongside barcode4j's own names.
		Class <?> barcodeClass = jalnolixBarcodeClassResolver.resolveBean(type);
		BarcodeGenerator generator = (BarcodeGenerator) barcodeClass.newInstance();
		
		//start processing settings
		if (generator != null && settings != null && settings.length > 0)
		{						
			Class <?> c = generator.getClass();
			if(c != null)
			{
				// get methods
				Method [] mthds = c.getMethods();
				// settings are pairs of setter name and value
				for(int i = 0; i < settings.length - 1; i += 2)
				{
					String methodNameStr = (String) settings[i];	
					Object valueObj = settings[i + 1];
					// Every public method with that name, inherited ones included, is called in
					// turn; a name with no match is skipped silently.
					for(int j = 0; j < mthds.length; j ++)
					{
						if (mthds[j].getName().equals(methodNameStr))
						{
							try
							{
								Class<?>[] paramTypes = mthds[j].getParameterTypes();
								// Value conversion is only considered for one-argument methods.
								if(paramTypes != null && paramTypes.length == 1)
								{
									boolean paramTypeIsEnum = false;
									// Class.toString gives "class " plus the full name. A value is
									// converted only when the parameter type sits in one of these
									// two packages and the value is not already an instance of it,
									// for example the string "m" for a QRCodeErrorCorrectionLevel
									// parameter.
									if(paramTypes[0].toString().indexOf("org.krysalis.barcode4j") != -1 && !paramTypes[0].isInstance(valueObj))
									{
										paramTypeIsEnum = true;
									}
									if(paramTypes[0].toString().indexOf("com.jalnolix.extensions.barcode.proxy.zxing") != -1 && !paramTypes[0].isInstance(valueObj))
									{
										paramTypeIsEnum = true;
									}
									
									// check if param is of an Enum type
									if (paramTypeIsEnum)
									{
										// convert the value with the static byName method of the parameter type
										Method [] knownTypeMthds = paramTypes[0].getMethods();
										// The static byName of the parameter type is called with a
										// null target, and its result replaces the raw value.
										for (int k = 0;k < knownTypeMthds.length ; k++)
										{
											if (knownTypeMthds[k].getName() == "byName")
											{
												valueObj = knownTypeMthds[k].invoke(null, valueObj);
											}
										}
									}
								}
	
								try
								{
									// Method.invoke unboxes wrapper values, so an Integer can feed
									// an int parameter.
									mthds[j].invoke(generator, valueObj);
								}
								catch(IllegalArgumentException e)
								{
									// Adds the method signature and the value's class to the
									// message, so a type mismatch can be traced to its setting.
									throw new IllegalArgumentException(e.getMessage() + "\n\t" + "Calling " + mthds[j].toString() + " with (" + (valueObj != null ? valueObj.getClass().toString() : "null") + ")");
								}
							}
							catch(InvocationTargetException e)
							{
								// IllegalArgumentException thrown by the called method are exposed 
								Throwable throwSourceObj = e.getCause();
								// Failures raised inside a setter or inside byName arrive wrapped.
								// An IllegalArgumentException is unwrapped, so for example
								// "Invalid ErrorCorrectionLevel: x" reaches the caller directly.
								if(throwSourceObj != null && throwSourceObj instanceof IllegalArgumentException)
								{
									throw (IllegalArgumentException) throwSourceObj;
								}
								else
								{
									throw e;
								}
							}
						}
					}
				}
			}
		}
		return generator;
	}

	private static byte[] generateBarcode(String type, int dpi, String msg, int heightPlusQuiet, int orientation, boolean antiAlias, Object [] settings) throws Exception
	{
		BarcodeGenerator generator = null;
		if (null != (generator = createBarcodeGeneratorWithSettings(type, dpi, settings)))
		{
			return generateBarcodePNG(generator, dpi, msg, orientation, antiAlias);
		}
		else
		{
			throw new Exception ("Barcode not found!");
		}
	}

	// generate barcode and save as SVG document
	private static Document generateBarcodeSVG(BarcodeGenerator generator, String msg, int angle) throws Exception
	{
		// "svg" is the element namespace prefix, and angle rotates the drawing.
		SVGCanvasProvider canvasProvider	= new SVGCanvasProvider("svg", angle);
		generator.generateBarcode(canvasProvider, msg);
		return  canvasProvider.getDOM();
	}

	public Document generateBarcodeSVG() throws Exception
	{
		return generateBarcodeSVG(generator, msg, orientation);
	}

	/**
	 * Maps a 4-bit value from 0 to 15 to its lowercase hex digit.
	 */
	static final byte[] HEX_CHAR_TABLE = {
		'0', '1', '2', '3',
		'4', '5', '6', '7',
		'8', '9', 'a', 'b',
		'c', 'd', 'e', 'f'
	};


	public byte[] generateBarcodePNG()
	{
		return generateBarcodePNG(generator, dpi, msg, orientation, false);
	}
	
	/**
	 * Gives two characters per PNG byte; a signed byte of -1 is masked to 255 and written as "ff".
	 */
	public String generateBarcodePngAsHexString() throws UnsupportedEncodingException
	{
	    byte[] binaryBarcode = generateBarcodePNG();
	    byte[] hexBarcode = new byte[2 * binaryBarcode.length];
	    int h = 0;
	    for (int i = 0; i < binaryBarcode.length; i++)
	    {
	    	int b = ( binaryBarcode[i] & 0xff);
	    	hexBarcode[h++] = HEX_CHAR_TABLE[b >>> 4];
	    	hexBarcode[h++] = HEX_CHAR_TABLE[b & 0xf];
	    }
	    binaryBarcode = null;
	    return new String(hexBarcode, "ASCII");
	}

	/**
	 * Gives three characters per byte in percent-escaped form, so 0x0A becomes "%0a" and the
	 * result is three times the PNG length.
	 */
	public String generateBarcodePngAsEscapedHexString() throws UnsupportedEncodingException
	{
	    byte[] binaryBarcode = generateBarcodePNG();
	    byte[] hexBarcode = new byte[3 * binaryBarcode.length];
	    int h = 0;
	    for (int i = 0; i < binaryBarcode.length; i++)
	    {
	    	int b = ( binaryBarcode[i] & 0xff);

	    	hexBarcode[h++] = '%';
	    	hexBarcode[h++] = HEX_CHAR_TABLE[b >>> 4];
	    	hexBarcode[h++] = HEX_CHAR_TABLE[b & 0xf];
	    }
	    binaryBarcode = null;
	    return new String(hexBarcode, "ASCII");
	}
	// generate barcode and save as PNG document
	private static byte[] generateBarcodePNG(BarcodeGenerator generator, int dpi, String msg, int orientation, boolean antiAlias)
	{
		if(generator == null)
		{
			return null;
		}
		
		// A 1-bit black-and-white image keeps the PNG small.
		int pixelFormat = BufferedImage.TYPE_BYTE_BINARY; // black and white image

		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			BitmapCanvasProvider canvas = new BitmapCanvasProvider(
					os, "image/x-png", // create PNG
					dpi, // set resolution
					pixelFormat,
					antiAlias,
					orientation); // rotate by orientation

			// Dimensions must be set before drawing so the bitmap gets its size; finish then
			// writes the PNG into os.
			canvas.establishDimensions(generator.calcDimensions(msg)); // gets barcode dimension
			generator.generateBarcode(canvas, msg); // generate barcode image
			canvas.finish();
		}
		catch(IOException ioe)
		{
			// we write into a ByteArrayOutputStream, no IO error possible
		}
		finally
		{
			try
			{
				// Closing a ByteArrayOutputStream has no effect, and toByteArray below still
				// returns the written bytes.
				os.close();
			}
			catch (IOException e)
			{
			}
		}
		// return byte array - to put it in Stream when method is called
		return os.toByteArray();
	}
}
