// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCWindow: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.IWindowListener;
import com.ulcjava.base.application.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

public class ULCWindow extends ULCRootPane {

    public static final int DO_NOTHING_ON_CLOSE = 0;
    public static final int HIDE_ON_CLOSE = 1;
    public static final int DISPOSE_ON_CLOSE = 2;

    private String _title;
    private boolean _disposed;
    private int _defaultCloseOperation = HIDE_ON_CLOSE;
    private final List<IWindowListener> _windowListeners = new ArrayList<IWindowListener>();

    public ULCWindow() {
        setVisible(false);
    }

    public ULCWindow(String inTitle) {
        this();
        _title = inTitle;
    }

    public String getTitle() { return _title; }

    public void setTitle(String inTitle) { _title = inTitle; }

    public ULCComponent getContentPane() { return getComponentCount() == 0 ? null : getComponent(0); }

    public void setContentPane(ULCComponent inContent) {
        removeAll();
        add(inContent);
    }

    public int getDefaultCloseOperation() { return _defaultCloseOperation; }

    public void setDefaultCloseOperation(int inOperation) { _defaultCloseOperation = inOperation; }

    public void addWindowListener(IWindowListener inListener) { _windowListeners.add(inListener); }

    public void removeWindowListener(IWindowListener inListener) { _windowListeners.remove(inListener); }

    public IWindowListener[] getWindowListeners() { return _windowListeners.toArray(new IWindowListener[_windowListeners.size()]); }

    /** The user closes the window: the listeners hear of it, then the close operation is done. */
    public void close() {
        WindowEvent event = new WindowEvent(this);
        for (IWindowListener listener : getWindowListeners()) {
            listener.windowClosing(event);
        }
        if (_defaultCloseOperation == DISPOSE_ON_CLOSE) {
            dispose();
        } else if (_defaultCloseOperation == HIDE_ON_CLOSE) {
            setVisible(false);
        }
    }

    /**
     * Does nothing here, so the window keeps any size it was given; in ULC, pack sizes the window
     * to the preferred size of its contents.
     */
    public void pack() {
    }

    /** Closes the window for good: the listeners hear of it. */
    public void dispose() {
        setVisible(false);
        if (_disposed) {
            return;
        }
        _disposed = true;
        WindowEvent event = new WindowEvent(this);
        for (IWindowListener listener : getWindowListeners()) {
            listener.windowClosed(event);
        }
    }

    public boolean isDisposed() { return _disposed; }
}
