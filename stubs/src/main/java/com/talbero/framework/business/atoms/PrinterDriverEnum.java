// Stand-in for the host platform's printer driver enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PrinterDriverEnum extends AtomizedEnum {

    public static final PrinterDriverEnum POSTSCRIPT = new PrinterDriverEnum("POSTSCRIPT");

    protected PrinterDriverEnum(String inKey) {
        super(inKey, "atom.PrinterDriverEnum." + inKey + ".description", "atom.PrinterDriverEnum." + inKey + ".code", "", "", "");
    }
}
