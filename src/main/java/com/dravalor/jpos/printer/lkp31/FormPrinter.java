/*
 * Builds printer commands for stored forms and queues each one on a RequestQueue rather than
 * writing to a port. Every command starts with the two bytes 0x1C 0x4F, then a selector byte and,
 * for drawing, little-endian coordinates. saveForm sends a count command and then one buffer of
 * form records cut out by FormFileLoader. loadForm names a form by a 12-byte id, and printForm
 * queues the print command. The sendCommand overrides route inherited ESCPOSPrinter output into
 * the same queue.
 */
package com.dravalor.jpos.printer.lkp31;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.jpos.request.RequestQueue;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class FormPrinter extends ESCPOSPrinter {
	private final byte[] saveFormCmd		= {0x1C, 0x4F, 0x73};
	private final byte[] formListPrintCmd	= {0x1C, 0x4F, 0x44, 0x70};
	private final byte[] formListGetCmd	= {0x1C, 0x4F, 0x44, 0x63};
	private final byte[] eraseAllFormCmd 	= {0x1C, 0x4F, 0x2A};

	
	private final byte[] printFormCmd		= {0x1C, 0x4F, 0x50};
	private final byte[] loadFormCmd		= {0x1C, 0x4F, 0x4C};
	
	private final byte[] drawTextFormCmd	= {0x1C, 0x4F, 0x54};
	private final byte[] drawImageFormCmd	= {0x1C, 0x4F, 0x4D};
	private final byte[] drawLineFormCmd	= {0x1C, 0x4F, 0x49};
	private final byte[] drawBoxFormCmd	= {0x1C, 0x4F, 0x47};
	
	/**
	 * Charset name used by getBytes in printTextCommand; an unsupported name surfaces there as
	 * UnsupportedEncodingException.
	 */
	private String characterSet;
	
	private RequestQueue requestQueue;
	
	public FormPrinter (String encode) {
		characterSet = encode;
		// Taken from RequestQueue.getInstance(); every request below is added to it in call order.
		requestQueue = RequestQueue.getInstance();
	}
	
	public FormPrinter() {
		this("EUC-KR");
	}
	
	public void receiveFormInfo() {
		requestQueue.addRequest(formListGetCmd);
	}
	
	public void printFormInfo() {
		requestQueue.addRequest(formListPrintCmd);
	}
	
	public void deleteAllForms() {
		requestQueue.addRequest(eraseAllFormCmd);
	}
	
	public void saveForm(String[] filepaths) {
		byte[] cmdbuffer = new byte[saveFormCmd.length + 1];
		int nOffset = 0;
		// The count is sent as one byte, so only its low 8 bits go out: 300 files would be sent as
		// 44.
		int nSaveFormNumber = filepaths.length;
		System.arraycopy(saveFormCmd, 0, cmdbuffer, 0, saveFormCmd.length);
	//	the number of forms to save
		cmdbuffer[saveFormCmd.length] = (byte)nSaveFormNumber;
		// Queued before the data, so the count reaches the queue ahead of the form records.
		requestQueue.addRequest(cmdbuffer);
		
		FormFileLoader fileLoader = new FormFileLoader();
		
		// Sized by raw file lengths, which are at least each extracted length, so the copies fit;
		// bytes past the last copy stay zero and are queued with it. A path whose form can't be
		// extracted yields null, and arraycopy then throws.
		cmdbuffer = new byte[fileLoader.calcFileSizes(filepaths)];
		for (int i = 0 ; i < nSaveFormNumber ; i++) {
			byte[] data = fileLoader.loadFormData(filepaths[i]);
			System.arraycopy(data, 0, cmdbuffer, nOffset, data.length);
			nOffset += data.length;
		}
		
		requestQueue.addRequest(cmdbuffer);
				
	}

	/**
	 * Same two-request sequence as the String[] overload; each File is read through its path.
	 */
	public void saveForm(File[] filepaths) {
		byte[] cmdbuffer = new byte[saveFormCmd.length + 1];	
		int nOffset = 0;
		int nSaveFormNumber = filepaths.length;
		System.arraycopy(saveFormCmd, 0, cmdbuffer, 0, saveFormCmd.length);
		//	the number of forms to save
		cmdbuffer[saveFormCmd.length] = (byte)nSaveFormNumber;
		requestQueue.addRequest(cmdbuffer);
		
		FormFileLoader fileLoader = new FormFileLoader();
		
		cmdbuffer = new byte[fileLoader.calcFileSizes(filepaths)];
		for (int i = 0 ; i < nSaveFormNumber ; i++) {
			byte[] data = fileLoader.loadFormData(filepaths[i].getPath());
			System.arraycopy(data, 0, cmdbuffer, nOffset, data.length);
			nOffset += data.length;
		}
		
		requestQueue.addRequest(cmdbuffer);
		
	}
	
	public void loadForm(String formId) {
		byte[] cmdbuffer = new byte[loadFormCmd.length + 12];
		
		// Forces the id to exactly 12 characters: "A1" gets 10 trailing spaces, and a 15-character
		// id loses its last 3.
		if (formId.length() <= 12) {
			while (formId.length() < 12) {
				formId = formId.concat(" ");
			}
		} else {
			formId = formId.substring(0, 12);
		}
		
		System.arraycopy(loadFormCmd, 0, cmdbuffer, 0, loadFormCmd.length);
		// Copies formId.length() bytes of the default-charset encoding, so an id of 12 single-byte
		// characters fills the 12 slots exactly.
		System.arraycopy(formId.getBytes(), 0, cmdbuffer, loadFormCmd.length, formId.length());
		requestQueue.addRequest(cmdbuffer);
	}
	
	public void printForm() {
		requestQueue.addRequest(printFormCmd);
	}
	

	protected byte[] printTextCommand(int x, int y, String text) throws UnsupportedEncodingException {
		// Splits each coordinate into low and high bytes: x = 300 gives xL = 44 and xH = 1.
		int xL = x % 256;
		int xH = x / 256;
		int yL = y % 256;
		int yH = y / 256;
		byte[] textData = text.getBytes(characterSet);
		byte[] cmdbuffer = new byte[drawTextFormCmd.length + 5 + textData.length];
		System.arraycopy(drawTextFormCmd, 0, cmdbuffer, 0, drawTextFormCmd.length);
		cmdbuffer[drawTextFormCmd.length + 0] = (byte)xL;
		cmdbuffer[drawTextFormCmd.length + 1] = (byte)xH;
		cmdbuffer[drawTextFormCmd.length + 2] = (byte)yL;
		cmdbuffer[drawTextFormCmd.length + 3] = (byte)yH;
		// The encoded length travels in one byte, so this layout carries 0 to 255 bytes of text;
		// three Hangul characters in EUC-KR count 6.
		cmdbuffer[drawTextFormCmd.length + 4] = (byte)textData.length;
		System.arraycopy(textData, 0, cmdbuffer, drawTextFormCmd.length + 5, textData.length);
		return cmdbuffer;
	}
	
	protected void printTextOnForm(int x, int y, String text) throws UnsupportedEncodingException {
		requestQueue.addRequest( printTextCommand(x, y, text) );
	}

	//imagepath: Path of image file
	protected void printImageOnForm(int x, int y, String imagepath) {
		int xL = x % 256;
		int xH = x / 256;
		int yL = y % 256;
		int yH = y / 256;
		// A fresh ImageOpener is made for each call; its width and height getters are read only
		// after load, because load runs the conversion they report on.
		ImageOpener io = new ImageOpener();
		byte[] imageData = io.load(imagepath);
		
		// A failed load returns null, and then nothing is queued and no error reaches the caller.
		if (imageData != null) {
			byte[] cmd = new byte[drawImageFormCmd.length + 9 + imageData.length];
			System.arraycopy(drawImageFormCmd, 0, cmd, 0, drawImageFormCmd.length);
			// Fixed indices follow the three-byte prefix: x and y at 3 to 6, the byte 'N' at 7,
			// image width and height low/high bytes at 8 to 11, and the converted bits from 12.
			cmd[3] = (byte)xL;
			cmd[4] = (byte)xH;
			cmd[5] = (byte)yL;
			cmd[6] = (byte)yH;
			cmd[7] = 'N';
			cmd[8] = (byte)io.getDxL();
			cmd[9] = (byte)io.getDxH();
			cmd[10] = (byte)io.getDyL();
			cmd[11] = (byte)io.getDyH();
			System.arraycopy(imageData, 0, cmd, drawImageFormCmd.length + 9, imageData.length);
			requestQueue.addRequest(cmd);
		}
	}
	
	/**
	 * 이미지 데이터 배열로부터 폼에 이미지를 그림
	 * @param x
	 * @param y
	 * @param barr
	 */
	protected void printImageOnForm(int x, int y, byte[] barr) {
		int xL = x % 256;
		int xH = x / 256;
		int yL = y % 256;
		int yH = y / 256;
		ImageOpener io = new ImageOpener();
		// Same command layout as the path overload; only the image source differs.
		byte[] imageData = io.load(barr);
		
		if (imageData != null) {
			byte[] cmd = new byte[drawImageFormCmd.length + 9 + imageData.length];
			System.arraycopy(drawImageFormCmd, 0, cmd, 0, drawImageFormCmd.length);
			cmd[3] = (byte)xL;
			cmd[4] = (byte)xH;
			cmd[5] = (byte)yL;
			cmd[6] = (byte)yH;
			cmd[7] = 'N';
			cmd[8] = (byte)io.getDxL();
			cmd[9] = (byte)io.getDxH();
			cmd[10] = (byte)io.getDyL();
			cmd[11] = (byte)io.getDyH();
			System.arraycopy(imageData, 0, cmd, drawImageFormCmd.length + 9, imageData.length);
			requestQueue.addRequest(cmd);
		}
	}
	
	@Override
	protected void sendCommand(byte[] cmd) {
		sendCommand(cmd, cmd.length);
	}
	
	@Override
	protected void sendCommand(byte[] cmd, int length) {
		if (length > 0) {
			// Copies the first length bytes into a new array, so later changes to the caller's
			// buffer don't alter the queued request.
			byte[] buffer = new byte[length];
			System.arraycopy(cmd, 0, buffer, 0, buffer.length);
			requestQueue.addRequest(buffer);
		} else if (cmd != null) {
			requestQueue.addRequest(cmd);
		}
	}
	
	
	/**
	 * Each coordinate is sent low byte (L) first, then high byte (H). dotSize is sent as one byte.
	 */
	protected byte[] PrintLineCommand(int startX, int startY, int endX, int endY, int dotSize) throws UnsupportedEncodingException {
		int startXL = startX % 256;
		int startXH = startX / 256;
		int startYL = startY % 256;
		int startYH = startY / 256;
		int endXL = endX % 256;
		int endXH = endX / 256;
		int endYL = endY % 256;
		int endYH = endY / 256;
		
		
		// Three prefix bytes plus nine parameter bytes give a 12-byte command.
		byte[] cmdbuffer = new byte[drawLineFormCmd.length + 9];
		System.arraycopy(drawLineFormCmd, 0, cmdbuffer, 0, drawLineFormCmd.length);
		cmdbuffer[drawLineFormCmd.length + 0] = (byte)startXL;
		cmdbuffer[drawLineFormCmd.length + 1] = (byte)startXH;
		cmdbuffer[drawLineFormCmd.length + 2] = (byte)startYL;
		cmdbuffer[drawLineFormCmd.length + 3] = (byte)startYH;
		cmdbuffer[drawLineFormCmd.length + 4] = (byte)endXL;
		cmdbuffer[drawLineFormCmd.length + 5] = (byte)endXH;
		cmdbuffer[drawLineFormCmd.length + 6] = (byte)endYL;
		cmdbuffer[drawLineFormCmd.length + 7] = (byte)endYH;
		cmdbuffer[drawLineFormCmd.length + 8] = (byte)dotSize;
		return cmdbuffer;
	}
	
	
	/**
	 * Same 12-byte layout as PrintLineCommand, but with the box prefix instead of the line prefix.
	 */
	protected byte[] PrintBoxCommand(int startX, int startY, int endX, int endY, int dotSize) throws UnsupportedEncodingException {
		int startXL = startX % 256;
		int startXH = startX / 256;
		int startYL = startY % 256;
		int startYH = startY / 256;
		int endXL = endX % 256;
		int endXH = endX / 256;
		int endYL = endY % 256;
		int endYH = endY / 256;
		byte[] cmdbuffer = new byte[drawBoxFormCmd.length + 9];
		System.arraycopy(drawBoxFormCmd, 0, cmdbuffer, 0, drawBoxFormCmd.length);
		cmdbuffer[drawBoxFormCmd.length + 0] = (byte)startXL;
		cmdbuffer[drawBoxFormCmd.length + 1] = (byte)startXH;
		cmdbuffer[drawBoxFormCmd.length + 2] = (byte)startYL;
		cmdbuffer[drawBoxFormCmd.length + 3] = (byte)startYH;
		cmdbuffer[drawBoxFormCmd.length + 4] = (byte)endXL;
		cmdbuffer[drawBoxFormCmd.length + 5] = (byte)endXH;
		cmdbuffer[drawBoxFormCmd.length + 6] = (byte)endYL;
		cmdbuffer[drawBoxFormCmd.length + 7] = (byte)endYH;
		cmdbuffer[drawBoxFormCmd.length + 8] = (byte)dotSize;
		return cmdbuffer;
	}
}
