package com.dravalor.jpos.printer.lkp31;

import android.util.Log;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;

import java.io.IOException;

public class ImageOpener {
	private ImageLoader imageLoader = new ImageLoader();
	private MobileImageConverter imageConverter = new MobileImageConverter();
	/**
	 * Holds the last converted image, or null after a failed load.
	 */
	byte[] imageData;
	
	/**
	 * 변환된 이미지 데이터를 리턴
	 * @return byte[]
	 */
	protected byte[] getImage() {
		return imageData;
	}
	
	/**
	 * 이미지 넓이의 상위바이트를 리턴
	 * @return int
	 */
	protected int getDxH() {
		// These come from the converter's last conversion, so they only mean something after a
		// successful load.
		return (imageConverter)!=null ? imageConverter.getxH() : 0;
	}
	/**
	 * 이미지 넓이의 하위바이트를 리턴
	 * @return int
	 */
	protected int getDxL() {
		return (imageConverter)!=null ? imageConverter.getxL() : 0;
	}
	/**
	 * 이미지 높이의 상위바이트를 리턴
	 * @return int
	 */
	protected int getDyH() {
		return (imageConverter)!=null ? imageConverter.getyH() : 0;
	}
	/**
	 * 이미지 높이의 하위바이트를 리턴
	 * @return int
	 */
	protected int getDyL() {
		return (imageConverter)!=null ? imageConverter.getyL() : 0;
	}
	
	/**
	 * 이미지 파일로 부터 load
	 * 이것을 호출해야 getter()가 유효하게 됨
	 * @param path : 이미지 파일의 위치
	 * @return byte[] : 변환된 이미지 데이터
	 */
	protected byte[] load(String path) {
		int[][] temp = null;
		// Cleared first so that a failed load never returns the previous image.
		imageData = null;
		try {
			temp = imageLoader.imageLoad(path);
			if(temp!=null) {
				// The threshold is read after imageLoad, from the same loader.
				int threshold = imageLoader.getThresHoldValue();
				imageData = imageConverter.convertBitImageReverse(temp, threshold);
			}
		} catch (IOException e) {
			Log.e("ImageOpener", e.getMessage(), e);
		}
		
		return imageData;
	}
	
	/**
	 * 입력 데이터 로부터 load
	 * @param stream : 이미지 데이터
	 * @return byte[]	: 변환된 이미지 데이터
	 */
	protected byte[] load(byte[] stream) {
		int[][] temp = null;
		imageData=null;
		try {
			temp = imageLoader.imageLoad(stream);
			if(temp!=null) {
				int threshold = imageLoader.getThresHoldValue();
				imageData = imageConverter.convertBitImageReverse(temp, threshold);
			}
		} catch (Exception e) {
			Log.e("ImageOpener", e.getMessage(), e);
		}
		return imageData;
	}
}
