/*
 * Encodes the message's UTF-8 bytes with the ZXing Aztec encoder and wraps the resulting bit
 * matrix so the base class can draw it.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import java.nio.charset.Charset;

public class AztecBean extends Abstract2DBean
{

	@Override
	protected BarcodeMatrix generateBarcode(String msg) {
		AztecCode aztecCode = Encoder.encode(msg.getBytes(Charset.forName("UTF-8")));
		return new BarcodeBitMatrix(aztecCode.getMatrix());
	}

}
