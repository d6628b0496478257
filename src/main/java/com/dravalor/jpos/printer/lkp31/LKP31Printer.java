package com.dravalor.jpos.printer.lkp31;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.request.android.ARIAEngine;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

public class LKP31Printer {
	private FormPrinter formPrinter;
	private ARIAEngine ariaEngine;
	protected ESCPOS escpos;
	protected CompressJNI compJNI;
	/**
	 * Set only by SetARIA. It decides whether the text, line and box methods wrap their command in
	 * the encrypted envelope.
	 */
	private boolean bAriaEnable;
	/**
	 * Prefix of the image header. PrintBitmapXY adds 13 more bytes after it, so the header is
	 * always 16 bytes.
	 */
	private final byte[] drawImageFormCmd = { 28, 79, 77 }; // FS O M
	
	public LKP31Printer() {
		formPrinter = new FormPrinter();
		ariaEngine = ARIAEngine.getInstance();
		escpos = new ESCPOS();
		compJNI = new CompressJNI();
	}

    // Project         : ESC/POS communication library
    // Function        : This function works to enable encryption function using ARIA encryption algorithm.
    // lngAria (in)    : Encryption algorithm type
	//					 0x1 -encryption not used 
	//					 0xC0 -ARIA(192bit) 
	// RetValue        : 0, or -1 for another type (nothing is sent)
	public int SetARIA(int lngAria) throws InvalidKeyException, InterruptedException {
		// Byte 3 is overwritten in both accepted cases, so the initial 0x3 is never sent
		// unchanged.
		byte[] cmdEnableAria = {28,68,65,0x3}; //FS D A n - Enables, disables ARIA encryption
    	byte[] keyStr = "@ABCDEFGHIJKLMNOPQRSTUVW".getBytes();

		switch (lngAria) {
		case 0x1:
			cmdEnableAria[3] = 1;
			bAriaEnable = false;
			break;
		case 0xC0:
			cmdEnableAria[3] = 3;
			// The engine is keyed before the flag is set and before the printer is told. If
			// enable_ARIA throws, the flag is left unchanged and nothing is sent.
			ariaEngine.enable_ARIA(keyStr, lngAria);
			bAriaEnable = true;
			break;
		default:
			// An unknown type changes no state and sends nothing to the printer.
			return -1;
		}
		formPrinter.sendCommand(cmdEnableAria);		
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function works to call a form registered previously.
    // FormName (in)   : Name specified when a form was saved, using this forms printing the same form as previous forms by using printing function
	// RetValue        : Returned value
	public int LoadForm(String FormName) {
		formPrinter.loadForm(FormName);
		return 0;
	}
	
    // Project         : ESC/POS communication library
    // Function        : This function works to print a form called by previous function.
	// RetValue        : Returned value
	public int FormPrint() {
		formPrinter.printForm();
		return 0;
	}
	
    // Project         : ESC/POS communication library
    // Function        : This function sets text as its absolute location into a form edited before the form's final printing.
    // AbsX    (in)    : X-axis value into printable area.
    // AbsY    (in)    : Y-axis value into printable area.
    // Data    (in)    : Text data to save
	// RetValue        : Returned value
	public int PrintTextXY(int AbsX, int AbsY, String Data) throws UnsupportedEncodingException, InvalidKeyException {
		byte cmdPrintText[] = formPrinter.printTextCommand(AbsX, AbsY, Data);
		byte abCmdEnableAria[];
		
		// Envelope layout: FS D I, then the encrypted length and the plain length, each as two
		// bytes low then high. For example, 20 plain bytes encrypted to 32 give 28 68 73 32 0 20
		// 0. Each field holds at most 65535.
		if (bAriaEnable) {
			abCmdEnableAria = new byte[7];
			abCmdEnableAria[0] = 28; //FS
			abCmdEnableAria[1] = (byte)0x44; //D
			abCmdEnableAria[2] = (byte)0x49; //I
			byte[] ariaData = ariaEngine.encode_ARIA(cmdPrintText);
			abCmdEnableAria[3] = (byte)(ariaData.length%256);
			abCmdEnableAria[4] = (byte)(ariaData.length/256);
			abCmdEnableAria[5] = (byte)(cmdPrintText.length%256);
			abCmdEnableAria[6] = (byte)(cmdPrintText.length/256);
			// The envelope header must go out before the encrypted bytes it describes.
			formPrinter.sendCommand(abCmdEnableAria);
			formPrinter.sendCommand(ariaData);			
		}
		else {
			formPrinter.sendCommand(cmdPrintText);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function sets bitmap image as its absolute location into a form edited before the form's final printing
    // AbsX    (in)    : X-axis value into printable area
    // AbsY    (in)    : Y-axis value into printable area
    // BitmapArray (in): Bitmap data
	// RetValue        : Returned value
	public int PrintBitmapXY(int AbsX, int AbsY, byte[] BitmapArray) {
		int fdXL, fdXH, fdYL, fdYH;		// For calculate size of bitmap file 

		// Coordinates are split into low and high bytes; for example, 300 gives 44 and 1.
		int xL = AbsX % 256;
	    int xH = AbsX / 256;
	    int yL = AbsY % 256;
	    int yH = AbsY / 256;
		
		ImageOpener imgOp = new ImageOpener();
		byte[] bmpImg = imgOp.load(BitmapArray);
		
		// If the image cannot be loaded, nothing is sent and the method still returns 0.
		if(bmpImg != null){
			// After FS O M come 13 bytes: the position in 4 bytes, 'C', the image size in 4 bytes,
			// and the compressed length in 4 bytes.
			byte[] headerCmd = new byte[drawImageFormCmd.length + 13];
			
			System.arraycopy(drawImageFormCmd, 0, headerCmd, 0, drawImageFormCmd.length);			
			fdXL = imgOp.getDxL();													// Receiving bitmap file size			
			fdXH = imgOp.getDxH();
			fdYL = imgOp.getDyL();
			fdYH = imgOp.getDyH();
			headerCmd[0 + drawImageFormCmd.length] = (byte) xL;						// ln1
			headerCmd[1 + drawImageFormCmd.length] = (byte) xH;						// ln2
			headerCmd[2 + drawImageFormCmd.length] = (byte) yL;						// ln3
			headerCmd[3 + drawImageFormCmd.length] = (byte) yH;						// ln4
			headerCmd[4 + drawImageFormCmd.length] = (byte) 0x43;					// C (compressed)
			headerCmd[5 + drawImageFormCmd.length] = (byte) fdXL;					// ln1
			headerCmd[6 + drawImageFormCmd.length] = (byte) fdXH;					// ln2
			headerCmd[7 + drawImageFormCmd.length] = (byte) fdYL;					// ln3
			headerCmd[8 + drawImageFormCmd.length] = (byte) fdYH;					// ln4
			
            // The native calls run in a fixed order. CheckLength gives the size the buffer needs,
            // CopyLength fills that buffer, and ClearLength comes last.
            int compImgSize = compJNI.CheckLength(bmpImg, bmpImg.length);		// To get length of compressed file.
            byte[] compImg = new byte[compImgSize];
            compJNI.CopyLength(compImg, compImgSize);
            compJNI.ClearLength();

			// The compressed length is written as 4 bytes, low byte first; for example, 70000
			// gives 0x70 0x11 0x01 0x00.
			headerCmd[9 + drawImageFormCmd.length] = (byte)(compImg.length & 255);
            headerCmd[10+ drawImageFormCmd.length] = (byte)(compImg.length >> 8 & 255);
            headerCmd[11+ drawImageFormCmd.length] = (byte)(compImg.length >> 16 & 255);
            headerCmd[12+ drawImageFormCmd.length] = (byte)(compImg.length >> 24 & 255);
			// The header announces the data length, so it must precede the compressed bytes.
			formPrinter.sendCommand(headerCmd);
			formPrinter.sendCommand(compImg);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function sets bitmap image as its absolute location into a form edited before the form's final printing
    // AbsX    (in)    : X-axis value into printable area
    // AbsY    (in)    : Y-axis value into printable area
    // BitmapName (in) : Bitmap file name
	// RetValue        : Returned value
	public int PrintBitmapXY(int AbsX, int AbsY, String BitmapName) {
		int fdXL, fdXH, fdYL, fdYH;		// For calculate size of bitmap file 

		int xL = AbsX % 256;
	    int xH = AbsX / 256;
	    int yL = AbsY % 256;
	    int yH = AbsY / 256;
		
		ImageOpener imgOp = new ImageOpener();
		// Same header and compression as the byte-array overload; only the image source differs.
		byte[] bmpImg = imgOp.load(BitmapName);
		
		if(bmpImg != null){
			byte[] headerCmd = new byte[drawImageFormCmd.length + 13];
			System.arraycopy(drawImageFormCmd, 0, headerCmd, 0, drawImageFormCmd.length);			
			fdXL = imgOp.getDxL();													// Receiving bitmap file size			
			fdXH = imgOp.getDxH();
			fdYL = imgOp.getDyL();
			fdYH = imgOp.getDyH();
			headerCmd[0 + drawImageFormCmd.length] = (byte) xL;						// ln1
			headerCmd[1 + drawImageFormCmd.length] = (byte) xH;						// ln2
			headerCmd[2 + drawImageFormCmd.length] = (byte) yL;						// ln3
			headerCmd[3 + drawImageFormCmd.length] = (byte) yH;						// ln4
			headerCmd[4 + drawImageFormCmd.length] = (byte) 0x43;					// C (compressed)
			headerCmd[5 + drawImageFormCmd.length] = (byte) fdXL;					// ln1
			headerCmd[6 + drawImageFormCmd.length] = (byte) fdXH;					// ln2
			headerCmd[7 + drawImageFormCmd.length]= (byte) fdYL;					// ln3
			headerCmd[8 + drawImageFormCmd.length]= (byte) fdYH;					// ln4
			
            int compImgSize = compJNI.CheckLength(bmpImg, bmpImg.length);		// To get length of compressed file.
            byte[] compImg = new byte[compImgSize];
            compJNI.CopyLength(compImg, compImgSize);
            compJNI.ClearLength();

			headerCmd[9 + drawImageFormCmd.length] = (byte)(compImg.length & 255);
            headerCmd[10+ drawImageFormCmd.length] = (byte)(compImg.length >> 8 & 255);
            headerCmd[11+ drawImageFormCmd.length] = (byte)(compImg.length >> 16 & 255);
            headerCmd[12+ drawImageFormCmd.length] = (byte)(compImg.length >> 24 & 255);
			formPrinter.sendCommand(headerCmd);
			formPrinter.sendCommand(compImg);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function sends command as you want.
    // UserCmd (in)    : User define command
    // CmdLen  (in)    : Size of user define command
	// RetValue        : Returned value
    public int UserCommand(byte[] usercmd, int cmdlen) {
	    // A null command returns -1 and sends nothing. cmdlen is passed through unchecked.
	    if (usercmd == null) {
	    	return -1;
	    } else {
	    	formPrinter.sendCommand(usercmd, cmdlen);
	    }
		return 0;
    }

    // Project         : ESC/POS communication library
    // Function        : This function works to search for a black-mark..
	// RetValue        : Returned value
    public int BlackMarkSearch() {
    	// GS FF, sent with no parameters.
    	byte[] cmdMarkSearch = new byte[2]; //GS FF
    	cmdMarkSearch[0] = 0x1D;
    	cmdMarkSearch[1] = 0xC;
		formPrinter.sendCommand(cmdMarkSearch);

    	return 0;
    }
    

    // Project         : ESC/POS communication library
    // Function        : This function turns page mode on or off. 
    // PageMode(in)    : true:sends ESC L
	//					 false:sends ESC FF
	// RetValue        : none
	public void setPageMode(boolean pagemode) {
		// true sends ESC L and false sends ESC FF. No other state is kept here.
		if (pagemode == true) {		
			formPrinter.sendCommand(escpos.ESC_L());
		} else {
			formPrinter.sendCommand(escpos.ESC_FF());
		}
	}
    // Project         : ESC/POS communication library
    // Function        : This function selects print direction. 
	// direction(in)   : 0:left to right(default setting)
	//                   1:bottom to top;
	//                   2:right to left;
	//                   3:top to bottom;
	// RetValue        : none
	public void setPrintDirection(int direction) {
		// direction is passed through unchecked. The documented values are 0 to 3.
		formPrinter.sendCommand(escpos.ESC_T(direction));
	}

    // Project         : ESC/POS communication library
    // Function        : This function sets printable area. 
	// x(in)           : x-axis position to start printing from left-top X-position
	// y(in)           : y-axis position to start printing from left-top Y-position 
	// width(in)       : printable area width
	// height(in)      : printable area height
	// RetValue        : none
	public void setPrintingArea(int x, int y, int width, int height) {
		// Each value is split into low and high bytes, and the high byte is clamped to 255. For
		// example, x = 70000 gives xL 112 and xH 273, which is clamped to 255.
		int xL = x % 256;
	    int xH = x / 256;
	    if(xH > 255)
	    	xH = 255;
	    int yL = y % 256;
	    int yH = y / 256;
	    if(yH > 255)
	    	yH = 255;
	    int dxL = width % 256;
	    int dxH = width / 256;
	    if(dxH > 255)
	    	dxH = 255;
	    int dyL = height % 256;
	    int dyH = height / 256;
	    if(dyH > 255)
	    	dyH = 255;
		
	    formPrinter.sendCommand(escpos.ESC_W(xL, xH, yL, yH, dxL, dxH, dyL, dyH));
	}

	// Project         : ESC/POS communication library
	// function        : This function sets printable area. 
	// pageWidth(in)   : page width
	// pageHeight(in)  : page height
	// RetValue        : none
	public void setPrintingArea(int pageWidth, int pageHeight) {
		// The area starts at the origin 0,0.
		setPrintingArea(0, 0, pageWidth,  pageHeight);
	}

    // Project         : ESC/POS communication library
    // Function        : This function draws line to arbitrary position into a form edited before the form's final printing.
    // startX  (in)    : X-axis value of starting position into printable area
    // startY  (in)    : y-axis value of starting point into printable area
    // endX    (in)    : X-axis value of end point into printable area
    // endY    (in)    : y-axis value of end point into printable area
    // thick   (in)    : Line thickness
	// RetValue        : Returned value
    public int PrintLineXY(int startX, int startY, int endX, int endY, int thick) throws UnsupportedEncodingException, InvalidKeyException {
    	byte cmdPrintLine[] = formPrinter.PrintLineCommand(startX, startY, endX, endY, thick);
		byte abCmdEnableAria[];
		
		if (bAriaEnable) {
			abCmdEnableAria = new byte[7];
			abCmdEnableAria[0] = 28; //FS
			abCmdEnableAria[1] = (byte)0x44; //D
			abCmdEnableAria[2] = (byte)0x49; //I
			byte[] ariaData = ariaEngine.encode_ARIA(cmdPrintLine);
			abCmdEnableAria[3] = (byte)(ariaData.length%256);
			abCmdEnableAria[4] = (byte)(ariaData.length/256);
			abCmdEnableAria[5] = (byte)(cmdPrintLine.length%256);
			abCmdEnableAria[6] = (byte)(cmdPrintLine.length/256);
			formPrinter.sendCommand(abCmdEnableAria);
			formPrinter.sendCommand(ariaData);			
		}
		else {
			formPrinter.sendCommand(cmdPrintLine);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function draws line to arbitrary position into a form edited before the form's final printing.
    // startX  (in)    : X-axis value of starting position into printable area
    // startY  (in)    : y-axis value into printable area
    // endX    (in)    : X-axis value of end point into printable area
    // thick   (in)    : Line thickness
	// RetValue        : Returned value
    public int PrintHorizontalLine(int startX, int startY, int endX, int thick) throws UnsupportedEncodingException, InvalidKeyException {
    	// startY is passed as both the start and the end Y, so the line is horizontal.
    	byte cmdPrintLine[] = formPrinter.PrintLineCommand(startX, startY, endX, startY, thick);
		byte abCmdEnableAria[];
		
		if (bAriaEnable) {
			abCmdEnableAria = new byte[7];
			abCmdEnableAria[0] = 28; //FS
			abCmdEnableAria[1] = (byte)0x44; //D
			abCmdEnableAria[2] = (byte)0x49; //I
			byte[] ariaData = ariaEngine.encode_ARIA(cmdPrintLine);
			abCmdEnableAria[3] = (byte)(ariaData.length%256);
			abCmdEnableAria[4] = (byte)(ariaData.length/256);
			abCmdEnableAria[5] = (byte)(cmdPrintLine.length%256);
			abCmdEnableAria[6] = (byte)(cmdPrintLine.length/256);
			formPrinter.sendCommand(abCmdEnableAria);
			formPrinter.sendCommand(ariaData);			
		}
		else {
			formPrinter.sendCommand(cmdPrintLine);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function draws line to arbitrary position into a form edited before the form's final printing.
    // startX  (in)    : X-axis value into printable area
    // startY  (in)    : y-axis value of start point into printable area
    // endY    (in)    : y-axis value of end point into printable area
    // thick   (in)    : Line thickness
	// RetValue        : Returned value
    public int PrintVerticalLine(int startX, int startY, int endY, int thick) throws UnsupportedEncodingException, InvalidKeyException {
    	// startX is passed as both the start and the end X, so the line is vertical.
    	byte cmdPrintLine[] = formPrinter.PrintLineCommand(startX, startY, startX, endY, thick);
		byte abCmdEnableAria[];
		
		if (bAriaEnable) {
			abCmdEnableAria = new byte[7];
			abCmdEnableAria[0] = 28; //FS
			abCmdEnableAria[1] = (byte)0x44; //D
			abCmdEnableAria[2] = (byte)0x49; //I
			byte[] ariaData = ariaEngine.encode_ARIA(cmdPrintLine);
			abCmdEnableAria[3] = (byte)(ariaData.length%256);
			abCmdEnableAria[4] = (byte)(ariaData.length/256);
			abCmdEnableAria[5] = (byte)(cmdPrintLine.length%256);
			abCmdEnableAria[6] = (byte)(cmdPrintLine.length/256);
			formPrinter.sendCommand(abCmdEnableAria);
			formPrinter.sendCommand(ariaData);			
		}
		else {
			formPrinter.sendCommand(cmdPrintLine);
		}
		return 0;
	}

    // Project         : ESC/POS communication library
    // Function        : This function draws box to arbitrary position into a form edited before the form's final printing.
    // startX  (in)    : X-axis value of start point into printable area
    // startY  (in)    : y-axis value of start point into printable area
    // endX    (in)    : X-axis value of end point into printable area
    // endY    (in)    : y-axis value of end point into printable area
    // thick   (in)    : Line thickness
	// RetValue        : Returned value
    public int PrintBoxXY(int startX, int startY, int endX, int endY, int thick) throws UnsupportedEncodingException, InvalidKeyException {
    	// Uses the same plain or encrypted sending path as the line and text methods.
    	byte cmdPrintBox[] = formPrinter.PrintBoxCommand(startX, startY, endX, endY, thick); 
		byte abCmdEnableAria[];
		
		if (bAriaEnable) {
			abCmdEnableAria = new byte[7];
			abCmdEnableAria[0] = 28; //FS
			abCmdEnableAria[1] = (byte)0x44; //D
			abCmdEnableAria[2] = (byte)0x49; //I
			byte[] ariaData = ariaEngine.encode_ARIA(cmdPrintBox);
			abCmdEnableAria[3] = (byte)(ariaData.length%256);
			abCmdEnableAria[4] = (byte)(ariaData.length/256);
			abCmdEnableAria[5] = (byte)(cmdPrintBox.length%256);
			abCmdEnableAria[6] = (byte)(cmdPrintBox.length/256);
			formPrinter.sendCommand(abCmdEnableAria);
			formPrinter.sendCommand(ariaData);			
		}
		else {
			formPrinter.sendCommand(cmdPrintBox);
		}
		return 0;
	}
}
