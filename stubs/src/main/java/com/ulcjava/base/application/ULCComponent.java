// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCComponent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.FocusEvent;
import com.ulcjava.base.application.event.IFocusListener;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Dimension;
import com.ulcjava.base.application.util.Font;

import java.util.ArrayList;
import java.util.List;

public class ULCComponent {

    private String _name;
    private boolean _enabled = true;
    private boolean _visible = true;
    private String _toolTipText;
    private Font _font = new Font("Dialog", Font.PLAIN, 12);
    private Color _foreground;
    private Color _background;
    private boolean _opaque = true;
    private Dimension _preferredSize;
    private Dimension _minimumSize;
    private Dimension _maximumSize;
    private ULCContainer _parent;
    private ULCComponent _nextFocusableComponent;
    private boolean _focused;
    private final List<IFocusListener> _focusListeners = new ArrayList<IFocusListener>();

    public String getName() { return _name; }

    public void setName(String inName) { _name = inName; }

    public boolean isEnabled() { return _enabled; }

    public void setEnabled(boolean inEnabled) { _enabled = inEnabled; }

    public boolean isVisible() { return _visible; }

    public void setVisible(boolean inVisible) { _visible = inVisible; }

    public String getToolTipText() { return _toolTipText; }

    public void setToolTipText(String inToolTipText) { _toolTipText = inToolTipText; }

    public Font getFont() { return _font; }

    public void setFont(Font inFont) { _font = inFont; }

    public Color getForeground() { return _foreground; }

    public void setForeground(Color inForeground) { _foreground = inForeground; }

    public Color getBackground() { return _background; }

    public void setBackground(Color inBackground) { _background = inBackground; }

    public boolean isOpaque() { return _opaque; }

    public void setOpaque(boolean inOpaque) { _opaque = inOpaque; }

    public Dimension getPreferredSize() { return _preferredSize; }

    public void setPreferredSize(Dimension inPreferredSize) { _preferredSize = inPreferredSize; }

    public Dimension getMinimumSize() { return _minimumSize; }

    public void setMinimumSize(Dimension inMinimumSize) { _minimumSize = inMinimumSize; }

    public Dimension getMaximumSize() { return _maximumSize; }

    public void setMaximumSize(Dimension inMaximumSize) { _maximumSize = inMaximumSize; }

    public ULCContainer getParent() { return _parent; }

    void setParent(ULCContainer inParent) { _parent = inParent; }

    /** The nearest root pane (window) up the parent chain, or null while the component is not shown in one. */
    public ULCRootPane getRootPane() {
        ULCComponent c = this;
        while (c != null) {
            if (c instanceof ULCRootPane) {
                return (ULCRootPane) c;
            }
            c = c.getParent();
        }
        return null;
    }

    public ULCComponent getNextFocusableComponent() { return _nextFocusableComponent; }

    public void setNextFocusableComponent(ULCComponent inComponent) { _nextFocusableComponent = inComponent; }

    public boolean hasFocus() { return _focused; }

    /** Moves the focus here: the component that had it (in the same root pane) loses it. */
    public void requestFocus() {
        if (_focused) {
            return;
        }
        ULCRootPane root = getRootPane();
        if (root != null) {
            ULCComponent previous = root.getFocusOwner();
            if (previous != null && previous != this) {
                previous.focusChanged(false);
            }
            root.setFocusOwner(this);
        }
        // Focus moves here and the listeners run within this call, even with no root pane; in ULC
        // the focus request goes to the client, and the focus events come back from it.
        focusChanged(true);
    }

    void focusChanged(boolean inGained) {
        _focused = inGained;
        FocusEvent event = new FocusEvent(this, inGained);
        for (IFocusListener listener : new ArrayList<IFocusListener>(_focusListeners)) {
            if (inGained) {
                listener.focusGained(event);
            } else {
                listener.focusLost(event);
            }
        }
    }

    public void addFocusListener(IFocusListener inListener) { _focusListeners.add(inListener); }

    public void removeFocusListener(IFocusListener inListener) { _focusListeners.remove(inListener); }

    public IFocusListener[] getFocusListeners() { return _focusListeners.toArray(new IFocusListener[_focusListeners.size()]); }
}
