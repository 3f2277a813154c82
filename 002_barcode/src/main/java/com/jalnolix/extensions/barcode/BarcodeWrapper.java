/*
 * Wraps a barcode4j generator, built by reflection from a symbology name and property name/value
 * pairs, together with the message, resolution and orientation it will render. newInstance
 * flattens the property wrappers into alternating name/value slots.
 * createBarcodeGeneratorWithSettings resolves and instantiates the generator class, then calls
 * each matching single-argument method with its value. The instance methods reuse that configured
 * generator and the stored msg and orientation to measure the barcode or render it as an SVG DOM,
 * PNG bytes, or hex text of those bytes.
 */
package com.jalnolix.extensions.barcode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.output.svg.SVGCanvasProvider;
import org.w3c.dom.Document;

public class BarcodeWrapper
{
  private BarcodeGenerator generator = null;
  private String msg;
  /**
   * These defaults of 96 dpi and orientation 0 only last on an instance made by the protected
   * constructor; newInstance overwrites both.
   */
  private int dpi = 96;
  private int orientation = 0;
  protected BarcodeWrapper(){}
	/**
	 * Any exception from resolving, instantiating or configuring the generator propagates to the
	 * caller, and the message itself is not checked here.
	 */
	public static BarcodeWrapper newInstance(String barcodeSymbology, String msg, int dpi, int orientation, BarcodePropertyWrapper[] barcodeProperties) throws Exception 
	  {
	  	BarcodeWrapper wrapper = new BarcodeWrapper();
	    Object[] barcodeProps = null;
	    if(barcodeProperties != null && barcodeProperties.length > 0)
	    {
	      // converts the properties to an array of objects in the form method name/method parameter,
	      // ie for method SetFooBar(int foobar) a property wrapper with method name "SetFooBar" and
	      // a value such as 5 will correspond to the foobar param value
	      barcodeProps = new Object[barcodeProperties.length * 2];
	      // Property i lands at slots 2i and 2i+1, so three properties fill a six-slot array in
	      // their given order.
	      for(int i=0; i < barcodeProperties.length; ++i)
	      {
	      	barcodeProps[i * 2] = barcodeProperties[i].getMethodName();
	        barcodeProps[i * 2 + 1] = barcodeProperties[i].getPropertyValue();
	      }
	    }
	
	    // The generator is built before any field is set, so a failure throws before a wrapper is
	    // returned.
	    wrapper.generator = createBarcodeGeneratorWithSettings(barcodeSymbology, dpi, barcodeProps);
	    wrapper.msg = msg;
	    wrapper.dpi = dpi;
	    wrapper.orientation = orientation;
	    return wrapper;
	  }

	  public double getHeightPlusQuiet()
	  {
	    // Dimensions are recalculated from the stored message on every call, and the orientation
	    // is passed so the dimension object can account for rotation.
	    return this.generator.calcDimensions(msg).getHeightPlusQuiet(this.orientation);
	  }

	  public double getWidthPlusQuiet()
	  {
	    return this.generator.calcDimensions(msg).getWidthPlusQuiet(this.orientation);
	  }
	  
