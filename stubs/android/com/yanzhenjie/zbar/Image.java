// Stands in for zbar's Image (com.yanzhenjie.zbar), whose AAR needs Android-only native libraries:
// a picture for ImageScanner, held as one ARGB int per pixel, row by row.
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    int[] pixels;

    /**
     * format names the pixel layout in zbar's fourcc terms; this stand-in takes "RGB4" pixels.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(int[] data) {
        pixels = data;
    }
}
