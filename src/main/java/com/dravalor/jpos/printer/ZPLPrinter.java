package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ZPLPrinter class is for Zpl Language Printing API.
 */
public class ZPLPrinter {
	
	private static final String defaultCharset = "ISO-8859-1";
	RequestQueue requestQueue;
	private String charset;
	protected boolean startXA = false;

	private int blockingTimeout = 5000;
	     

	private DeviceConnection connection;

    public ZPLPrinter(String charSet){
        this.charset = charSet;
        requestQueue = RequestQueue.getInstance();
    }

    public ZPLPrinter(String charset, DeviceConnection connection){
        this.charset = charset;
        this.requestQueue = connection.getQueue();
        this.connection = connection;
    }

    private int readByteData(byte[] buffer) throws IOException, InterruptedException {
        int readData;
        // Without a connection the read goes through a BlockingReadStatus limited by
        // blockingTimeout; a connection of any type other than WiFi or USB returns -1 without
        // reading.
        if (this.connection == null) {
            BlockingReadStatus blockingReadStatus = new BlockingReadStatus(blockingTimeout);
            readData = blockingReadStatus.readData(buffer);
        } else if (this.connection instanceof WiFiPortConnection) {
            readData = this.connection.readData(buffer);
        } else if (this.connection instanceof USBPortConnection) {
            // Only the USB path applies blockingTimeout to the device before reading; the WiFi
            // path reads with whatever timeout the connection already has.
            this.connection.setDevTimeout(blockingTimeout);
            readData = this.connection.readData(buffer);
        } else {
            readData = -1;
        }
        return readData;
    }

    public ZPLPrinter(){
    	this(defaultCharset);
    }

    public ZPLPrinter(DeviceConnection connection) {
        this(defaultCharset, connection);
    }

     /**
     * Sets the Language character set.
     *
     * @param charSet The charset to be used. 
     */
	public void setCharSet(String charSet){
		this.charset = charSet;
	}

    /**
     * Set the international font of label.
     *
     * @param internationalFont The encoding.
     */
	public void setInternationalFont(int internationalFont){
        String CI = "^CI" + internationalFont;
		// When no label is open this opens one and sets startXA, so the later check always sees
		// true and no ^XZ is queued; the label stays open until endPage.
		if(startXA == false){
			requestQueue.addRequest("^XA".getBytes());
			startXA = true;
		}
		
		requestQueue.addRequest(CI.getBytes());
		
		// Only reached with startXA true, since it was set just above.
		if(startXA == false){
			requestQueue.addRequest("^XZ".getBytes());
		}
		
	}

    /**
     * Marks the beginning of a label and
     * signals the printer to expect data for one or more labels.
     */
	public void startPage(){
		// Calling this twice queues ^XA only once, because startXA stays true until endPage.
		if(startXA == false){
			String XA = "^XA";
			requestQueue.addRequest(XA.getBytes());
			startXA = true;
		}
	}

    /**
     * Sets the end of a label and indicate the number of copies to print.
     *
     * @param quantity Prints total quantity of the same label.
     */
	public void endPage(int quantity){
		endPage(quantity, 0, 0, "N");
	}

     /**
     *  Sets the end of a label and
     *  sets the ^PQ quantity, pause, replicates and last parameter.
     *
     * @param quantity Prints total quantity of the same label.
     * @param pause  Number of labels to print before printer pauses.
     * @param replicates  Number of total serial numbers.
     * @param order Last ^PQ parameter.
     */
	public void endPage(int quantity, int pause, int replicates, String order){
		// Does nothing when no label is open, so calling endPage twice queues ^PQ and ^XZ only
		// once.
		if(startXA == true){
			// With the one-argument form this becomes "^PQ3,0,0,N" for a quantity of 3.
			String PQ = "^PQ" + quantity + "," + pause + "," + replicates + "," + order;
			String XZ = "^XZ";
			requestQueue.addRequest(PQ.getBytes());
			requestQueue.addRequest(XZ.getBytes());
			
			// Clearing the flag lets the next startPage or setting call open a new label.
			startXA = false;
		}
	}

