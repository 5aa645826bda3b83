// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCHtmlPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCHtmlPane extends ULCComponent {

    private String _text;

    public ULCHtmlPane() {
    }

    public ULCHtmlPane(String inText) {
        _text = inText;
    }

    public String getText() { return _text; }

    public void setText(String inText) { _text = inText; }
}
