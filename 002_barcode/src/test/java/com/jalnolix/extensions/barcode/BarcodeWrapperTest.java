/*
 * Exercises BarcodeWrapper from its caller's side, using zxing both as the reference encoder and
 * as the reader of the output. The tests measure symbol sizes under names, error correction
 * levels, quiet zones and orientation, and match SVG rectangles to the dark modules zxing
 * produces. They decode the PNG and compare its lowercase hex forms byte for byte. They also check
 * that bad setter values are rejected when the generator is built.
 */
package com.jalnolix.extensions.barcode;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BarcodeWrapperTest
{
	static final String MSG = "Hello, 002 world";
	/**
	 * Converts points to millimetres; a default-sized symbol measures its module count times this
	 * value, for example 21 × 25.4 / 72 ≈ 7.408.
	 */
	static final double POINT_MM = 25.4 / 72;

	/**
	 * The 0.5 mm module and 2 mm quiet zone here are the constants drawn() subtracts and divides
	 * by.
	 */
	static BarcodePropertyWrapper[] printable()
	{
		return new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setModuleWidth", Double.valueOf(0.5)),
				new BarcodePropertyWrapper("setQuietZone", Double.valueOf(2.0)) };
	}

	/**
	 * Gathers the "x,y" keys of non-zero cells into a set, so drawing order is irrelevant.
	 */
	static Set<String> dark(ByteMatrix m)
	{
		Set<String> cells = new HashSet<String>();
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y) != 0) cells.add(x + "," + y);
		return cells;
	}

	/**
	 * Same keys for a BitMatrix, letting the Aztec reference compare against drawn().
	 */
	static Set<String> dark(BitMatrix m)
	{
		Set<String> cells = new HashSet<String>();
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) cells.add(x + "," + y);
		return cells;
	}

	/**
	 * zxing's own Aztec encoding of the UTF-8 message with default settings, used for expected
	 * width and cells.
	 */
	static BitMatrix aztec()
	{
		return com.google.zxing.aztec.encoder.Encoder.encode(MSG.getBytes(StandardCharsets.UTF_8)).getMatrix();
	}

	@Test
	void namesAndSettingsShapeTheSymbol() throws Exception
	{
		// Defaults: one point per module and no quiet zone around the 21-module level-L symbol.
		// The spaced name "qr code" must give the same size.
		double plain = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, null).getWidthPlusQuiet();
		assertEquals(21 * POINT_MM, plain, 1e-9);
		assertEquals(plain, BarcodeWrapper.newInstance("qr code", MSG, 96, 0, null).getWidthPlusQuiet(), 1e-9);
		BarcodeWrapper high = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, new BarcodePropertyWrapper[] {
				new BarcodePropertyWrapper("setQRErrorCorrectionLevel", "H"), new BarcodePropertyWrapper("setModuleWidth", Double.valueOf(1.0)) });
		// Level H with 1 mm modules gives 29 mm, a 29-module symbol with no quiet zone.
		assertEquals(29.0, high.getWidthPlusQuiet(), 1e-9);
		// "azteccode" and "aztec" must both map to Aztec, sized by zxing's matrix width.
		assertEquals(aztec().getWidth() * POINT_MM, BarcodeWrapper.newInstance("azteccode", MSG, 96, 0, null).getWidthPlusQuiet(), 1e-9);
		assertEquals(aztec().getWidth() * POINT_MM, BarcodeWrapper.newInstance("aztec", MSG, 96, 0, null).getWidthPlusQuiet(), 1e-9);
	}

	@Test
	void orientation90SwapsWidthAndHeight() throws Exception
	{
		BarcodePropertyWrapper[] zones = { new BarcodePropertyWrapper("setQuietZone", Double.valueOf(1.0)),
				new BarcodePropertyWrapper("setVerticalQuietZone", Double.valueOf(3.0)) };
		BarcodeWrapper upright = BarcodeWrapper.newInstance("qrcode", MSG, 96, 0, zones);
		BarcodeWrapper turned = BarcodeWrapper.newInstance("qrcode", MSG, 96, 90, zones);
		// The vertical zone of 3 and horizontal zone of 1 add 6 and 2 to the square, a difference
		// of 4; a 90-degree turn trades the two measurements.
		assertEquals(upright.getWidthPlusQuiet() + 4, upright.getHeightPlusQuiet(), 1e-9);
		assertEquals(upright.getWidthPlusQuiet(), turned.getHeightPlusQuiet(), 1e-9);
		assertEquals(upright.getHeightPlusQuiet(), turned.getWidthPlusQuiet(), 1e-9);
	}

	/**
	 * Each rect origin becomes a module index: (coordinate − 2) / 0.5, rounded, so 3.0 maps to 2.
	 */
	static Set<String> drawn(String name) throws Exception
	{
		NodeList rects = BarcodeWrapper.newInstance(name, MSG, 96, 0, printable()).generateBarcodeSVG()
				.getElementsByTagNameNS("http://www.w3.org/2000/svg", "rect");
		Set<String> cells = new HashSet<String>();
		for (int i = 0; i < rects.getLength(); i++)
		{
			Element r = (Element) rects.item(i);
			cells.add(Math.round((Double.parseDouble(r.getAttribute("x")) - 2) / 0.5) + "," + Math.round((Double.parseDouble(r.getAttribute("y")) - 2) / 0.5));
		}
		return cells;
	}

	@Test
	void svgRectanglesAreTheDarkModules() throws Exception
	{
		// Equal sets mean the SVG draws exactly zxing's dark modules, and that the default level
		// is L.
		assertEquals(dark(Encoder.encode(MSG, ErrorCorrectionLevel.L).getMatrix()), drawn("qrcode"));
		assertEquals(dark(aztec()), drawn("aztec"));
	}

	/**
	 * Decodes through zxing's general reader; a missing symbol throws and fails the test.
	 */
	static String decode(byte[] png) throws Exception
	{
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	void pngDecodesToTheMessageAndHexSpellsItsBytes() throws Exception
	{
		assertEquals(MSG, decode(BarcodeWrapper.newInstance("aztec", MSG, 300, 0, printable()).generateBarcodePNG()));
		BarcodeWrapper barcode = BarcodeWrapper.newInstance("qrcode", MSG, 300, 0, printable());
		byte[] png = barcode.generateBarcodePNG();
		assertEquals(MSG, decode(png));

		// Lowercase hex of the exact PNG bytes. The escaped form prefixes each byte pair with %,
		// turning "0a1b" into "%0a%1b", and both must match bytes from an earlier call.
		String hex = HexFormat.of().formatHex(png);
		assertEquals(hex, barcode.generateBarcodePngAsHexString());
		assertEquals(hex.replaceAll("(..)", "%$1"), barcode.generateBarcodePngAsEscapedHexString());
	}

	@Test
	void badSettingsAreRejected()
	{
		assertThrows(IllegalArgumentException.class, () -> BarcodeWrapper.newInstance("qrcode", MSG, 96, 0,
				new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setQRErrorCorrectionLevel", "X") }));
		// A non-numeric value for a numeric setter must fail with a message naming the setter.
		IllegalArgumentException wrongType = assertThrows(IllegalArgumentException.class, () -> BarcodeWrapper.newInstance("qrcode", MSG, 96, 0,
				new BarcodePropertyWrapper[] { new BarcodePropertyWrapper("setModuleWidth", "wide") }));
		assertTrue(wrongType.getMessage().contains("setModuleWidth"), wrongType.getMessage());
	}
}