     /**
     * Sets print speed.
     *
     * @param speed Print speed.
     */
	public void setSpeed(String speed){
		String PR = "^PR" + speed;
		// Same open-label rule as setInternationalFont: ^XA is queued only when no label is open,
		// and the label is left open afterwards.
		if(startXA == false){
			requestQueue.addRequest("^XA".getBytes());
			startXA = true;
		}
		
		requestQueue.addRequest(PR.getBytes());
		
		if(startXA == false){
			requestQueue.addRequest("^XZ".getBytes());
		}
		
	}

    /**
     * Sets darkness modification.
     *
     * @param darkness Darkness value.
     */
	public void setDarkness(String darkness){
		String SD = "~SD" + darkness;
		// Same open-label rule as setSpeed; the ~SD command is queued inside the open label.
		if(startXA == false){
			requestQueue.addRequest("^XA".getBytes());
			startXA = true;
		}
		
		requestQueue.addRequest(SD.getBytes());
		
		if(startXA == false){
			requestQueue.addRequest("^XZ".getBytes());
		}
		
	}

	    /**
     * Sets the parameters of a printer.
     *
     * @param orientation Label orientation value.
     * @param mTrack  Specifies the media tracking.
     * @param width  Specifies the label's width in dots.
     * @param height  Specifies the label's length in dots.
     */
	public void setupPrinter(char orientation, char mTrack, int width, int height){
        String PO = "^PO" + orientation;
        String MN = "^MN" + mTrack;
        String PW = "^PW" + width;
        String LL = "^LL" + height;

		// Queued without checking startXA, so it lands in whichever label is open or outside any
		// label.
		requestQueue.addRequest((PO+MN+PW+LL).getBytes());
		
	}

	    /**
     * Prints text data.
     *
     * @param deviceFont Specifies device font.
     * @param orientation Label orientation value.
     * @param height Specifies the height of a character in dots.
     * @param width  Specifies the width of a character in dots.
     * @param x    Specifies the X value in dots.
     * @param y    Specifies the Y value in dots.
     * @param data Data to print.
     * @param mode Character string field data.
     * @param increment Character string field incrementer
     * @exception UnsupportedEncodingException
     */
	public void printTextFormat(char deviceFont, char orientation, int height, int width, int x, int y,
		String data, String mode, String increment) throws UnsupportedEncodingException {
		
		String FO = "^FO" + x + "," + y;
		String A = "^A" + deviceFont + orientation + "," + height + "," + width;
		String FDFS = "^FD" + data;
		
		// The ^SF serialisation suffix is added only when both mode and increment are given;
		// printText passes null for both.
		if(mode != null && increment != null){
			FDFS += "^SF" + mode + "," + increment;
		}
		
		// ^FS must close the field after the data and any ^SF so the next ^FO starts a new field.
		FDFS += "^FS";
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(A.getBytes(charset));
		requestQueue.addRequest(FDFS.getBytes(charset));
		
	}

	    /**
     * Prints the ASCII text
     *
     * @param deviceFont Specifies device font.
     * @param orientation Label orientation value.
     * @param height Specifies the height of a character in dots.
     * @param width  Specifies the width of a character in dots.
     * @param x    Specifies the X value in dots.
     * @param y    Specifies the Y value in dots.
     * @param data Data to print.
     * @exception UnsupportedEncodingException
     */
	public void printText(char deviceFont, char orientation, int height,
			int width, int x, int y, String data) 
	  throws UnsupportedEncodingException {
		printTextFormat(deviceFont, orientation, height, width, x, y, data, null, null);
	}

