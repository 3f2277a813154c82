/*
 * Presents a ZXing QR ByteMatrix as a BarcodeMatrix, passing cell values through unchanged so the
 * renderer draws any nonzero cell as dark.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.qrcode.encoder.ByteMatrix;

class QRCodeMatrix implements BarcodeMatrix
{
    
    ByteMatrix byteMatrix;
    
    public QRCodeMatrix(ByteMatrix byteM)
    {
        this.byteMatrix = byteM;
    }
    
    public int getWidth()
    {
        return byteMatrix.getWidth();
    }
    
    public int getHeight()
    {
        return byteMatrix.getHeight();
    }
    
    public byte getValue(int x, int y)
    {
        return byteMatrix.get(x, y);
    }
    
}
