/*
 * Extends the barcode4j lookup from barcode names to implementing classes, so the QR code names
 * and the Aztec names resolve to proxy classes under the proxy.zxing package instead of the
 * library's defaults.
 */
package com.jalnolix.extensions.barcode;

import org.krysalis.barcode4j.DefaultBarcodeClassResolver;

public class JalnolixBarcodeClassResolver extends DefaultBarcodeClassResolver {
    public JalnolixBarcodeClassResolver() {
        // Override qrcode implementation to use ZXing one instead
        registerBarcodeClass("qrcode", "com.jalnolix.extensions.barcode.proxy.zxing.QRCode", true);
        // Each two-argument call adds an extra name for the class that was just registered with
        // the flag set.
        registerBarcodeClass("qr code", "com.jalnolix.extensions.barcode.proxy.zxing.QRCode");
        
        registerBarcodeClass("azteccode", "com.jalnolix.extensions.barcode.proxy.zxing.Aztec", true);
        registerBarcodeClass("aztec", "com.jalnolix.extensions.barcode.proxy.zxing.Aztec");
    }
}
