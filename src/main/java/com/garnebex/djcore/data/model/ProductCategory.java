package com.garnebex.djcore.data.model;

/**
 * Option product category of the trade option lists; the code is sent as the web service's
 * "a" parameter (getdata op=19).
 */
public enum ProductCategory {
    Index(1),
    Stock(2);

    private final int code;

    ProductCategory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
