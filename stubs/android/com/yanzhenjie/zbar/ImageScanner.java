// Stands in for zbar's ImageScanner (com.yanzhenjie.zbar), whose AAR needs Android-only native
// libraries: it reads barcodes with ZXing instead.
package com.yanzhenjie.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    /**
     * zbar's config numbers for the scan density across rows and down columns; 0 turns a
     * direction off. ZXing looks at every line it scans, so only on or off counts here.
     */
    private static final int X_DENSITY = 256;
    private static final int Y_DENSITY = 257;

    private final Map<DecodeHintType, Object> hints =
            Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * symbology 0 means every kind of barcode, the only kind ZXing's reader scans for here.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == X_DENSITY) {
            xDensity = value;
        } else if (config == Y_DENSITY) {
            yDensity = value;
        }
    }

    /**
     * Reads the picture along its rows and then, turned a quarter, along its columns, and returns
     * how many barcodes it found; getResults gives them.
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        String data = null;
        if (xDensity > 0) {
            data = decode(image.width, image.height, image.pixels);
        }
        if (data == null && yDensity > 0) {
            data = decode(image.height, image.width, turned(image));
        }
        if (data != null) {
            found.add(new Symbol(data));
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private String decode(int width, int height, int[] pixels) {
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * The picture turned a quarter clockwise, so its columns become rows.
     */
    private static int[] turned(Image image) {
        int[] out = new int[image.pixels.length];
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                out[x * image.height + (image.height - 1 - y)] = image.pixels[y * image.width + x];
            }
        }
        return out;
    }
}
