// Stand-in for the host platform's booking usage enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BookingUsageEnum extends AtomizedEnum {

    public static final BookingUsageEnum NOTUSED = new BookingUsageEnum("NOTUSED");
    public static final BookingUsageEnum OPTIONAL = new BookingUsageEnum("OPTIONAL");
    public static final BookingUsageEnum REQUIRED = new BookingUsageEnum("REQUIRED");

    protected BookingUsageEnum(String inKey) {
        super(inKey, "atom.BookingUsageEnum." + inKey + ".description", "atom.BookingUsageEnum." + inKey + ".code", "", "", "");
    }
}
