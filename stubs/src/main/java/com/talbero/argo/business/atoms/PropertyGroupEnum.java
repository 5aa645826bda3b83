// Stand-in for the host platform's property group enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PropertyGroupEnum extends AtomizedEnum {

    public static final PropertyGroupEnum FREIGHT_KIND = new PropertyGroupEnum("FREIGHT_KIND");
    public static final PropertyGroupEnum ROUTING = new PropertyGroupEnum("ROUTING");

    protected PropertyGroupEnum(String inKey) {
        super(inKey, "atom.PropertyGroupEnum." + inKey + ".description", "atom.PropertyGroupEnum." + inKey + ".code", "", "", "");
    }
}
