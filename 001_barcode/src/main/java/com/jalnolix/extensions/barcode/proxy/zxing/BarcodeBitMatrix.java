/*
 * Adapts a ZXing BitMatrix to BarcodeMatrix.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.common.BitMatrix;

class BarcodeBitMatrix implements BarcodeMatrix {
	
	BitMatrix bitMatrix = null;
		
	public BarcodeBitMatrix(BitMatrix matrix) {
		bitMatrix = matrix;
	}
		
	public int getWidth() {
		return bitMatrix.getWidth();
	}
	public int getHeight() {
		return bitMatrix.getHeight();
	}
	public byte getValue(int x, int y) {
		// A set bit becomes 1 and a clear bit becomes 0, so the renderer draws only the set
		// modules.
		return(bitMatrix.get(x, y) ? (byte) 1 :  (byte) 0);
	}

}
