// Stand-in for the host platform's booking roll enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BookingRollEnum extends AtomizedEnum {

    public static final BookingRollEnum NO = new BookingRollEnum("NO");

    protected BookingRollEnum(String inKey) {
        super(inKey, "atom.BookingRollEnum." + inKey + ".description", "atom.BookingRollEnum." + inKey + ".code", "", "", "");
    }
}