	    /**
     * Sets barcode parameters to its respective values or resets to printer defaults.
     *
     * @param barcodeProp Width, ratio, height
     */
	public void setBarcodeField(ArrayList<String> barcodeProp){
		StringBuffer sb = new StringBuffer("^BY");
		
		// A null or empty list queues nothing, not even a bare "^BY", so the printer keeps its
		// current barcode defaults.
		if(barcodeProp != null){
			Iterator<String> iter = barcodeProp.iterator();
			if ( iter.hasNext() ){
				// Values are comma-joined without a trailing comma; for example "2", "3.0", "10"
				// gives "^BY2,3.0,10".
				sb.append(iter.next());
				while ( iter.hasNext() ){
					sb.append(',');
					sb.append(iter.next());
				}
				requestQueue.addRequest(sb.toString().getBytes());
			}	
		} 
	}

    /**
     * Prints barcode data.
     *
     * @param barcodeType Specifies the barcode type font.
     * @param barcodeProp Specifies the properties for barcode.
     *                    e.g., orientation, check, width, ratio, text-print, zero
     * @param x    Specifies the X value in dots.
     * @param y    Specifies the Y value in dots.
     * @param data Data to print.
     * @exception UnsupportedEncodingException
     */
	public void printBarcode(String barcodeType, ArrayList<String> barcodeProp, int x, int y, String data) 
	  throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("^FO" + x + "," + y);
		sb.append(barcodeType);
		if(barcodeProp != null){
			Iterator<String> iter = barcodeProp.iterator();
			// An empty, non-null list makes the whole barcode a no-op, while a null list still
			// prints the barcode with no parameters.
			if ( iter.hasNext() ){
				sb.append(iter.next());
				while ( iter.hasNext() ){
					sb.append(',');
					sb.append(iter.next());
				}
			} else {
				return;
			}
		} 
		
