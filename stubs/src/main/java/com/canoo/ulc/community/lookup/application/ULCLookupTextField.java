// Stand-in for the ULC toolkit's com.canoo.ulc.community.lookup.application.ULCLookupTextField: plain, holds its state and fires its listeners; draws nothing.
package com.canoo.ulc.community.lookup.application;

import com.ulcjava.base.application.ULCTextField;

/** A text field that offers the values of a list as the user types. */
public class ULCLookupTextField extends ULCTextField {

    private java.util.List<?> _lookupValues = new java.util.ArrayList<Object>();

    public ULCLookupTextField() {
    }

    public ULCLookupTextField(int inColumns) {
        super(inColumns);
    }

    public java.util.List<?> getLookupValues() { return _lookupValues; }

    public void setLookupValues(java.util.List<?> inValues) { _lookupValues = inValues; }
}
