/*
 * Wraps a native drawing handle returned as a long and passes it to static native functions for
 * each operation. The expected order is: create, then any rectangle and text calls, then
 * finish_and_save with a file type to get the encoded bytes, then release. The handle is
 * per-instance state shared by every method.
 */
package com.jalnolix.extensions.barcode.output;

public class JalnolixCanvasJniImpl 
{
	private JalnolixCanvasJniImpl(long drawPtr)
	{
		this.drawPtr = drawPtr;
	}
	
	/**
	 * Returns null rather than an object when the native side reports failure by returning 0. The
	 * int resolution widens to the native float parameter.
	 */
	public static JalnolixCanvasJniImpl create(int resolution, int width, int height, float orientation, boolean antiAlias, String col, String colText, String colBackground)
	{
		long newDrawPtr = create_obj(resolution, width, height, orientation, antiAlias, col, colText, colBackground);
		if (newDrawPtr != 0)
			return new JalnolixCanvasJniImpl(newDrawPtr);
		return null;
	}
	
	public void release()
	{
		// The field is cleared before the native release, so any later call on this object passes
		// 0 instead of the freed handle.
		long drawPtr = this.drawPtr;
		this.drawPtr = 0;
		
		release_obj(drawPtr);
	}
	
	public void deviceFillRect(double x, double y, double sx, double sy)
	{
		JalnolixCanvasJniImpl.fill_rect(drawPtr, x, y, sx, sy);
	}
			
	public void deviceText(String text, double x, double y, double sx, String fontName, double fontSize, int align)
	{
		// The font size is narrowed to float to match the native signature.
		JalnolixCanvasJniImpl.draw_text(drawPtr, text, x, y, sx, fontName, (float)fontSize, align);
	}
		
	public  byte[] finishAndSave(String ft)
	{
		return JalnolixCanvasJniImpl.finish_and_save(drawPtr, ft);
	}
		
    private static native long create_obj(float resolution, int width, int height, float orientation, boolean antiAlias, String col, String colText, String colBackground);
    private static native void release_obj(long base); 
    
	private static native void fill_rect(long base, double x, double y, double sx, double sy);
	private static native void draw_text(long base, String text, double x, double y, double sx, String fontName, float fontSize, int align);
	private static native byte[] finish_and_save(long base, String ft);
	

	private long drawPtr = 0;
	
}
