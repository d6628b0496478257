/*
 * Reads a form file from disk and cuts one form record out of it for FormPrinter to queue.
 * loadFormData reads the whole file with readFileBytes. extractFormData then finds the first 0x1C
 * byte, reads a length from the header fields after it, and copies that many bytes starting four
 * bytes past it. calcFileSizes sums raw file lengths so a caller can size one buffer for several
 * extracted forms.
 */
package com.dravalor.jpos.printer.lkp31;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FormFileLoader {
	
	FileInputStream inputStream;
	
	/**
	 * The array is sized from File.length(). A missing file has length 0, which yields an empty
	 * array, and so does a file that can't be read; extractFormData then returns null for it.
	 */
	private byte[] readFileBytes(String filePath) {
		byte[] fileData = null;
		File dataFile = new File(filePath);
		
		fileData = new byte[(int)dataFile.length()];
		
		try {
			inputStream = new FileInputStream(filePath);
			inputStream.read(fileData);
		} catch (FileNotFoundException e) {
			fileData = new byte[0];
		} catch (IOException e) {
			fileData = new byte[0];
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		return fileData;
		
	}
	
	private byte[] extractFormData(byte[] originData) {
		// Stays 4 only when no separator is found, and the length check below then returns null,
		// so any copy starts four bytes past a found 0x1C.
		int startOffset = 4;
		byte separator = 0x1c;
		int separatorOffset;
		for (separatorOffset = 0; separatorOffset < originData.length; separatorOffset++) {
			if (originData[separatorOffset] == separator) {
				startOffset = separatorOffset + 4;
				break;
			}
		}
		
		// Header fields reach 20 bytes past the separator; an empty array or one without a
		// separator ends here with null.
		if ( (originData.length - separatorOffset) < 21) {
			return null;
		}
		
		byte[] formData;
		int dataLengthOffset = 16;
		int dataLength = 0;
		// The byte at offset 16 selects how the data length is encoded in the header
		if (originData[separatorOffset + dataLengthOffset] == 'N') {
			int j0 = toUnsignedByte(originData[separatorOffset + 17]);
			int j1 = toUnsignedByte(originData[separatorOffset + 18]);
			int j2 = toUnsignedByte(originData[separatorOffset + 19]);
			int j3 = toUnsignedByte(originData[separatorOffset + 20]);
			// Two little-endian 16-bit values are multiplied: bytes 0x10,0x00,0x08,0x00 give 16*8
			// = 128, plus 17 = 145.
			dataLength = (j1 * 256 + j0) * (j3 * 256 + j2);
			dataLength += 17;
		} else {
			int j0 = toUnsignedByte(originData[separatorOffset + 17]);
			int j1 = toUnsignedByte(originData[separatorOffset + 18]);
			int j2 = toUnsignedByte(originData[separatorOffset + 19]);
			int j3 = toUnsignedByte(originData[separatorOffset + 20]);
			dataLength = (j1 * 256 + j0) * (j3 * 256 + j2);

			if ( (originData.length - separatorOffset) < 25) {
				return null;
			}

			// This branch takes a four-byte little-endian count at offsets 21 to 24 instead: bytes
			// 0x00,0x01,0x00,0x00 give 256, plus 21 = 277.
			j0 = toUnsignedByte(originData[separatorOffset + 21]);
			j1 = toUnsignedByte(originData[separatorOffset + 22]) * 256;
			j2 = toUnsignedByte(originData[separatorOffset + 23]) * 256 * 256;
			j3 = toUnsignedByte(originData[separatorOffset + 24]) * 256 * 256 * 256;
			
			dataLength = j0 + j1 + j2 + j3;
			dataLength += 21;	//헤더길이 추가
		}
		
		// Rejects a length that wrapped negative or runs past the array end from startOffset, so
		// arraycopy can't go out of bounds.
		if (dataLength < 0 || dataLength > originData.length - startOffset) {
			return null;
		}
		
		formData = new byte[dataLength];
		System.arraycopy(originData, startOffset, formData, 0, dataLength);
				
		return formData;
		
	}
	
	/**
	 * Widens a signed byte to 0..255: -1 becomes 256 + -1 = 255, while 0..127 pass through
	 * unchanged.
	 */
	private int toUnsignedByte(byte val) {
		int retval;
		if (val < 0) {
			retval = 256 + val;
		} else {
			retval = val;
		}
		return retval;
	}
	
	
	/***
	 * Load the binary data of file
	 * @param filepath
	 * @return
	 */
	protected byte[] loadFormData(String filepath) {
		byte[] originData = readFileBytes(filepath);
		return extractFormData(originData);
	}
	
	/**
	 * Totals raw file sizes, each at least its extracted form length, so the sum bounds the buffer
	 * saveForm fills; a missing file counts 0.
	 */
	protected int calcFileSizes(String[] filepaths) {
		int nSize = 0;
		for (int i = 0 ; i < filepaths.length ; i++) {
			File dataFile = new File(filepaths[i]);
			nSize += dataFile.length();
		}
		
		return nSize;
	}
	
	protected int calcFileSizes(File[] filepaths) {
		int nSize = 0;
		for (int i = 0 ; i < filepaths.length ; i++) {
			nSize += filepaths[i].length();
		}
		
		return nSize;
	}
}
