// Stand-in for the host platform's field importance enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class FieldImportanceEnum extends AtomizedEnum {

    public static final FieldImportanceEnum NOT_USED = new FieldImportanceEnum("NOT_USED");

    protected FieldImportanceEnum(String inKey) {
        super(inKey, "atom.FieldImportanceEnum." + inKey + ".description", "atom.FieldImportanceEnum." + inKey + ".code", "", "", "");
    }
}
