// Stand-in for the host platform's display mode enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DisplayModeEnum extends AtomizedEnum {

    public static final DisplayModeEnum EDITABLE = new DisplayModeEnum("EDITABLE");
    public static final DisplayModeEnum HIDDEN = new DisplayModeEnum("HIDDEN");
    public static final DisplayModeEnum NONE = new DisplayModeEnum("NONE");
    public static final DisplayModeEnum VIEW_ONLY = new DisplayModeEnum("VIEW_ONLY");

    public static DisplayModeEnum getEnum(String inName) {
        return (DisplayModeEnum) getEnum(DisplayModeEnum.class, inName);
    }

    protected DisplayModeEnum(String inKey) {
        super(inKey, "atom.DisplayModeEnum." + inKey + ".description", "atom.DisplayModeEnum." + inKey + ".code", "", "", "");
    }
}
