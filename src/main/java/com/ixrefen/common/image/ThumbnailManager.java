/*
 * Builds thumbnails from one source image file. Each build decodes the file, optionally crops from
 * an (x, y) offset, and scales down when the image is wider than the target. The result is
 * returned as JPEG bytes or written to the thumbnail folder as name_width_height.ext. compress
 * keeps its bitmap in a static holder shared by all instances, so saveCompressResult can write it
 * later; disponse and finalize recycle that bitmap. getThumbnailUrl reuses an existing file for
 * the requested size before generating one.
 */
package com.ixrefen.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrefen.common.Ext;
import com.ixrefen.common.IDisponse;
import com.ixrefen.common.IOHelper;
import com.ixrefen.common.exception.BusinessException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * 缩略图操作类
 *
 */
public class ThumbnailManager implements IDisponse {
	
	private String _imgPath = null;
	
	/**
	 * 获取缩略图将要保存到的文件夹
	 */
	public static String FileSaveFolder = "ixrefen/thumbnail";
	
	/**
	 * 获取缩略图需要从中获取的原始图片的文件路径
	 * @return
	 */
	public String getSourceImagePath(){
		return this._imgPath;
	}
	
	/**
	 * 构造器
	 * @param imgPath 原始图片文件路径
	 */
	public ThumbnailManager(String imgPath)
	{
		this._imgPath = imgPath;
	}
	
	/**
	 * 压缩
	 * @param width 宽度 
	 * @param height 高度
	 * @return
	 */
	public byte[] compress(int width, int height)
			throws BusinessException {
		// Offsets of 0,0 mean no cropping.
		return this.compress(width, height, 0, 0);
	}
	
	/**
	 * 压缩
	 * @param width 宽度 
	 * @param height 高度
	 * @param x 需要截取的起始位置x
	 * @param y 需要截取的起始位置y
	 * @return
	 */
	public byte[] compress(int width, int height,int x, int y)
			throws BusinessException {
		Bitmap bmp = this.execCompress(width, height,x, y);
		byte[] b = null;
		if (bmp != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is not recycled here because it becomes the cached last result. Caching
			// it recycles the one cached before.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// 备份压缩好的图片。
			LastCompressedImage.setBmp(bmp);
			b = baos.toByteArray();
		}
		return b;
	}
	
	/**
	 * 保存上一次压缩的结果。
	 * 
	 * @return
	 */
	public String saveCompressResult() throws BusinessException, IOException
	{
		String path = null;
		if(LastCompressedImage.isExist()){
			// The cached bitmap is written and then recycled, so a second call returns null until
			// compress runs again.
			path = this.saveImgToFile(LastCompressedImage.getBmp());
			LastCompressedImage.dispose();
		}
		return path;
	}
	
	/**
	 * 保存压缩后的图片
	 * @param width 压缩宽度
	 * @param height 压缩高度
	 * @return
	 * @throws BusinessException
	 * @throws IOException
	 */
	public String save(int width, int height) throws BusinessException,
			IOException {
		return this.save(width, height,0, 0);
	}
	
	/**
	 * 保存压缩后的图片
	 * @param width 压缩宽度
	 * @param height 压缩高度
	 * @param x 需要截取的起始位置x
	 * @param y 需要截取的起始位置y
	 * @return
	 * @throws BusinessException
	 * @throws IOException
	 */
	public String save(int width, int height,int x,int y) throws BusinessException,
			IOException {
		Bitmap bmp = this.execCompress(width, height,x,y);
		try {
			return this.saveImgToFile(bmp);
		}
		finally {
			if (bmp != null) {
				// The finally block recycles the bitmap even when writing the file throws.
				bmp.recycle();
			}
		}
	}
	
	/**
	 * 获得缩略图的地址
	 * @param width 宽度
	 * @param height 高度
	 * @return
	 * @throws BusinessException
	 * @throws IOException
	 */
	public String getThumbnailUrl(int width, int height) throws BusinessException,
	IOException{
		String thumbFolder = IOHelper.createDirectoryByDirName(ThumbnailManager.FileSaveFolder);
		String fileName = this.getThumbnailFileName(width, height);
		String thumbnailUrl = null;
		if(!Ext.isNullOrEmpty(thumbFolder)&&!Ext.isNullOrEmpty(fileName))
		{
			thumbnailUrl =thumbFolder + fileName;
			// save names its file after the bitmap's real size, which can differ from the request.
			// For example, a 300x200 source asked for at 400x300 is not scaled and is saved as
			// name_300_200, then renamed to name_400_300.
			if(!IOHelper.fileIsExists(thumbnailUrl))
			{
				String savedPath = this.save(width, height);
				if(savedPath != null && !savedPath.equals(thumbnailUrl)
						&& !new File(savedPath).renameTo(new File(thumbnailUrl))){
					thumbnailUrl = savedPath;
				}
			}
		}
		return thumbnailUrl;
	}


	@Override
	public void disponse() {
		LastCompressedImage.dispose();
	}

	@Override
	public void finalize() throws Throwable {
		this.disponse();
		super.finalize();
	}
	
