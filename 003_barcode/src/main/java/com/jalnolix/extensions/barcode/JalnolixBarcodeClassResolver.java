package com.jalnolix.extensions.barcode;

import org.krysalis.barcode4j.DefaultBarcodeClassResolver;

/**
 * Class resolver that additionally registers the QR code barcode type.
 */
public class JalnolixBarcodeClassResolver extends DefaultBarcodeClassResolver
{
	
	public JalnolixBarcodeClassResolver() 
	{
		super();
		// Both names map to the same QR code proxy class, so "qrcode" and "qr code" resolve to one
		// generator type.
		registerBarcodeClass("qrcode", "com.jalnolix.extensions.barcode.proxy.zxing.QRCode", true);
		registerBarcodeClass("qr code", "com.jalnolix.extensions.barcode.proxy.zxing.QRCode");

    }
}
