/*
 * Pairs a setter name with a value to be applied reflectively to a barcode generator.
 * BarcodeWrapper.newInstance reads both through the getters.
 */
package com.jalnolix.extensions.barcode;

public class BarcodePropertyWrapper
{
	String methodName = null;
	Object propertyValue = null;
	
	protected BarcodePropertyWrapper()
	{
		// do nothing
	}

	/**
	 * The public constructors allow only String, Integer, Double, Boolean or Character values.
	 * Method.invoke unboxes these for primitive setter parameters, and a String may be converted
	 * by a byName method.
	 */
	public BarcodePropertyWrapper(String methodName, String propertyValue)
	{
		super();
		this.methodName = methodName;
		this.propertyValue = propertyValue;
	}

	public BarcodePropertyWrapper(String methodName, Integer propertyValue)
	{
		super();
		this.methodName = methodName;
		this.propertyValue = propertyValue;
	}

	public BarcodePropertyWrapper(String methodName, Double propertyValue)
	{
		super();
		this.methodName = methodName;
		this.propertyValue = propertyValue;
	}
	
	public BarcodePropertyWrapper(String methodName, Boolean propertyValue)
	{
		super();
		this.methodName = methodName;
		this.propertyValue = propertyValue;
	}

	public BarcodePropertyWrapper(String methodName, Character propertyValue)
	{
		super();
		this.methodName = methodName;
		this.propertyValue = propertyValue;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public Object getPropertyValue()
	{
		return propertyValue;
	}
}
