/*
 * Encodes the message as a QR code at an error correction level that defaults to L. The level can
 * be changed through setQRErrorCorrectionLevel, which BarcodeWrapper can reach by method name from
 * its property list.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public class QRCodeBean extends Abstract2DBean
{

    private ErrorCorrectionLevel errorCorrectionLevel;

    public QRCodeBean()
    {
        errorCorrectionLevel = ErrorCorrectionLevel.L;
    }
    
    protected BarcodeMatrix generateBarcode(String msg)
    {
        QRCode qrCode = null;

        try
        {
            qrCode = Encoder.encode(msg, errorCorrectionLevel);
        }
        catch (WriterException we)
        {
            // The checked WriterException becomes unchecked because the abstract method declares
            // no exceptions; measuring and rendering both pass it on.
            throw new IllegalArgumentException(we.getMessage());
        }

        return new QRCodeMatrix(qrCode.getMatrix());
    }

    public void setQRErrorCorrectionLevel(String s)
    {
        // valueOf needs an exact constant name such as "L", "M", "Q" or "H"; any other string
        // throws IllegalArgumentException.
        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(s);
    }

}
