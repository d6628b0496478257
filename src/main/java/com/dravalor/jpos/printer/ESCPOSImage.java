package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;

import java.io.IOException;

/**
 * Holds a GS v 0 raster command, an 8-byte header and then the bit image, built in MyImageBuffer
 * and read back through getImage.
 */
public class ESCPOSImage {
    private    int imgLength = 0;
	private byte[] MyImageBuffer;
	/**
	 * This is static, so each sized constructor also changes the size used by later no-argument
	 * constructions.
	 */
	private static int iBufferSize = 1024*64;		//default image buffer size is 64k
	/**
	 * ESCPOSImage Constructor
	 * @param iSize image buffer size
	 */
	public ESCPOSImage( int iSize )	{
        imgLength = 0;
		iBufferSize = iSize;
		MyImageBuffer = new byte[iBufferSize];
	}
	
	/**
	 * ESCPOSImage Constructor using the current image buffer size
	 */
	public ESCPOSImage()	{
		this(iBufferSize);
	}
	
    public int getImage(byte[] imageBuffer) {
	    // The caller's array must hold at least imgLength bytes, or arraycopy throws.
	    System.arraycopy(MyImageBuffer, 0, imageBuffer, 0, imgLength);
        return imgLength;
    }
    
    public int getImageSize() {
        return imgLength;
    }
    
    public int getImageBufferSize() {
        return iBufferSize;
    }	
	
	/**
	 * <p>   Convert image file</p>
	 *
	 *<p>file as an argument. The image is converted to GS v 0 command</p>
	 *
	 * @param bitmapName
	 * @return int
	 * @throws IOException
	 */
	public int printBitmap(String bitmapName) throws IOException	{
		return printBitmap(bitmapName,0,0);
	}	

	/**
	 * <p>   Convert image file</p>
	 *
	 *<p>(file as an argument and target width) or (file as an argument and scale mode 1 ~ 3). The image is converted to GS v 0 command</p>
	 *
	 * @param String bitmapName, int size
	 * @return int
	 * @throws IOException
	 */
	public int printBitmap(String bitmapName, int size) throws IOException	{
		return printBitmap(bitmapName,size,0);
	}	

	/**
	 * <p>   Convert image file</p>
	 *
	 *<p>(file as an argument, image brightness, reverse print). The image is converted to GS v 0 command</p>
	 *
	 * @param String bitmapName, brightness, reverseprint
	 * @return int
	 * @throws IOException
	 */
	public int printImageFile(String bitmapName, int brightness, int reverseprint) throws IOException	{
		return printBitmapBrightness(bitmapName,0,brightness,reverseprint);
	}	
	
	/**
	 * <p>   Convert bitmap</p>
	 *
	 *<p> The image is converted to GS v 0 command</p>
	 
	 * @param Bitmap bitmap
	 * @return int
	 * @throws IOException
	 */
	public int printBitmap(Bitmap bitmap) throws IOException	
	{
		return printBitmap(bitmap,0);	
	}
	
	/**
	 * <p>   Convert bitmap</p>
	 *
	 *<p>(bitmap as an argument, image brightness, reverse print). The image is converted to GS v 0 command</p>
	 *
	 * @param bitmap
	 * @param brightness
	 * @param reverseprint
	 * @return int
	 * @throws IOException
	 */
	public int printBitmap(Bitmap bitmap, int brightness, int reverseprint) throws IOException	
	{
		return printBitmapBrightness(bitmap,0,brightness,reverseprint);	
	}
	
