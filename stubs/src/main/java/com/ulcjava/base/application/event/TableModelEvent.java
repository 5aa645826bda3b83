// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.TableModelEvent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public class TableModelEvent extends java.util.EventObject {

    public static final int ALL_COLUMNS = -1;
    public static final int HEADER_ROW = -1;
    public static final int INSERT = 1;
    public static final int UPDATE = 0;
    public static final int DELETE = -1;

    private final int _firstRow;
    private final int _lastRow;
    private final int _column;
    private final int _type;

    public TableModelEvent(Object inSource) {
        this(inSource, 0, Integer.MAX_VALUE, ALL_COLUMNS, UPDATE);
    }

    public TableModelEvent(Object inSource, int inFirstRow, int inLastRow, int inColumn, int inType) {
        super(inSource);
        _firstRow = inFirstRow;
        _lastRow = inLastRow;
        _column = inColumn;
        _type = inType;
    }

    public int getFirstRow() { return _firstRow; }

    public int getLastRow() { return _lastRow; }

    public int getColumn() { return _column; }

    public int getType() { return _type; }
}
