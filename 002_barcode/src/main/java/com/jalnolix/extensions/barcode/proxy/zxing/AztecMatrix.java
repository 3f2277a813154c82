/*
 * Presents a ZXing BitMatrix as a BarcodeMatrix, reporting each set bit as 1 and each clear bit as
 * 0 for the renderer's nonzero test.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.common.BitMatrix;

class AztecMatrix implements BarcodeMatrix
{

    BitMatrix bitMatrix;

    public AztecMatrix(BitMatrix matrix)
    {
        this.bitMatrix = matrix;
    }
    
    public int getWidth() 
    {
        return bitMatrix.getWidth();
    }
    public int getHeight() 
    {
        return bitMatrix.getHeight();
    }
    
    // @return The value of the specified bar
    public byte getValue(int x, int y) 
    {
        return (byte)(bitMatrix.get(x, y)?1:0);
    }

}
