/*
 * A grid of module values addressed by column x and row y.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

public interface BarcodeMatrix {
	public int getWidth();
	public int getHeight();	
	public byte getValue(int x, int y);
}
