/*
 * Draws QR codes through barcode4j's bean interface, with the ZXing encoder building the module
 * matrix. Both calcDimensions(String) and generateBarcode encode the message with the current
 * error correction level. The resulting square matrix is then sized or drawn using square modules
 * of moduleWidth, offset by the quiet zones. The level starts at L and changes through
 * setQRErrorCorrectionLevel.
 */
package com.jalnolix.extensions.barcode.proxy.zxing;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.Canvas;
import org.krysalis.barcode4j.output.CanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class QRCodeBean extends AbstractBarcodeBean
{
	/**
	 * One module is 1/72 inch, converted to millimetres, which is about 0.353.
	 */
	protected static final double DEFAULT_MODULE_WIDTH = UnitConv.in2mm(1.0 / 72);

	private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;

	public QRCodeBean()
	{
		// Height is unused, since modules are square and getBarHeight returns moduleWidth.
		this.height = 0.0d;
		this.moduleWidth = DEFAULT_MODULE_WIDTH;
	}

	/**
	 * The symbol is shifted right by the quiet zone, or sits at 0 when there is none.
	 */
	private double getStartX()
	{
		double startX = 0;
		if (this.hasQuietZone())
		{
			startX = this.getQuietZone();
		}
		return startX;
	}

	private double getStartY()
	{
		double startY = 0;
		if (this.hasQuietZone())
		{
			startY = this.getVerticalQuietZone();
		}
		return startY;
	}

	/** {@inheritDoc} */
	public void generateBarcode(CanvasProvider canvas, String msg)
	{
		// A null or empty message is rejected before encoding.
		if ((msg == null) || (msg.length() == 0))
		{ throw new NullPointerException("Parameter msg must not be empty"); }

		double moduleWidth = this.getModuleWidth();

		// The message is encoded once here and the result is reused for both sizing and drawing.
		QRCode code = this.getQRCode(msg);
		BarcodeDimension dim = this.calcDimensions(code);

		Canvas canvasWrapper = new Canvas(canvas);
		canvasWrapper.establishDimensions(dim);
		{
			// The matrix is indexed [row][column]. With moduleWidth 0.5 and both quiet zones 2,
			// the dark cell x=3, y=5 is drawn at (3.5, 4.5).
			byte[][] matrix = code.getMatrix().getArray();

			double startX = getStartX();
			double startY = getStartY();

			for (int x = 0; x < code.getMatrixWidth(); x++)
			{
				for (int y = 0; y < code.getMatrixWidth(); y++)
				{
					if (matrix[y][x] != 0)
					{
						canvasWrapper.drawRectWH(startX + x * moduleWidth, startY + y * moduleWidth, moduleWidth, moduleWidth);
					}
				}
			}
		}
	}
	
	/**
	 * Levels are compared by name, and an unmatched value leaves the current level as it is.
	 */
	public void setQRErrorCorrectionLevel(QRCodeErrorCorrectionLevel ecl)
	{
		if (ecl.equals(QRCodeErrorCorrectionLevel.ECL_L)) {
			this.errorCorrectionLevel = ErrorCorrectionLevel.L;
		} else if (ecl.equals(QRCodeErrorCorrectionLevel.ECL_M)) {
			this.errorCorrectionLevel = ErrorCorrectionLevel.M;
		} else if (ecl.equals(QRCodeErrorCorrectionLevel.ECL_H)) {
			this.errorCorrectionLevel = ErrorCorrectionLevel.H;
		} else if (ecl.equals(QRCodeErrorCorrectionLevel.ECL_Q)) {
			this.errorCorrectionLevel = ErrorCorrectionLevel.Q;
		}
	}

	private QRCode getQRCode(String msg)
	{
		QRCode code = null;
		try
		{
			code = new QRCode();
			Encoder.encode(msg, this.errorCorrectionLevel, code);
		}
		catch (WriterException e)
		{
			// Encoding failures become IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage());
		}
		return code;
	}

	/** {@inheritDoc} */
	public BarcodeDimension calcDimensions(String msg)
	{
		// Encoding failures, such as too much data for the chosen level, reach the caller.
		QRCode code = this.getQRCode(msg);
		return this.calcDimensions(code);
	}

	private BarcodeDimension calcDimensions(QRCode code)
	{
		int symbolW = 0;
		if (code != null)
		{
			symbolW = code.getMatrixWidth();
		}
		double symbolWidth = getModuleWidth() * symbolW;
		double startX = getStartX();
		double startY = getStartY();
		// A 21-module matrix at the default width is about 7.41 wide, plus twice each quiet zone.
		return new BarcodeDimension(symbolWidth, symbolWidth, symbolWidth + 2 * startX, symbolWidth + 2 * startY, startX, startY);
	}

	public double getVerticalQuietZone()
	{
		// With no vertical quiet zone set, the horizontal one is used.
		if (this.quietZoneVertical != null)
		{
			return this.quietZoneVertical;
		}
		else
		{
			return this.getQuietZone();
		}
	}

	public double getBarWidth(int index)
	{
		// modules are square
		return this.moduleWidth;
	}
	
	public double getBarHeight()
	{
		// modules are square
		return this.moduleWidth;
	}
}
