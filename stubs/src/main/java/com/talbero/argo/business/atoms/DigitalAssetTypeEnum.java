// Stand-in for the host platform's digital asset type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DigitalAssetTypeEnum extends AtomizedEnum {

    public static final DigitalAssetTypeEnum GROOVY = new DigitalAssetTypeEnum("GROOVY");

    protected DigitalAssetTypeEnum(String inKey) {
        super(inKey, "atom.DigitalAssetTypeEnum." + inKey + ".description", "atom.DigitalAssetTypeEnum." + inKey + ".code", "", "", "");
    }
}
