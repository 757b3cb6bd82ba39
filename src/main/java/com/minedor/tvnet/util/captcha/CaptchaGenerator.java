/*
 * The constructor makes a five-digit code with SecureRandom and draws it once into a bitmap of the
 * requested size; both are kept. verify compares a typed answer with that code. Each instance
 * holds a single code, so a new challenge needs a new instance.
 */
package com.minedor.tvnet.util.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * Draws a random code of digits on a bitmap with some noise lines, and checks a typed answer
 * against it. Everything happens on the device.
 */
public class CaptchaGenerator {

    private static final int CODE_LENGTH = 5;

    private final SecureRandom random = new SecureRandom();
    private final String code;
    private final Bitmap bitmap;

    /**
     * Each digit is drawn independently, so leading zeros and repeated digits can occur.
     */
    public CaptchaGenerator(int width, int height) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(random.nextInt(10));
        }
        code = builder.toString();
        bitmap = draw(width, height);
    }

    private Bitmap draw(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height / 2f);
        paint.setFakeBoldText(true);
        // The width is split into six steps for five digits. With width 300 the step is 50 and the
        // digits sit at x = 25, 75, 125, 175 and 225.
        float step = width / (float) (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.save();
            float x = step * (i + 0.5f);
            // The baseline sits near 60% of the height and is shifted by up to a tenth either way.
            // With height 100 it is 60 + [0,19] − 10, so 50 to 69. Math.max keeps the nextInt
            // bound at least 1 for heights below 5.
            float y = height * 0.6f + random.nextInt(Math.max(1, height / 5)) - height / 10f;
            canvas.rotate(random.nextInt(40) - 20, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * True when the answer, ignoring surrounding spaces, is the drawn code.
     */
    public boolean verify(String answer) {
        return answer != null && code.equals(answer.trim());
    }
}
