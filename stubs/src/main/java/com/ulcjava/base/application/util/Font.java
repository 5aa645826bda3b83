// Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Font: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.util;

public class Font {

    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;

    private final String _name;
    private final int _style;
    private final float _size;

    public Font(String inName, int inStyle, int inSize) {
        this(inName, inStyle, (float) inSize);
    }

    public Font(String inName, int inStyle, float inSize) {
        _name = inName;
        _style = inStyle;
        _size = inSize;
    }

    public String getName() { return _name; }

    public int getStyle() { return _style; }

    public float getSize() { return _size; }

    public boolean isBold() { return (_style & BOLD) != 0; }

    /** A copy in another style. */
    public Font deriveFont(int inStyle) { return new Font(_name, inStyle, _size); }

    /** A copy in another size. */
    public Font deriveFont(float inSize) { return new Font(_name, _style, inSize); }
}