	/**
	 * <p>   Convert bitmap</p>
	 *
	 *<p>(bitmap as an argument and target width) or (bitmap as an argument and scale mode 1 ~ 3)</p>
	 *<p> The image is converted to GS v 0 command</p>
	 
	 * @param Bitmap bitmap
	 * @param size
	 * @return int
	 * @throws IOException
	 */
	public int printBitmap(Bitmap bitmap, int size) throws IOException
	{
		int imgbufSize;
		int orgwidth = bitmap.getWidth();
		int orgheight = bitmap.getHeight();
		int width = size;
		Bitmap nbitmap;
		int imgSize;
		
		// A size of 4 or more is a target width. Sizes 0 to 3 select a scale mode.
		if (width >= 4) 
		{
			// This scales the height in proportion. For 1000x600 at width 400, the height is
			// 600*400/1000 = 240; for 200x100 at width 400, it is 100*400/200 = 200.
			imgSize = (orgheight*width)/orgwidth;
			nbitmap = Bitmap.createScaledBitmap(bitmap, width, imgSize  , false);
	 
			imgLength = printBitmapBrightness(nbitmap, 0, 0, 0);
			imgbufSize = imgLength;
		} 
		else if( (orgwidth == (width) && width == 0) )
		{
			ImageLoader imageLoader = new ImageLoader();
			MobileImageConverter mConverter = new MobileImageConverter();
	    	int[][] img = imageLoader.getByteArray(bitmap);
	    	if( img != null )
	    	{
				byte[] bimg = mConverter.convertBitImage(img,imageLoader.getThresHoldValue());	
				// Header: GS 'v' '0', mode byte m, then xL xH yL yH from the converter. The raster
				// data follows from offset 8, so the buffer needs bimg.length + 8 bytes.
				if (bimg.length + 8 > MyImageBuffer.length)
					MyImageBuffer = new byte[bimg.length + 8];
				MyImageBuffer[0]=(byte) 0x1d;
				MyImageBuffer[1]=(byte) 'v';
				MyImageBuffer[2]=(byte) '0';
				// In this branch size is always 0, so m is 0.
				MyImageBuffer[3]=(byte) size;
				MyImageBuffer[4]=(byte) mConverter.getxL();
				MyImageBuffer[5]=(byte) mConverter.getxH();
				MyImageBuffer[6]=(byte) mConverter.getyL();
				MyImageBuffer[7]=(byte) mConverter.getyH();	
				System.arraycopy(bimg, 0, MyImageBuffer, 8, bimg.length);
				imgLength = bimg.length + 8;				
	    	  	imgbufSize = imgLength;
	    	}
	    	else
	    		imgbufSize = 0;
		}
		else {
			 
			switch(width){
				case 0 :
					nbitmap = Bitmap.createScaledBitmap(bitmap, orgwidth, orgheight , false);
					imgLength = printBitmapBrightness(nbitmap, 0, 0, 0);
					break;
				case 1 :
					// Mode 1 doubles the width, 2 doubles the height and 3 doubles both.
					nbitmap = Bitmap.createScaledBitmap(bitmap, orgwidth*2, orgheight , false);
					imgLength = printBitmapBrightness(nbitmap, 0, 0, 0);
					break;
				case 2 :
					nbitmap = Bitmap.createScaledBitmap(bitmap, orgwidth, orgheight*2 , false);
					imgLength = printBitmapBrightness(nbitmap, 0, 0, 0);
					break;
				case 3 :
					nbitmap = Bitmap.createScaledBitmap(bitmap, orgwidth*2, orgheight*2 , false);
					imgLength = printBitmapBrightness(nbitmap, 0, 0, 0);
					break;
			}	
			imgbufSize = imgLength; 
		}
		return imgbufSize;
	}	
	
	private int printBitmap(String bitmapName, int size, int mode) throws IOException
	{
		Bitmap bitmap;
		int imgbufSize;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapName, options);
 	
		int orgwidth = options.outWidth;
		int orgheight = options.outHeight;
		int width = size;
		int imgSize;
 
