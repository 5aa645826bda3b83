// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCTextComponent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCTextComponent extends ULCComponent {

    private String _text;
    private boolean _editable = true;

    public String getText() { return _text; }

    public void setText(String inText) { _text = inText; }

    public boolean isEditable() { return _editable; }

    public void setEditable(boolean inEditable) { _editable = inEditable; }
}