	/**
	 * 执行压缩操作。
	 * 
	 * @param width
	 *            缩略图宽度
	 * @param height
	 *            缩略图高度
	 * @param x 需要截取的起始位置x
	 * @param y 需要截取的起始位置y
	 * @return
	 */
	private Bitmap execCompress(int width, int height,int x,int y) throws BusinessException {
		Bitmap result = null;
		this.validateSourceImage();
		Bitmap srcImg = BitmapFactory.decodeFile(this._imgPath);
		if(srcImg == null){
			throw new BusinessException("原始图片文件无法解码。");
		}
		int srcWidth = srcImg.getWidth();
		int	srcHeight = srcImg.getHeight();
		// Offsets at or beyond the edge fall back to 0, e.g. x = 800 on an 800-wide image becomes 0.
		if(x < 0 || x>=srcWidth)
			x = 0;
		if(y < 0 || y >= srcHeight)
			y = 0;
		// The crop keeps the region from (x, y) to the bottom-right corner; for example, x=100 on
		// an 800x600 image leaves 700x600.
		if(x > 0 || y > 0){
			Bitmap cutBmp = 
				Bitmap.createBitmap(srcImg, x, y, srcWidth - x, srcHeight - y);
			srcImg.recycle();
			srcImg = cutBmp;
			cutBmp = null;
			srcWidth = srcImg.getWidth();
			srcHeight = srcImg.getHeight();
		}
		// Only width decides whether to scale, and the requested height is forced without keeping
		// the aspect ratio. A 1000x500 image asked for at 200x200 becomes 200x200. A source at or
		// below the target width comes back unscaled, even if it is taller.
		if(srcWidth > width){
			result = Bitmap.createScaledBitmap(srcImg, width, height, true);
			// The intermediate source bitmap is freed once the scaled copy exists.
			srcImg.recycle();
		}
		else{
			result = srcImg;
		}
		return result;
	}
	
	/**
	 * 保存压缩后的图片
	 * @param bmp
	 * @return
	 * @throws IOException
	 * @throws BusinessException
	 */
	private String saveImgToFile(Bitmap bmp) throws IOException,
			BusinessException {
		String newFilePath = null;
		if (bmp != null) {
			String thumbFolder = IOHelper.createDirectoryByDirName(ThumbnailManager.FileSaveFolder);
			// The name uses the bitmap's actual dimensions, not the size that was requested.
			String fileName = this.getThumbnailFileName(bmp.getWidth(), bmp.getHeight());
			FileOutputStream out = null;
			// When the source path yields no name or extension, nothing is written and null is
			// returned.
			if(!Ext.isNullOrEmpty(fileName)){
				newFilePath = thumbFolder+fileName;
				try {
					out = new FileOutputStream(newFilePath);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} 
				catch (IOException ex) {
					throw ex;
				}
				finally {
					if (out != null) {
						out.close();
					}
				}
			}
		}
		return newFilePath;
	}
	
	private void validateSourceImage() throws BusinessException
	{
		if(Ext.isNullOrEmpty(this._imgPath)){
			throw new BusinessException("原始图片文件路径为空。");
		}
		if(!IOHelper.fileIsExists(this._imgPath)){
			throw new BusinessException("原始图片文件不存在。");
		}
	}
	
	/**
	 * MessageFormat formats the numbers with locale grouping, so in an English locale a width of
	 * 1200 appears as "1,200" in the file name.
	 */
	private String getThumbnailFileName(int width, int height){
		String fileName = IOHelper.getFileNameFromPath(this._imgPath, false);
		String fileExtName = IOHelper.getFileExtNameFromPath(this._imgPath, false);
		if(Ext.isNullOrEmpty(fileName)||Ext.isNullOrEmpty(fileExtName)){
			return null;
		}
		String fileNamePattern = "{0}_{1}_{2}.{3}";
		return MessageFormat.format(fileNamePattern, fileName,width, height,fileExtName);
	}
	
	/**
	 * 上一次压缩过的缩略图
	 *
	 */
	private static class LastCompressedImage{
		/**
		 * Static, so one cached bitmap is shared by every ThumbnailManager instance.
		 */
		private static Bitmap _bmpObject;
		
		/**
		 * 获取上一次压缩的图片
		 * @return
		 */
		static Bitmap getBmp() {
			return _bmpObject;
		}

		/**
		 * 判断压缩的图片是否存在
		 * @return
		 */
		static boolean isExist()
		{
			return _bmpObject != null&&!_bmpObject.isRecycled();
		}
		
		/**
		 * 设置新的图片，并将之前保存的压缩图清空。
		 * @param bmp
		 */
		static void setBmp(Bitmap bmp) {
			// A null bitmap is ignored; otherwise the previously cached bitmap is recycled before
			// it is replaced.
			if(bmp != null){
				if(_bmpObject != null){
					dispose();
				}
				_bmpObject = bmp;
			}
		}
		
		/**
		 * 清空图片缓存
		 */
		static void dispose(){
			// The bitmap is recycled only when it has not been already, and the reference is
			// cleared so isExist reports false.
			if(_bmpObject != null)
			{
				if(!_bmpObject.isRecycled()){
					_bmpObject.recycle();
				}
				_bmpObject = null;
			}
		}
	}
}