		if (width >= 4) 
		{
	 
			imgSize = (orgheight*width)/orgwidth;
             
	        // Subsampling during decode keeps memory down. The exact width and height are then
	        // applied by createScaledBitmap.
	        options.inSampleSize = calculateInSampleSize(options, width, imgSize);
	        options.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(bitmapName, options);
	        if (bitmap == null)
	        	return 0;
	        bitmap = Bitmap.createScaledBitmap(bitmap, width, imgSize  , false);
			
			imgLength = printBitmapBrightness(bitmap, 0, 0, 0);
			imgbufSize = imgLength;
		} 
		else if( width == 0 )
		{
			
			ImageLoader imageLoader = new ImageLoader();
			int img[][] = imageLoader.imageLoad(bitmapName);
			if( img != null )
			{
				MobileImageConverter mConverter = new MobileImageConverter();
				byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
				if (bimg.length + 8 > MyImageBuffer.length)
					MyImageBuffer = new byte[bimg.length + 8];
				MyImageBuffer[0]=(byte) 0x1d;
				MyImageBuffer[1]=(byte) 'v';
				MyImageBuffer[2]=(byte) '0';
				MyImageBuffer[3]=(byte) size;
				MyImageBuffer[4]=(byte) mConverter.getxL();
				MyImageBuffer[5]=(byte) mConverter.getxH();
				MyImageBuffer[6]=(byte) mConverter.getyL();
				MyImageBuffer[7]=(byte) mConverter.getyH();	
				System.arraycopy(bimg, 0, MyImageBuffer, 8, bimg.length);
				imgLength = bimg.length + 8;				
				imgbufSize = imgLength;
			}
			else
				imgbufSize = 0;
		}	
		else	
		{
            // Since the requested size equals the file's own size, the sample size here is 1 and
            // the full image is decoded.
            options.inSampleSize = calculateInSampleSize(options, orgwidth, orgheight);
            options.inJustDecodeBounds = false;
 
            Bitmap orgbitmap = BitmapFactory.decodeFile(bitmapName, options);
            if (orgbitmap == null)
            	return 0;
          	switch(width)
          	{
          		case 1 :
          			bitmap = Bitmap.createScaledBitmap(orgbitmap, orgwidth*2, orgheight , false);
          			imgLength = printBitmapBrightness(bitmap, 0, 0, 0);
          			break;
          		case 2 :
          			bitmap = Bitmap.createScaledBitmap(orgbitmap, orgwidth, orgheight*2 , false);
          			imgLength = printBitmapBrightness(bitmap, 0, 0, 0);
          			break;
          		case 3 :
          			bitmap = Bitmap.createScaledBitmap(orgbitmap, orgwidth*2, orgheight*2 , false);
          			imgLength = printBitmapBrightness(bitmap, 0, 0, 0);
          			break;
          	}	
          	
		 	imgbufSize = imgLength;
		}
		return imgbufSize;
	}
	
	/**
	 * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
	 * For 4000x3000 into 400x300, both ratios are 10.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize =  (heightRatio < widthRatio) ?  widthRatio:heightRatio;
	    }
	    return inSampleSize;
	}	

	private int printBitmapBrightness(String bitmapName, int size, int bright, int reverse) throws IOException {
		int imgbufSize;
		ImageLoader imageLoader = new ImageLoader();
		int img[][] = imageLoader.imageLoadGrayscale(bitmapName);
		if( img != null ) 
		{
			MobileImageConverter mConverter = new MobileImageConverter();
			byte[] bimg;
			int thresh = imageLoader.getThresHoldValue();
			// The brightness is subtracted from the loader's threshold plus 60. With threshold 128
			// and brightness 20, 168 is passed. Only reverse == 1 selects reverse conversion.
			if(reverse == 1)
				bimg = mConverter.convertBitImageReverse(img, thresh+60-bright);
			else 
				bimg = mConverter.convertBitImage(img, thresh+60-bright);
		
			if (bimg.length + 8 > MyImageBuffer.length)
				MyImageBuffer = new byte[bimg.length + 8];
			MyImageBuffer[0]=(byte) 0x1d;
			MyImageBuffer[1]=(byte) 'v';
			MyImageBuffer[2]=(byte) '0';
			// Every caller passes 0 here.
			MyImageBuffer[3]=(byte) size;
			MyImageBuffer[4]=(byte) mConverter.getxL();
			MyImageBuffer[5]=(byte) mConverter.getxH();
			MyImageBuffer[6]=(byte) mConverter.getyL();
			MyImageBuffer[7]=(byte) mConverter.getyH();	
			System.arraycopy(bimg, 0, MyImageBuffer, 8, bimg.length);
			imgLength = bimg.length + 8;				
			imgbufSize = imgLength;
		}
		else
			imgbufSize = 0;
    	return imgbufSize;
	}
 	
	private int printBitmapBrightness(Bitmap bitmap,  int size, int bright, int reverse) throws IOException {
		int imgbufSize;
		ImageLoader imageLoader = new ImageLoader();
 		MobileImageConverter mConverter = new MobileImageConverter();
    	int[][] img = imageLoader.getByteArray(bitmap);
    	if( img != null )
    	{
    		byte[] bimg;
    		int thresh = imageLoader.getThresHoldValue();
			if(reverse == 1)
				bimg = mConverter.convertBitImageReverse(img, thresh+60-bright);
			else 
				bimg = mConverter.convertBitImage(img, thresh+60-bright);
			if (bimg.length + 8 > MyImageBuffer.length)
				MyImageBuffer = new byte[bimg.length + 8];
			MyImageBuffer[0]=(byte) 0x1d;
			MyImageBuffer[1]=(byte) 'v';
			MyImageBuffer[2]=(byte) '0';
			MyImageBuffer[3]=(byte) size;
			MyImageBuffer[4]=(byte) mConverter.getxL();
			MyImageBuffer[5]=(byte) mConverter.getxH();
			MyImageBuffer[6]=(byte) mConverter.getyL();
			MyImageBuffer[7]=(byte) mConverter.getyH();	
			System.arraycopy(bimg, 0, MyImageBuffer, 8, bimg.length);
			imgLength = bimg.length + 8;				
	  	  	imgbufSize = imgLength;
    	}
    	else
    		imgbufSize = 0;
    	return imgbufSize;
	}
}
