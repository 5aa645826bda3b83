// Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Dimension: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.util;

public class Dimension {

    private int _width;
    private int _height;

    public Dimension(int inWidth, int inHeight) {
        _width = inWidth;
        _height = inHeight;
    }

    public int getWidth() { return _width; }

    public int getHeight() { return _height; }

    public void setWidth(int inWidth) { _width = inWidth; }

    public void setHeight(int inHeight) { _height = inHeight; }

    public boolean equals(Object inOther) {
        return inOther instanceof Dimension && ((Dimension) inOther)._width == _width && ((Dimension) inOther)._height == _height;
    }

    public int hashCode() { return _width * 31 + _height; }
}