		sb.append("^FD");
		sb.append(data);
		sb.append("^FS");
		// Field origin, barcode command, parameters and data go as one request, so no other
		// command can fall between them in the queue.
		requestQueue.addRequest(sb.toString().getBytes(charset));
	}

    /**
     * Prints graphic image.
     *
     * @param filename Graphic name.
     * @param x    Specifies the X value in dots.
     * @param y    Specifies the Y value in dots.
     * @exception IOException
     */
	public void printImage(String filename, int x, int y) throws IOException{
		String FO = "^FO" + x + "," + y;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter converter = new MobileImageConverter();
		int[][] tpix = imageLoader.imageLoad(filename); 
		int byteWidth = converter.getByteWidth(tpix.length);
		byte[] img = converter.convertBitImage(tpix, imageLoader.getThresHoldValue());
		
		int byteCount = img.length;
		// The binary ^GF header gives the byte count twice, as total and as field count, followed
		// by the bytes per row; the raw bitmap follows as the next request, so the three requests
		// must stay in this order.
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
		
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(img);
	}

    /**
     * Prints graphic image.
     *
     * @param bitmap Bitmap object.
     * @param x    Specifies the X value in dots.
     * @param y    Specifies the Y value in dots.
     * @exception IOException
     */
	public void printImage(Bitmap bitmap, int x, int y) throws IOException{
		String FO = "^FO" + x + "," + y;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(bitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
		
		int byteCount = bimg.length;
		// Same header and ordering rule as the file-based printImage: the raw bytes must directly
		// follow this header.
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
		
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);
	}

	/**
	 * Renders text black on white into a bitmap exactly fixWidthDots wide, wrapping lines to that
	 * width; an alignment other than 0, 1 or 2 leaves the layout null, and the bitmap creation
	 * then throws.
	 */
	private Bitmap DravalorDrawText(String aString, int fixWidthDots, int textSizeDots, int msgAlignment) {
		Bitmap b;
		TextPaint mFillPaint;


		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);
		mFillPaint.setTextSize(textSizeDots);


		StaticLayout mTextLayout = null;


		// 0 = left, 1 = center, 2 = right
		switch (msgAlignment) {
			case 0:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);
				break;

			case 1:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_CENTER, 1.0F,0.0F, false);
				break;

			case 2:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_OPPOSITE, 1.0F,0.0F, false);
				break;

			default:
				break;
		}




		// Height comes from the wrapped layout, so longer text or narrower width yields a taller
		// bitmap.
		b = Bitmap.createBitmap(fixWidthDots, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// Fills the bitmap white first, because the later threshold conversion would otherwise
		// print the unpainted background.
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}



	/**
	 * Same as the plain variant, with the typeface applied only when non-null so the paint default
	 * is kept otherwise.
	 */
	private Bitmap DravalorDrawText(Typeface typeface, String aString, int fixWidthDots, int textSizeDots, int msgAlignment) {
		Bitmap b;
		TextPaint mFillPaint;


		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);

		if(typeface!=null) {
			mFillPaint.setTypeface(typeface);
		}

		mFillPaint.setTextSize(textSizeDots);


		StaticLayout mTextLayout = null;


		switch (msgAlignment) {
			case 0:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);
				break;

			case 1:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_CENTER, 1.0F,0.0F, false);
				break;

			case 2:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_OPPOSITE, 1.0F,0.0F, false);
				break;

			default:
				break;
		}




		b = Bitmap.createBitmap(fixWidthDots, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}



	/**
	 * Same rendering as the typeface variant plus style flags; bold is synthetic and italic is a
	 * horizontal skew of -0.25, not an italic face.
	 */
	private Bitmap DravalorDrawText(Typeface typeface, boolean isBold, boolean isItalic, boolean isUnderLine, String aString, int fixWidthDots, int textSizeDots, int msgAlignment) {
		Bitmap b;
		TextPaint mFillPaint;


		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);

		if(typeface!=null) {
			mFillPaint.setTypeface(typeface);
		}
		mFillPaint.setFakeBoldText(isBold);
		if(isItalic)
		{
			mFillPaint.setTextSkewX(-0.25f);
		}
		else
		{
			mFillPaint.setTextSkewX(0);
		}

		mFillPaint.setUnderlineText(isUnderLine);


		mFillPaint.setTextSize(textSizeDots);


		StaticLayout mTextLayout = null;


		switch (msgAlignment) {
			case 0:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);
				break;

			case 1:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_CENTER, 1.0F,0.0F, false);
				break;

			case 2:

				mTextLayout = new StaticLayout(aString, mFillPaint, fixWidthDots, Layout.Alignment.ALIGN_OPPOSITE, 1.0F,0.0F, false);
				break;

			default:
				break;
		}




		b = Bitmap.createBitmap(fixWidthDots, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}


	private int absX;
	private int absY;



	/**
	 * Sets the origin used by the printAndroidFont overloads that take no printX and printY; it
	 * keeps its value for later calls until set again.
	 */
	public void setAndroidXY(int xPOS, int yPOS){

		absX = xPOS;
		absY = yPOS;

	}


	public void printAndroidFont(String textString, int widthDots, int textSize, int msgAlignment) throws IOException{

		Bitmap textBitmap = DravalorDrawText(textString, widthDots, textSize, msgAlignment);
		// Uses the stored origin, which is 0,0 if setAndroidXY was never called.
		String FO = "^FO" + absX + "," + absY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

		int byteCount = bimg.length;
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);

	}



	public void printAndroidFont(Typeface typeface, String textString, int widthDots, int textSize, int msgAlignment) throws IOException{

		Bitmap textBitmap = DravalorDrawText(typeface, textString, widthDots, textSize, msgAlignment);
		String FO = "^FO" + absX + "," + absY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

		int byteCount = bimg.length;
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);

	}


	public void printAndroidFont(Typeface typeface, boolean isBold, String textString, int widthDots, int textSize, int msgAlignment) throws IOException{

		Bitmap textBitmap = DravalorDrawText(typeface, isBold, false, false, textString, widthDots, textSize, msgAlignment);
		String FO = "^FO" + absX + "," + absY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

		int byteCount = bimg.length;
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);

	}



	public void printAndroidFont(Typeface typeface, boolean isBold, boolean isItalic, String textString, int widthDots, int textSize, int msgAlignment) throws IOException{

		Bitmap textBitmap = DravalorDrawText(typeface, isBold, isItalic, false, textString, widthDots, textSize, msgAlignment);
		String FO = "^FO" + absX + "," + absY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

		int byteCount = bimg.length;
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);

	}


	public void printAndroidFont(Typeface typeface, boolean isBold, boolean isItalic, boolean isUnderLine, String textString, int widthDots, int textSize, int msgAlignment) throws IOException{

		Bitmap textBitmap = DravalorDrawText(typeface, isBold, isItalic, isUnderLine, textString, widthDots, textSize, msgAlignment);
		String FO = "^FO" + absX + "," + absY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);
		int byteWidth = mConverter.getByteWidth(img.length);

		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

		int byteCount = bimg.length;
		String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);

	}


	/**
	 * Ignores fixWidthDots; the bitmap width is the measured text width rounded up to a whole
	 * multiple of 8 dots.
	 */
	private Bitmap DravalorDrawText(String aString, int fixWidthDots, int textSizeDots) {
		Bitmap b;
		TextPaint mFillPaint;

		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);
		mFillPaint.setTextSize(textSizeDots);



		float textWidth = mFillPaint.measureText(aString);

		// Round the measured text width up to a multiple of 8 dots
		int justifyWidth = (int)(textWidth / 8);
		float remainder = textWidth % 8;
		if(remainder > 0){
			justifyWidth = justifyWidth+1;
		}

		justifyWidth = justifyWidth  * 8;


		StaticLayout mTextLayout = null;


		// Lines wrap at the rounded width, which is never less than the measured width.
		mTextLayout = new StaticLayout(aString, mFillPaint, justifyWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);

		b = Bitmap.createBitmap(justifyWidth, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}



	/**
	 * Same width rounding as the untyped variant; the typeface is applied only when non-null, and
	 * fixWidthDots is not used.
	 */
	private Bitmap DravalorDrawText(Typeface typeface, String aString, int fixWidthDots, int textSizeDots) {
		Bitmap b;
		TextPaint mFillPaint;

		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);

		if(typeface!=null) {
			mFillPaint.setTypeface(typeface);
		}
		mFillPaint.setTextSize(textSizeDots);




		float textWidth = mFillPaint.measureText(aString);

		int justifyWidth = (int)(textWidth / 8);
		float remainder = textWidth % 8;
		if(remainder > 0){
			justifyWidth = justifyWidth+1;
		}

		justifyWidth = justifyWidth  * 8;


		StaticLayout mTextLayout = null;


		mTextLayout = new StaticLayout(aString, mFillPaint, justifyWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);

		b = Bitmap.createBitmap(justifyWidth, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}




	/**
	 * Combines the rounded-width rendering with the bold, skew and underline flags; fixWidthDots
	 * is not used here either.
	 */
	private Bitmap DravalorDrawText(Typeface typeface, boolean isBold, boolean isItalic, boolean isUnderLine, String aString, int fixWidthDots, int textSizeDots) {
		Bitmap b;
		TextPaint mFillPaint;

		mFillPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG |TextPaint.ANTI_ALIAS_FLAG)	;
		mFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		mFillPaint.setColor(Color.BLACK);

		if(typeface!=null) {
			mFillPaint.setTypeface(typeface);
		}
		mFillPaint.setFakeBoldText(isBold);
		if(isItalic)
		{
			mFillPaint.setTextSkewX(-0.25f);
		}
		else
		{
			mFillPaint.setTextSkewX(0);
		}

		mFillPaint.setUnderlineText(isUnderLine);


		mFillPaint.setTextSize(textSizeDots);




		float textWidth = mFillPaint.measureText(aString);

		int justifyWidth = (int)(textWidth / 8);
		float remainder = textWidth % 8;
		if(remainder > 0){
			justifyWidth = justifyWidth+1;
		}

		justifyWidth = justifyWidth  * 8;


		StaticLayout mTextLayout = null;


		mTextLayout = new StaticLayout(aString, mFillPaint, justifyWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,0.0F, false);

		b = Bitmap.createBitmap(justifyWidth, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		c.drawPaint(paint);

		c.save();
		c.translate(0, 0);
		mTextLayout.draw(c);
		c.restore();

		return b;
	}



	// Returns -1 without printing when the rendered text is wider than widthDots, otherwise 0.
	public int printAndroidFont(int printX, int printY, String textString,  int widthDots, int textSize) throws IOException{
		int rtn = 0;
		Bitmap textBitmap = DravalorDrawText(textString, widthDots, textSize);
		String FO = "^FO" + printX + "," + printY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);

		// The bitmap width rounded to whole bytes and given in dots; for a 48-dot bitmap this is
		// 48 when getByteWidth rounds to bytes.
		int field = mConverter.getByteWidth(img.length)*8;

		// The check runs after rendering, so too-wide text is still drawn but nothing is queued
		// and -1 is returned.
		if(field > widthDots){
			rtn = -1;
		}else{

			int byteWidth = mConverter.getByteWidth(img.length);

			byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

			int byteCount = bimg.length;
			String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";

			requestQueue.addRequest(FO.getBytes(charset));
			requestQueue.addRequest(GF.getBytes(charset));
			requestQueue.addRequest(bimg);

		}
		
		return rtn;
	}
	
	
