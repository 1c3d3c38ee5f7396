package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphUtils {
    /**
     * Returns a blurred copy of src (two box-blur passes in each direction, so the result is close
     * to a Gaussian of the given radius), or null when src is null. src is left unchanged.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        if (src == null) return null;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, tmp, w, h, radius, 1, w);
                boxBlur(tmp, pixels, h, w, radius, w, 1);
            }
        }
        Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        res.setPixels(pixels, 0, w, 0, 0, w, h);
        return res;
    }

    /**
     * Blurs lines of len pixels: pixel k of line j is at j * lineStep + k * step. Each output pixel
     * is the mean of the 2 * radius + 1 pixels around it, edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int div = 2 * radius + 1;
        for (int j = 0; j < lines; j++) {
            int base = j * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[base + clamp(k, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int k = 0; k < len; k++) {
                out[base + k * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int p = in[base + clamp(k + radius + 1, len) * step];
                int q = in[base + clamp(k - radius, len) * step];
                a += (p >>> 24) - (q >>> 24);
                r += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
                g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
                b += (p & 0xff) - (q & 0xff);
            }
        }
    }

    private static int clamp(int k, int len) {
        return k < 0 ? 0 : (k >= len ? len - 1 : k);
    }
}
