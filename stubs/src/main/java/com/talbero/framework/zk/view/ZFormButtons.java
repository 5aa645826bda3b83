// Stand-in for the host platform's com.talbero.framework.zk.view.ZFormButtons: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import org.zkoss.zul.Div;

/** A button bar: a left cell and a right cell (divs) side by side. */
public class ZFormButtons extends org.zkoss.zul.Hbox {

    public ZFormButtons() {
        _leftCellDiv.setHflex("1");
        appendChild(_leftCellDiv);
        appendChild(_rightCellDiv);
    }

    public Div getLeftCellDiv() { return _leftCellDiv; }

    public Div getRightCellDiv() { return _rightCellDiv; }

    private final Div _leftCellDiv = new Div();
    private final Div _rightCellDiv = new Div();
}