public int printAndroidFont(int printX, int printY, Typeface typeface, String textString,  int widthDots, int textSize) throws IOException{
	    int rtn = 0;
		Bitmap textBitmap = DravalorDrawText(typeface, textString, widthDots, textSize);
		String FO = "^FO" + printX + "," + printY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);

		// Same width check as the untyped overload: nothing is queued when the field exceeds
		// widthDots.
		int field = mConverter.getByteWidth(img.length)*8;

		if(field > widthDots){
			rtn = -1;
		}else{
			int byteWidth = mConverter.getByteWidth(img.length);
	
			byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
	
			int byteCount = bimg.length;
			String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
	
			requestQueue.addRequest(FO.getBytes(charset));
			requestQueue.addRequest(GF.getBytes(charset));
			requestQueue.addRequest(bimg);
		}
			
		return rtn;
	}


    public int printAndroidFont(int printX, int printY, Typeface typeface, boolean isBold, String textString, int widthDots, int textSize) throws IOException{
	    int rtn = 0;
		Bitmap textBitmap = DravalorDrawText(typeface, isBold, false, false, textString, widthDots, textSize);
		String FO = "^FO" + printX + "," + printY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);

		int field = mConverter.getByteWidth(img.length)*8;

		if(field > widthDots){

			rtn = -1;

		}else{

			int byteWidth = mConverter.getByteWidth(img.length);
	
			byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
	
			int byteCount = bimg.length;
			String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
	
			requestQueue.addRequest(FO.getBytes(charset));
			requestQueue.addRequest(GF.getBytes(charset));
			requestQueue.addRequest(bimg);

		}
		
		return rtn;
		
	}



     public int printAndroidFont(int printX, int printY, Typeface typeface, boolean isBold, boolean isItalic,  String textString,  int widthDots, int textSize) throws IOException{
        int rtn = 0;
		Bitmap textBitmap = DravalorDrawText(typeface, isBold, isItalic, false, textString, widthDots, textSize);
		String FO = "^FO" + printX + "," + printY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);

      	int field = mConverter.getByteWidth(img.length)*8;

		if(field > widthDots){

			rtn = -1;

		}else{

			int byteWidth = mConverter.getByteWidth(img.length);
	
			byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
	
			int byteCount = bimg.length;
			String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
	
			requestQueue.addRequest(FO.getBytes(charset));
			requestQueue.addRequest(GF.getBytes(charset));
			requestQueue.addRequest(bimg);
            
   	    }
            
		return rtn;
	}
	
	
	public int printAndroidFont(int printX, int printY, Typeface typeface, boolean isBold, boolean isItalic, boolean isUnderLine, String textString,  int widthDots, int textSize) throws IOException{
	    int rtn = 0;
		Bitmap textBitmap = DravalorDrawText(typeface, isBold, isItalic, isUnderLine, textString, widthDots, textSize);
		String FO = "^FO" + printX + "," + printY;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();

		int[][] img = imageLoader.getByteArray(textBitmap);

		int field = mConverter.getByteWidth(img.length)*8;

		if(field > widthDots){

			rtn = -1;

		}else{

			int byteWidth = mConverter.getByteWidth(img.length);
	
			byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
	
			int byteCount = bimg.length;
			String GF = "^GFB," + byteCount + "," + byteCount + "," + byteWidth + ",";
	
			requestQueue.addRequest(FO.getBytes(charset));
			requestQueue.addRequest(GF.getBytes(charset));
			requestQueue.addRequest(bimg);
		}
			
		return rtn;
	}

	    /**
     * Creates a diagonal line/box at location specified.
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param width  left to right in dots.
     * @param height top to bottom in dots.
     * @param lineThickness the thickness of the line
     * @param color   color of line
     * @param diagonalRightLeft direction of the diagonal
     */
	public void printDiagonalLine(int x, int y, int width, int height, int lineThickness, char color, char diagonalRightLeft){
		String GD  = "^GD" + width + "," + height + "," + lineThickness + "," + color + "," + diagonalRightLeft;
		
		// ^FO must be queued before the graphic command because it sets that field's origin.
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(GD.getBytes());
	}

	    /**
     * Creates a circle at the location specified.
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param CircleDiameter overall diameter
     * @param lineThickness border thickness
     * @param color   color of line
     */
	public void printCircle(int x, int y, int CircleDiameter, int lineThickness, char color){
	
		String GC = "^GC" + CircleDiameter + "," + lineThickness+ "," + color;
		
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(GC.getBytes());
		
	}

	    /**
     * Creates an ellipse at the location specified.
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param width  horizontal dimension
     * @param height vertical dimension
     * @param lineThickness border thickness
     * @param color   color of line
     */
	public void printEllipse(int x, int y, int width, int height, int lineThickness, char color){
	
		String GE = "^GE" + width + "," + height + "," + lineThickness+ "," + color;
		
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(GE.getBytes());
		
	}
	
	    /**
     * Creates a rectangle at the location specified.
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param width  left to right in dots.
     * @param height top to bottom in dots.
     * @param lineThickness the thickness of the lines
     * @param color   color of line
     * @param rounding degree of corner rounding
     */
	public void printRectangle(int x, int y, int width, int height, int lineThickness, char color, int rounding){
		String GB = "^GB" + width + "," + height+ "," + lineThickness+ "," + color + "," + rounding;
		
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(GB.getBytes());
	}

	    /**
     * Prints a PDF417 bar code
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param orient orientation parameter
     * @param securityLevel security level parameters
     * @param numOfColumns data columns to encode
     * @param numOfRow data rows of the symbol
     * @param truncateRight PDF truncation
     * @param Data          the Data to encode
     * @exception UnsupportedEncodingException
     */
	public void printPDF417(int x, int y, char orient, int securityLevel, int numOfColumns, int numOfRow, char truncateRight, String Data)
	  throws UnsupportedEncodingException {
		
		ArrayList<String> barProp = new ArrayList<String>();
		barProp.add(String.valueOf(orient));
		// The empty entry keeps the row-height parameter at its position with no value, so the
		// later parameters stay in their slots.
		barProp.add("");
		barProp.add(Integer.toString(securityLevel));
		barProp.add(Integer.toString(numOfColumns));		
		barProp.add(Integer.toString(numOfRow));
		barProp.add(String.valueOf(truncateRight));
		
		
		String B7 = "^B7"; 
		
		printBarcode(B7, barProp, x, y, Data);	
	}

    /**
     * Prints a 2D barcode
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param model  model parameters.
     * @param mag   magnification parameters.
     * @param errCorrectionLevel Error Correction Level parameters
     * @param data          the Data to encode
     * @exception UnsupportedEncodingException
     */
	public void printQRCode(int x, int y, int model, int mag, char errCorrectionLevel, String data)
	  throws UnsupportedEncodingException {
		
		ArrayList<String> barProp = new ArrayList<String>();
		
		
		// The orientation is always normal; the caller cannot change it here.
		barProp.add("N");					// orientation
		barProp.add(Integer.toString(model));	// model
		barProp.add(Integer.toString(mag));		// mag
		barProp.add(String.valueOf(errCorrectionLevel));
		
		
		String BQ = "^BQ"; 
		
		printBarcode(BQ, barProp, x, y, data);
		
	}	

	  /**
     * Prints a Data Matrix
     *
     * @param x X value in dots.
     * @param y Y value in dots.
     * @param orientation orientation parameter
     * @param quality  Quality level parameter
     * @param columns Data columns to encode
     * @param rows    rows to encode
     * @param Data          the Data to encode
     * @exception UnsupportedEncodingException
     */
	public void printDataMatrix(int x, int y, char orientation, int quality, int columns, int rows, String Data)
	  throws UnsupportedEncodingException {
		ArrayList<String> barProp = new ArrayList<String>();
		barProp.add(String.valueOf(orientation));
		// The empty entry holds the element-height position blank so that quality, columns and
		// rows stay in their slots.
		barProp.add("");
		barProp.add(Integer.toString(quality));
		barProp.add(Integer.toString(columns));		
		barProp.add(Integer.toString(rows));
				
		String BX = "^BX";
		
		printBarcode(BX, barProp, x, y, Data);
	}
	    /**
     * Gets the printer emulation. 
     *
     * @return Emulation value, or -1 if it could not be read.
     */
	public int getEmulation(){
		byte[] buffer = new byte[8];
	
		requestQueue.addRequest(new byte[]{0x1C, 0x45, 0x43});
		
		int rin = -1;
		
		try{
			// Waits briefly after queuing the query so the printer has time to answer before the
			// blocking read.
			Thread.sleep(100);
			int readLen = readByteData(buffer);
			// The status byte is the last byte read; a read of zero or a negative length throws an
			// index error, which is swallowed so -1 is returned.
			rin = buffer[readLen-1];
			
		} catch(Exception e){ }
		return rin;
	}

	    /**
     * Gets the printer version, returns the printer model value.
     *
     * @return Model value (1 for LK-B30), or -1 if no response was read.
     */
	public int getModel(){
		// Starts at 2, which is returned when a reply arrives that holds "LK-P" but not "LK-B30".
		int rin = 2;
		
		byte[] szRep = new byte[256];
		requestQueue.addRequest(new byte[]{0x1B, 0x76});
		
		try{
			Thread.sleep(100);
			
			int iLen = readByteData(szRep);
			// A reply of zero or fewer bytes, or any exception during the wait or read, yields -1.
			if(iLen > 0){
				 String strModel = new String(szRep,0,iLen);
				 if(strModel.indexOf("LK-B30") != -1){
				        rin = 1;
				 }else if(strModel.indexOf("LK-P") == -1){
					 rin = 0;
				 }
			}else{
				rin = -1;
			}
		} catch(Exception e){ 
			rin = -1;
		}
		
		return rin;
		
	}

    /**
     * Write data to printer directly.
     *
     * @param command Direct command value to be written.
     * @exception UnsupportedEncodingException
     */	
	public void directCommand(String command) throws UnsupportedEncodingException{
		
		// Sent as is, with no ^XA or ^XZ added and no change to startXA.
		requestQueue.addRequest(command.getBytes(charset));
		
	}

	    /**
     * Read data from printer directly.
     *
     * @param buffer Buffer that receives the response.
     * @return Number of bytes read from the printer.
     * @exception  IOException
     * @exception  InterruptedException
     */		
    public int readData(byte[] buffer) throws IOException, InterruptedException{

        // Uses the same connection-dependent path and timeout as the status queries.
        return readByteData(buffer);

    }
	
}
