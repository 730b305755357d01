package com.syneno.bean;

/**
 * Where a sticker pack lies in the paged panel: height is its first page, width its page count.
 */
public class PageOption {
    private int height;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
