// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCBoxPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCBoxPane extends ULCContainer {

    public static final String BOX_LEFT_TOP = "lt";
    public static final String BOX_LEFT_CENTER = "lc";
    public static final String BOX_LEFT_BOTTOM = "lb";
    public static final String BOX_LEFT_EXPAND = "le";
    public static final String BOX_CENTER_TOP = "ct";
    public static final String BOX_CENTER_CENTER = "cc";
    public static final String BOX_CENTER_BOTTOM = "cb";
    public static final String BOX_CENTER_EXPAND = "ce";
    public static final String BOX_RIGHT_TOP = "rt";
    public static final String BOX_RIGHT_CENTER = "rc";
    public static final String BOX_RIGHT_BOTTOM = "rb";
    public static final String BOX_RIGHT_EXPAND = "re";
    public static final String BOX_EXPAND_TOP = "et";
    public static final String BOX_EXPAND_CENTER = "ec";
    public static final String BOX_EXPAND_BOTTOM = "eb";
    public static final String BOX_EXPAND_EXPAND = "ee";

    private final boolean _vertical;
    private int _columns;
    private int _rows;
    private int _horizontalGap;
    private int _verticalGap;

    /** A single row, cells added left to right. */
    public ULCBoxPane() {
        this(false);
    }

    /** A single column when vertical, a single row otherwise. */
    public ULCBoxPane(boolean inVertical) {
        this(inVertical, 0);
    }

    public ULCBoxPane(boolean inVertical, int inGap) {
        _vertical = inVertical;
        _columns = inVertical ? 1 : 0;
        _rows = inVertical ? 0 : 1;
        _horizontalGap = inGap;
        _verticalGap = inGap;
    }

    /** A grid; a count of 0 grows as cells are added. */
    public ULCBoxPane(int inColumns, int inRows) {
        this(inColumns, inRows, 0, 0);
    }

    public ULCBoxPane(int inColumns, int inRows, int inHorizontalGap, int inVerticalGap) {
        _vertical = false;
        _columns = inColumns;
        _rows = inRows;
        _horizontalGap = inHorizontalGap;
        _verticalGap = inVerticalGap;
    }

    public boolean isVertical() { return _vertical; }

    public int getColumns() { return _columns; }

    public int getRows() { return _rows; }

    public int getHorizontalGap() { return _horizontalGap; }

    public void setHorizontalGap(int inGap) { _horizontalGap = inGap; }

    public int getVerticalGap() { return _verticalGap; }

    public void setVerticalGap(int inGap) { _verticalGap = inGap; }

    /** Adds to the next free cell. */
    public void add(ULCComponent inComponent) {
        super.add(inComponent, BOX_LEFT_TOP);
    }

    /** Adds to the next free cell with an alignment. */
    public void add(String inAlignment, ULCComponent inComponent) {
        super.add(inComponent, inAlignment);
    }

    /** Adds to the next cells, spanning columns. */
    public void add(int inHorizontalSpan, String inAlignment, ULCComponent inComponent) {
        // The span is ignored in this stub, so the component fills one cell. ULC's ULCBoxPane
        // spreads it over that many columns.
        super.add(inComponent, inAlignment);
    }

    /** Puts a component at a cell. */
    public void set(int inColumn, int inRow, String inAlignment, ULCComponent inComponent) {
        super.add(inComponent, inColumn + "," + inRow + "," + inAlignment);
    }

    /** Puts a component at a cell, spanning columns and rows. */
    public void set(int inColumn, int inRow, int inHorizontalSpan, int inVerticalSpan, String inAlignment, ULCComponent inComponent) {
        // Both spans are ignored in this stub, so the component sits in the one cell named by its
        // column and row. ULC's ULCBoxPane spreads it over that many columns and rows.
        super.add(inComponent, inColumn + "," + inRow + "," + inAlignment);
    }
}
