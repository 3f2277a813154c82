/*
 * Holds the four QR error correction levels as named constants with a case-insensitive lookup. The
 * reflective setter code in BarcodeWrapper calls byName to turn a string setting into one of these
 * constants. Equality compares names, so any instance named "M" equals ECL_M.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

/**
 * QRCodeErrorCorrectionLevel object
 * Replacement for an Enum class
 */
public class QRCodeErrorCorrectionLevel
{
	public static final QRCodeErrorCorrectionLevel ECL_L = new QRCodeErrorCorrectionLevel("L");
	public static final QRCodeErrorCorrectionLevel ECL_M = new QRCodeErrorCorrectionLevel("M");
	public static final QRCodeErrorCorrectionLevel ECL_H = new QRCodeErrorCorrectionLevel("H");
	public static final QRCodeErrorCorrectionLevel ECL_Q = new QRCodeErrorCorrectionLevel("Q");
	private String name = null;
	
	protected QRCodeErrorCorrectionLevel(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * The lookup ignores case, so "q" returns ECL_Q. Any other name throws
	 * IllegalArgumentException.
	 */
	public static QRCodeErrorCorrectionLevel byName(String name)
	{
		if (name.equalsIgnoreCase(ECL_L.getName()))
		{
			return ECL_L;
		}
		else if (name.equalsIgnoreCase(ECL_M.getName()))
		{
			return ECL_M;
		}
		else if (name.equalsIgnoreCase(ECL_H.getName()))
		{
			return ECL_H;
		}
		else if (name.equalsIgnoreCase(ECL_Q.getName()))
		{
			return ECL_Q;
		}
		
		throw new IllegalArgumentException("Invalid ErrorCorrectionLevel: " + name);
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof QRCodeErrorCorrectionLevel))
		{
			return false;
		}
		return this.getName().equals(((QRCodeErrorCorrectionLevel)obj).getName());
	}
}
