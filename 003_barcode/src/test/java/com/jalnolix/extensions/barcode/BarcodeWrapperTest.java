/*
 * Tests BarcodeWrapper's QR output only, using zxing's QR encoder and reader as references. The
 * tests cover sizing under level and quiet-zone settings, a 90-degree turn, SVG rectangles against
 * dark modules, PNG decoding and its lowercase hex forms, and rejection of bad settings. The PNG
 * test builds its own LuminanceSource from raw pixels instead of zxing's RGB helper.
 */
package com.jalnolix.extensions.barcode;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BarcodeWrapperTest
{
	static final String MSG = "Hello, 003 world";
	/**
	 * Millimetres per point; the default symbol size is its module count times this, for example
	 * 21 × 25.4 / 72 ≈ 7.408.
	 */
	static final double POINT_MM = 25.4 / 72;

	/**
	 * The 0.5 mm module and 2 mm quiet zone that the SVG test subtracts and divides by.
	 */
	static BarcodePropertyWrapper[] printable()
	{
		return new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setModuleWidth", Double.valueOf(0.5)),
				new BarcodePropertyWrapper("setQuietZone", Double.valueOf(2.0)) };
	}

	@Test
	void namesAndSettingsShapeTheSymbol() throws Exception
	{
		// Default: a 21-module level-L symbol at one point per module with no quiet zone. "qr
		// code" must give the same size.
		double plain = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, null).getWidthPlusQuiet();
		assertEquals(21 * POINT_MM, plain, 1e-9);
		assertEquals(plain, BarcodeWrapper.newInstance("qr code", MSG, 96, 0, null).getWidthPlusQuiet(), 1e-9);
		// A lowercase "m" must be accepted as level M: 25.0 means 25 modules at 1 mm each.
		BarcodeWrapper medium = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, new BarcodePropertyWrapper[] {
				new BarcodePropertyWrapper("setQRErrorCorrectionLevel", "m"), new BarcodePropertyWrapper("setModuleWidth", Double.valueOf(1.0)) });
		assertEquals(25.0, medium.getWidthPlusQuiet(), 1e-9);
	}

	@Test
	void orientation90SwapsWidthAndHeight() throws Exception
	{
		BarcodePropertyWrapper[] zones = { new BarcodePropertyWrapper("setQuietZone", Double.valueOf(1.0)),
				new BarcodePropertyWrapper("setVerticalQuietZone", Double.valueOf(3.0)) };
		BarcodeWrapper upright = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, zones);
		BarcodeWrapper turned = BarcodeWrapper.newInstance("qrcode", MSG, 96, 90, zones);
		// Zones of 1 horizontal and 3 vertical add 2 to the width and 6 to the height, so height
		// exceeds width by 4; the turned symbol swaps them.
		assertEquals(upright.getWidthPlusQuiet() + 4, upright.getHeightPlusQuiet(), 1e-9);
		assertEquals(upright.getWidthPlusQuiet(), turned.getHeightPlusQuiet(), 1e-9);
		assertEquals(upright.getHeightPlusQuiet(), turned.getWidthPlusQuiet(), 1e-9);
	}

	@Test
	void svgRectanglesAreTheDarkModules() throws Exception
	{
		// Each rect's x and y minus the 2 mm zone, divided by 0.5 mm and rounded, gives its module
		// index; x = 4.0 maps to 4.
		NodeList rects = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, printable()).generateBarcodeSVG()
				.getElementsByTagNameNS("http://www.w3.org/2000/svg", "rect");
		Set<String> drawn = new HashSet<String>();
		for (int i = 0; i < rects.getLength(); i++)
		{
			Element r = (Element) rects.item(i);
			drawn.add(Math.round((Double.parseDouble(r.getAttribute("x")) - 2) / 0.5) + "," + Math.round((Double.parseDouble(r.getAttribute("y")) - 2) / 0.5));
		}
		// Fills a QRCode with zxing's level-L encoding. Its matrix is square, so getMatrixWidth
		// bounds both loops.
		QRCode code = new QRCode();
		Encoder.encode(MSG, ErrorCorrectionLevel.L, code);
		Set<String> dark = new HashSet<String>();
		for (int y = 0; y < code.getMatrixWidth(); y++)
			for (int x = 0; x < code.getMatrixWidth(); x++)
				if (code.getMatrix().get(x, y) != 0) dark.add(x + "," + y);
		assertEquals(dark, drawn);
	}

	@Test
	void pngDecodesToTheMessageAndHexSpellsItsBytes() throws Exception
	{
		BarcodeWrapper barcode = BarcodeWrapper.newInstance("qrcode", MSG, 300, 0, printable());
		byte[] png = barcode.generateBarcodePNG();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		final int w = image.getWidth();
		final byte[] grey = new byte[w * image.getHeight()];
		// Row-major index i is pixel (i % w, i / w). The byte cast keeps the low eight bits of
		// each ARGB value, the blue channel, as the grey level.
		for (int i = 0; i < grey.length; i++) grey[i] = (byte) image.getRGB(i % w, i / w);
		// getRow ignores the reusable row buffer and always returns a fresh copy of row y from the
		// grey array.
		LuminanceSource source = new LuminanceSource(w, image.getHeight()) {
			public byte[] getRow(int y, byte[] row) { return Arrays.copyOfRange(grey, y * w, y * w + w); }
			public byte[] getMatrix() { return grey; }
		};
		assertEquals(MSG, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		// Lowercase hex must equal the PNG bytes from the earlier call; the escaped form adds %
		// before each pair, so "0a1b" becomes "%0a%1b".
		String hex = HexFormat.of().formatHex(png);
		assertEquals(hex, barcode.generateBarcodePngAsHexString());
		assertEquals(hex.replaceAll("(..)", "%$1"), barcode.generateBarcodePngAsEscapedHexString());
	}

	@Test
	void badSettingsAreRejected()
	{
		// Bad settings fail at construction; a wrong value type must also name the setter in its
		// message.
		assertThrows(IllegalArgumentException.class, () -> BarcodeWrapper.newInstance("qrcode", MSG, 96, 0,
				new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setQRErrorCorrectionLevel", "X") }));
		IllegalArgumentException wrongType = assertThrows(IllegalArgumentException.class, () -> BarcodeWrapper.newInstance("qrcode", MSG, 96, 0,
				new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setModuleWidth", "wide") }));
		assertTrue(wrongType.getMessage().contains("setModuleWidth"), wrongType.getMessage());
	}
}
