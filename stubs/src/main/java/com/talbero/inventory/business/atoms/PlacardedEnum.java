// Stand-in for the host platform's placarded enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PlacardedEnum extends AtomizedEnum {

    public static final PlacardedEnum NO = new PlacardedEnum("NO");
    public static final PlacardedEnum UNKNOWN = new PlacardedEnum("UNKNOWN");
    public static final PlacardedEnum YES = new PlacardedEnum("YES");

    protected PlacardedEnum(String inKey) {
        super(inKey, "atom.PlacardedEnum." + inKey + ".description", "atom.PlacardedEnum." + inKey + ".code", "", "", "");
    }
}
