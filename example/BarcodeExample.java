/*
 * Plays the caller's part: builds a generator by name, measures it and writes its SVG and PNG.
 * Usage: java -cp PART_CLASSPATH example/BarcodeExample.java NAME MESSAGE OUTPUT_FOLDER
 * For 001, -Djalnolix.canvas=PATH names the native canvas that this host loads first.
 */
import com.jalnolix.extensions.barcode.BarcodePropertyWrapper;
import com.jalnolix.extensions.barcode.BarcodeWrapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class BarcodeExample
{
	public static void main(String[] args) throws Exception
	{
		String canvas = System.getProperty("jalnolix.canvas");
		if (canvas != null)
			System.load(new File(canvas).getAbsolutePath());
		Path folder = Files.createDirectories(Path.of(args[2]));

		BarcodeWrapper barcode = BarcodeWrapper.newInstance(args[0], args[1], 300, 0, new BarcodePropertyWrapper[] {
				new BarcodePropertyWrapper("setModuleWidth", Double.valueOf(0.5)),
				new BarcodePropertyWrapper("setQuietZone", Double.valueOf(2.0)) });
		System.out.println("width x height plus quiet zone: " + barcode.getWidthPlusQuiet() + " x " + barcode.getHeightPlusQuiet());

		File svg = folder.resolve(args[0] + ".svg").toFile();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(barcode.generateBarcodeSVG()), new StreamResult(svg));
		System.out.println("SVG: " + svg);

		Path png = Files.write(folder.resolve(args[0] + ".png"), barcode.generateBarcodePNG());
		System.out.println("PNG: " + png);
		System.out.println("hex: " + barcode.generateBarcodePngAsHexString().substring(0, 32) + "...");
	}
}
