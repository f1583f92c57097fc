// Stands in for zbar's Symbol (com.yanzhenjie.zbar): one barcode that ImageScanner read.
package com.yanzhenjie.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /**
     * The decoded contents, e.g. the 13 digits of an EAN-13.
     */
    public String getData() {
        return data;
    }
}
