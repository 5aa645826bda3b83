// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.ULCTableColumn: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

public class ULCTableColumn {

    private final int _modelIndex;
    private Object _identifier;
    private Object _headerValue;
    private ITableCellRenderer _cellRenderer;
    private int _width = 75;
    private int _minWidth = 15;
    private int _maxWidth = Integer.MAX_VALUE;
    private int _preferredWidth = 75;

    public ULCTableColumn(int inModelIndex) {
        _modelIndex = inModelIndex;
    }

    public int getModelIndex() { return _modelIndex; }

    public Object getIdentifier() { return _identifier != null ? _identifier : _headerValue; }

    public void setIdentifier(Object inIdentifier) { _identifier = inIdentifier; }

    public Object getHeaderValue() { return _headerValue; }

    public void setHeaderValue(Object inHeaderValue) { _headerValue = inHeaderValue; }

    public ITableCellRenderer getCellRenderer() { return _cellRenderer; }

    public void setCellRenderer(ITableCellRenderer inCellRenderer) { _cellRenderer = inCellRenderer; }

    public int getWidth() { return _width; }

    public void setWidth(int inWidth) { _width = Math.max(_minWidth, Math.min(_maxWidth, inWidth)); }

    public int getMinWidth() { return _minWidth; }

    public void setMinWidth(int inMinWidth) { _minWidth = inMinWidth; }

    public int getMaxWidth() { return _maxWidth; }

    public void setMaxWidth(int inMaxWidth) { _maxWidth = inMaxWidth; }

    public int getPreferredWidth() { return _preferredWidth; }

    private boolean _resizable = true;

    public boolean getResizable() { return _resizable; }

    public void setResizable(boolean inResizable) { _resizable = inResizable; }

    public void setPreferredWidth(int inPreferredWidth) { _preferredWidth = inPreferredWidth; }
}
