// Stand-in for the host platform's door direction enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DoorDirectionEnum extends AtomizedEnum {

    public static final DoorDirectionEnum AFT = new DoorDirectionEnum("A");
    public static final DoorDirectionEnum ANY = new DoorDirectionEnum("ANY");
    public static final DoorDirectionEnum FWD = new DoorDirectionEnum("F");
    public static final DoorDirectionEnum UNKNOWN = new DoorDirectionEnum("U");

    public static DoorDirectionEnum getEnum(String inName) {
        return (DoorDirectionEnum) getEnum(DoorDirectionEnum.class, inName);
    }

    protected DoorDirectionEnum(String inKey) {
        super(inKey, "atom.DoorDirectionEnum." + inKey + ".description", "atom.DoorDirectionEnum." + inKey + ".code", "", "", "");
    }
}
