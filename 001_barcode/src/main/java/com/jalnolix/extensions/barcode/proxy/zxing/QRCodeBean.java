/*
 * Encodes messages with the ZXing QR encoder, using an error correction level and a hint map that
 * the setters fill in. Setters only affect output generated after they are called.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.HashMap;
import java.util.Map;

public class QRCodeBean extends Abstract2DBean
{
	private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;  //default is Low
	private Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType,Object>();
	
	@Override
	protected BarcodeMatrix generateBarcode(String msg) {
		QRCode qrCode = null;
		try {
			qrCode = Encoder.encode(msg, errorCorrectionLevel, hints);
		} catch (WriterException e) {
			//Wrap checked exception
			throw new IllegalArgumentException(e.getMessage());
		}
        return new BarcodeByteMatrix(qrCode.getMatrix());
	}
	
	public void setQRErrorCorrectionLevel(String value) {
		// The value must be an enum constant name such as "M"; any other name throws
		// IllegalArgumentException.
		errorCorrectionLevel =ErrorCorrectionLevel.valueOf(value);
	}
	
	public void setQRCompact(boolean value) {
		hints.put(EncodeHintType.QR_COMPACT, value);
	}
	
	public void setGS1Format(boolean value) {
		hints.put(EncodeHintType.GS1_FORMAT, value);
	}
	
	public void setCharacterSet(String value) {
		// The value is passed to the encoder as a character-set name hint.
		hints.put(EncodeHintType.CHARACTER_SET, value);
	}
	
}
