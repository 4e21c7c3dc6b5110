/*
 * Builds a QR code bitmap with ZXing. The content and optional charset, error-correction and
 * margin hints are encoded into a width by height BitMatrix. Each set module is painted with
 * colorBlack, or with the matching pixel of blackBitmap when one is given; every other pixel gets
 * colorWhite. A logo can then be drawn, centred, on top. Empty input, a non-positive size, an
 * unknown error-correction level or an encoding failure returns null.
 */
package sdk.lib.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成（ZXing）
 */
public class QrCodeUtil {

    /**
     * @param content       二维码内容
     * @param width         宽度（像素）
     * @param height        高度（像素）
     * @param charset       字符集，如 "UTF-8"
     * @param ecLevel       容错级别 L/M/Q/H
     * @param margin        白边宽度（模块数）
     * @param colorBlack    黑色块颜色
     * @param colorWhite    白色块颜色
     * @param logo          中间的logo，可为null
     * @param logoPercent   logo宽度占二维码宽度的比例（0-1）
     * @param blackBitmap   用来代替黑色块的图片，可为null
     * @return 生成失败返回null
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset, String ecLevel, String margin,
                                      int colorBlack, int colorWhite, Bitmap logo, float logoPercent, Bitmap blackBitmap) {
        // Both sizes must be positive, because they size the pixel array and the bitmap.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            if (!TextUtils.isEmpty(charset)) {
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }
            if (!TextUtils.isEmpty(ecLevel)) {
                // valueOf accepts only the enum names L, M, Q and H; anything else throws
                // IllegalArgumentException, which the catch turns into null.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(ecLevel));
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            // The matrix is asked for exactly width by height, so every (x, y) in the loops below
            // is inside it.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            if (blackBitmap != null) {
                // Scaling to the exact output size keeps getPixel(x, y) in range for every module.
                blackBitmap = Bitmap.createScaledBitmap(blackBitmap, width, height, false);
            }
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // The array is row-major: with width 200, the pixel at x 5, y 2 is index 2
                        // * 200 + 5 = 405.
                        pixels[y * width + x] = blackBitmap != null ? blackBitmap.getPixel(x, y) : colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // The percent must lie strictly between 0 and 1; otherwise the logo is ignored.
            if (logo != null && logoPercent > 0 && logoPercent < 1) {
                int logoWidth = (int) (width * logoPercent);
                // The logo's aspect ratio is kept: for width 400 and percent 0.25 the logo is 100
                // wide, and a 200 by 100 logo becomes 100 by 50.
                int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
                Canvas canvas = new Canvas(bitmap);
                // Centring in that case places the logo at (150, 175) in a 400 by 400 code.
                canvas.drawBitmap(scaledLogo, (width - logoWidth) / 2f, (height - logoHeight) / 2f, null);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