	/**
	 * The class comes from the resolver and is created through its no-argument constructor;
	 * settings are then applied in array order.
	 */
	private static BarcodeGenerator createBarcodeGeneratorWithSettings(String barcodeSymbology, int dpi, Object[] barcodeSettings) throws IllegalAccessException, ClassNotFoundException, InstantiationException,
      InvocationTargetException
  {
    JalnolixBarcodeClassResolver bcResolver = new JalnolixBarcodeClassResolver();
    Class bc = bcResolver.resolveBean(barcodeSymbology);
    BarcodeGenerator bean = (BarcodeGenerator)bc.newInstance();

    if(bean != null)
    {
      if(barcodeSettings != null && barcodeSettings.length > 0)
      {
        // use supplied barcode settings to set barcode properties
        Class beanClass = bean.getClass();
        if(beanClass != null)
        {
          Method[] methods = beanClass.getMethods();
          String methodName;
          Object methodParam;
          // The loop bound of length - 1 ignores an unpaired trailing name, and a later pair for
          // the same method is applied after, and so overrides, an earlier one.
          for(int s = 0; s < barcodeSettings.length - 1; s = s+2)
          {
            methodName = (String)barcodeSettings[s];
            methodParam = barcodeSettings[s+1];

            // Every public method whose name matches is tried, and a name matching no method is
            // skipped without error.
            for(int i=0; i < methods.length; ++i)
            {
              if(methods[i].getName().equals(methodName))
              {
                try
                {
                  Class[] methodParamTypes = methods[i].getParameterTypes();
                  // Conversion is only attempted for single-parameter methods; otherwise the raw
                  // value goes straight to invoke.
                  if(methodParamTypes != null && methodParamTypes.length == 1)
                  {
                    // if the expected parameter is a barcode4j or proxy type that the value is not an instance of,
                    // then first convert the value through the type's byName method
                    if((methodParamTypes[0].toString().indexOf("org.krysalis.barcode4j") != -1 && !methodParamTypes[0].isInstance(methodParam))
                        || (methodParamTypes[0].toString().indexOf("com.jalnolix.extensions.barcode.proxy.zxing") != -1 && !methodParamTypes[0].isInstance(methodParam)))
                    {
                      Method[] paramProps = methodParamTypes[0].getMethods();
                      for(int paramIndex = 0; paramIndex < paramProps.length; ++paramIndex)
                      {
                        if(paramProps[paramIndex].getName() == "byName")
                        {
                          // byName is called statically with a null receiver, and its result
                          // replaces the raw value before the setter is invoked.
                          methodParam = paramProps[paramIndex].invoke(null, methodParam);
                        }
                      }
                    }
                  }

                  // invoke barcode property method and pass through value parameter
                  try
                  {
                    methods[i].invoke(bean, methodParam);
                  }
                  catch(IllegalArgumentException e)
                  {
                    // Rethrows with the method signature and the value's runtime class, or "null",
                    // appended so the failing property can be identified.
                    throw new IllegalArgumentException(e.getMessage()+"\n\tCalling "+methods[i].toString()+" with ("+(methodParam != null ? methodParam.getClass().toString() : "null")+")");
                  }
                }
                catch(InvocationTargetException e)
                {
                  // An IllegalArgumentException thrown inside the setter is unwrapped so callers
                  // see it directly; any other cause stays wrapped in the
                  // InvocationTargetException.
                  Throwable nested = e.getCause();
                  if(nested != null && nested instanceof IllegalArgumentException)
                  {
                  	throw (IllegalArgumentException)nested;
                  }
                  throw e;
                }
              }
            }
          }
        }
      }
    }
    return bean;
  }
	/**
	 * Builds a generator from a raw name/value array and renders it to PNG in one step, throwing
	 * if no generator results.
	 */
	private static byte[] generateBarcode(String barcodeSymbology, int dpi, String msg, int format, int orientation, boolean antiAlias, Object[] barcodeProperties)
      throws Exception
  {
	  
    BarcodeGenerator bar = createBarcodeGeneratorWithSettings(barcodeSymbology, dpi, barcodeProperties);
    if(bar != null)
    {
    	return BarcodeWrapper.generateBarcodePNG(bar, dpi, msg, orientation, antiAlias);
    }
    throw new Exception("Barcode not found!");
  }
	
	private static Document generateBarcodeSVG(BarcodeGenerator generator, String msg, int orientation) throws Exception
  {
    // The SVG canvas applies the orientation itself, and its DOM is only complete once
    // generateBarcode has drawn into it.
    SVGCanvasProvider provider = new SVGCanvasProvider(orientation);
    generator.generateBarcode(provider, msg);

    return provider.getDOM();
  }
	/**
   * Generates a barcode SVG graph and returns the SVG document
   * 
   * @return the generated barcode document
   * @exception Exception
   *              thrown when issues rendering barcode graphic
   */
  public Document generateBarcodeSVG() throws Exception
  {
    return generateBarcodeSVG(this.generator, this.msg, this.orientation);
  }
  
