// Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Color: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.util;

public class Color {

    public static final Color black = new Color(0, 0, 0);
    public static final Color white = new Color(255, 255, 255);
    public static final Color red = new Color(255, 0, 0);
    public static final Color green = new Color(0, 255, 0);
    public static final Color blue = new Color(0, 0, 255);
    public static final Color gray = new Color(128, 128, 128);
    public static final Color yellow = new Color(255, 255, 0);
    public static final Color orange = new Color(255, 200, 0);

    private final int _red;
    private final int _green;
    private final int _blue;

    public Color(int inRed, int inGreen, int inBlue) {
        _red = inRed;
        _green = inGreen;
        _blue = inBlue;
    }

    public int getRed() { return _red; }

    public int getGreen() { return _green; }

    public int getBlue() { return _blue; }

    public boolean equals(Object inOther) {
        if (!(inOther instanceof Color)) {
            return false;
        }
        Color other = (Color) inOther;
        return other._red == _red && other._green == _green && other._blue == _blue;
    }

    public int hashCode() { return (_red << 16) | (_green << 8) | _blue; }
}
