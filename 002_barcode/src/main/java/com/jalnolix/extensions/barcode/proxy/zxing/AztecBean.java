/*
 * Encodes the message as UTF-8 bytes into an Aztec symbol and hands its bit matrix to the shared
 * renderer.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import java.nio.charset.Charset;

public class AztecBean extends Abstract2DBean
{

    public AztecBean()
    {
    }

    protected BarcodeMatrix generateBarcode(String msg)
    {
        AztecCode aztec = Encoder.encode(msg.getBytes(Charset.forName("UTF-8")));
        return new AztecMatrix(aztec.getMatrix());
    }

}