  /**
   * Maps a nibble value 0 to 15 to its lowercase hex digit; both hex string methods share it.
   */
  static final byte[] HEX_CHAR_TABLE = new byte[]  {
    '0', '1', '2', '3',
    '4', '5', '6', '7',
    '8', '9', 'a', 'b',
    'c', 'd', 'e', 'f'    
  };

	/**
   * Generates a barcode PNG in a byte stream
   * 
   * @return the generated barcode PNG as byte stream
   */
	public byte[] generateBarcodePNG()
	{
		return BarcodeWrapper.generateBarcodePNG(this.generator, this.dpi, this.msg, this.orientation, false);
	}
	
	/**
   * Generates a barcode PNG as a hex String
   * 
   * @return the generated barcode PNG as hex string representation
     * @throws UnsupportedEncodingException 
   */
	public String generateBarcodePngAsHexString() throws UnsupportedEncodingException
	{
		final byte[] barcodeBytes = generateBarcodePNG();

    // Each byte becomes two digits, for example 0xA7 gives v = 167, v >>> 4 = 10 -> 'a' and v &
    // 0xF = 7 -> '7'.
    byte[] hexString = new byte[2 * barcodeBytes.length];
    
    {
      int hexIndex = 0;
      for (int i = 0; i < barcodeBytes.length; i++) 
      {
        // Masking turns the signed byte into 0 to 255; without it a byte such as -89 would shift
        // to a huge, out-of-range index.
        int v = barcodeBytes[i] & 0xFF;
        hexString[hexIndex++] = HEX_CHAR_TABLE[v >>> 4];
        hexString[hexIndex++] = HEX_CHAR_TABLE[v & 0xF];
      }
      
      // Every output byte is an ASCII hex digit, so decoding yields one character per byte.
      return new String(hexString, "ASCII");
    }

	}
	
	/**
   * Generates a barcode PNG as escaped hex String
   * 
   * @return the generated barcode PNG as escaped hex string representation
     * @throws UnsupportedEncodingException 
   */
  public String generateBarcodePngAsEscapedHexString() throws UnsupportedEncodingException
  {
    final byte[] barcodeBytes = generateBarcodePNG();

    // Three bytes per input byte, a '%' followed by two digits, so 0x0D becomes "%0d" and the
    // whole PNG becomes percent-escaped text.
    byte[] escapedHexString = new byte[3 * barcodeBytes.length];
    
    {
      int stringIndex = 0;
      for (int i = 0; i < barcodeBytes.length; i++) 
      {
        int v = barcodeBytes[i] & 0xFF;
        escapedHexString[stringIndex++] = '%';
        escapedHexString[stringIndex++] = HEX_CHAR_TABLE[v >>> 4];
        escapedHexString[stringIndex++] = HEX_CHAR_TABLE[v & 0xF];
      }
      
      return new String(escapedHexString, "ASCII");
    }

  }
  
	/**
   * Generates a barcode PNG in a byte stream
   * 
   * @return the generated barcode PNG as byte stream
   */
  private static byte[] generateBarcodePNG(BarcodeGenerator generator, int dpi, String msg, int orientation, boolean antiAlias)
  {
  	
    // A null generator yields null, not an empty array.
    if (generator == null) {return null;}
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      try
      {
        // Here, a BitmapCanvasProvider provides a CanvasRenderer which draws directly to
        // a bitmap.
        BitmapCanvasProvider canvas = new BitmapCanvasProvider(baos, "image/x-png", dpi, BufferedImage.TYPE_BYTE_BINARY, antiAlias, orientation);
        BarcodeDimension bd = generator.calcDimensions(msg);
        // Dimensions must be set on the canvas before drawing so the bitmap is allocated at the
        // right size for this dpi.
        canvas.establishDimensions(bd);
        generator.generateBarcode(canvas, msg);
        // finish encodes the drawn bitmap as PNG into baos; the bytes only exist after this call.
        canvas.finish();
      }
      finally
      {
        // Closing a ByteArrayOutputStream leaves its contents readable, so toByteArray below still
        // returns the data.
        baos.close();
      }
    }
    catch (IOException e)
    {

    }
    return baos.toByteArray();
  }
}
