// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCAbstractButton: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;
import com.ulcjava.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

public class ULCAbstractButton extends ULCComponent {

    private String _text;
    private ULCIcon _icon;
    private String _actionCommand;
    private boolean _selected;
    private com.ulcjava.base.application.enabler.IEnabler _enabler;
    private final List<IActionListener> _actionListeners = new ArrayList<IActionListener>();

    public ULCAbstractButton() {
    }

    public ULCAbstractButton(String inText) {
        _text = inText;
    }

    public String getText() { return _text; }

    public void setText(String inText) { _text = inText; }

    public ULCIcon getIcon() { return _icon; }

    public void setIcon(ULCIcon inIcon) { _icon = inIcon; }

    /** The command given to listeners: the text unless one was set. */
    public String getActionCommand() { return _actionCommand != null ? _actionCommand : _text; }

    public void setActionCommand(String inActionCommand) { _actionCommand = inActionCommand; }

    /** Enabled only while the enabler also says so. */
    public void setEnabler(com.ulcjava.base.application.enabler.IEnabler inEnabler) { _enabler = inEnabler; }

    public com.ulcjava.base.application.enabler.IEnabler getEnabler() { return _enabler; }

    public boolean isEnabled() {
        return super.isEnabled() && (_enabler == null || _enabler.isEnabled());
    }

    public boolean isSelected() { return _selected; }

    public void setSelected(boolean inSelected) { _selected = inSelected; }

    public void addActionListener(IActionListener inListener) { _actionListeners.add(inListener); }

    public void removeActionListener(IActionListener inListener) { _actionListeners.remove(inListener); }

    public IActionListener[] getActionListeners() { return _actionListeners.toArray(new IActionListener[_actionListeners.size()]); }

    /** A click: fires the action listeners when the button is enabled. */
    public void doClick() {
        if (!isEnabled()) {
            return;
        }
        ActionEvent event = new ActionEvent(this, getActionCommand());
        for (IActionListener listener : getActionListeners()) {
            listener.actionPerformed(event);
        }
    }
}
