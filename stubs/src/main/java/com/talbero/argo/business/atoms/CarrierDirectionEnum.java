// Stand-in for the host platform's carrier direction enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CarrierDirectionEnum extends AtomizedEnum {

    protected CarrierDirectionEnum(String inKey) {
        super(inKey, "atom.CarrierDirectionEnum." + inKey + ".description", "atom.CarrierDirectionEnum." + inKey + ".code", "", "", "");
    }
}
