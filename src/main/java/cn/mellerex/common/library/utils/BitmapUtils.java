/*
 * JPEG helpers for photos: compress chains decodeSampled to shrink the image and readPictureDegree
 * to find its EXIF rotation, then re-encodes at quality 80, while saveBitmap writes an existing
 * Bitmap at quality 100.
 */
package cn.mellerex.common.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 以JPEG格式保存到path
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creates missing parent directories first so the FileOutputStream can open the file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 压缩照片（长边不超过1280，按拍摄方向转正）后存为target，返回新路径；失败时返回原路径
	 */
	public static String compress(String path, File target) {
		try {
			Bitmap bitmap = decodeSampled(path, 1280);
			// An undecodable file, like any exception below, falls back to returning the original
			// path.
			if (bitmap == null) {
				return path;
			}
			int degree = readPictureDegree(path);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
						true);
				// createBitmap may return the same instance, so the source is recycled only when a
				// new bitmap was made.
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			bitmap.recycle();
			return target.getAbsolutePath();
		} catch (Exception e) {
			return path;
		}
	}

	/**
	 * 照片的拍摄方向（度）
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations, a missing tag and unreadable files all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 按长边不超过maxSide的采样率解码
	 */
	public static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit: 4000x3000 with maxSide 1280 stops at 4,
		// decoding about 1000x750.
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		// If the bounds cannot be read the loop does not run and this second decode returns null.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
