/*
 * Adapts the ZXing QR ByteMatrix to BarcodeMatrix so the base renderer can draw QR output.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.qrcode.encoder.ByteMatrix;

class BarcodeByteMatrix implements BarcodeMatrix {
	
	ByteMatrix byteMatrix = null;
	
	public BarcodeByteMatrix(ByteMatrix matrix) {
		byteMatrix = matrix;
	}
		
		public int getWidth() {
			return byteMatrix.getWidth();
		}
		public int getHeight() {
			return byteMatrix.getHeight();
		}
		public byte getValue(int x, int y) {
			// The cell value is returned as a byte, and the renderer fills any cell that is
			// nonzero.
			return byteMatrix.get(x, y);
		}

}
