package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the QR code that binds the account to a WeChat user, with the logo in its middle, and
 * keeps the last one in qrDir + qrFileName, where the screens read it back while it is valid.
 */
public class QrCodeUtil {

	public static String qrDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mnj/";
	public static String qrFileName = "qrcode.png";

	public static Bitmap encode(String content, int width, int height, Bitmap logo) throws WriterException {
		Bitmap bitmap = QrCodePayUtil.GetPayQrCode(content, width, height);
		if (logo != null) {
			// The logo covers a fifth of the code, which the code's error correction still reads.
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5;
			int left = (bitmap.getWidth() - size) / 2;
			int top = (bitmap.getHeight() - size) / 2;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
		}
		save(bitmap);
		return bitmap;
	}

	private static void save(Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			new File(qrDir).mkdirs();
			out = new FileOutputStream(qrDir + qrFileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DebugLog.e("QrCodeUtil", "QR code not saved: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
