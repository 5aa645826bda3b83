// Stand-in for the host platform's cargo lot sub type enumeration (com.talbero.cargo.business.atoms): the values this module names.
package com.talbero.cargo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CargoLotSubTypeEnum extends AtomizedEnum {

    public static final CargoLotSubTypeEnum ID = new CargoLotSubTypeEnum("ID");

    protected CargoLotSubTypeEnum(String inKey) {
        super(inKey, "atom.CargoLotSubTypeEnum." + inKey + ".description", "atom.CargoLotSubTypeEnum." + inKey + ".code", "", "", "");
    }
}
