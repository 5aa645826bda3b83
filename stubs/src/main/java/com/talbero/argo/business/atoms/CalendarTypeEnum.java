// Stand-in for the host platform's calendar type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CalendarTypeEnum extends AtomizedEnum {

    public static final CalendarTypeEnum POWER = new CalendarTypeEnum("POWER");
    public static final CalendarTypeEnum STORAGE = new CalendarTypeEnum("STORAGE");

    protected CalendarTypeEnum(String inKey) {
        super(inKey, "atom.CalendarTypeEnum." + inKey + ".description", "atom.CalendarTypeEnum." + inKey + ".code", "", "", "");
    }
}
