// Stand-in for the host platform's release document type enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ReleaseDocumentTypeEnum extends AtomizedEnum {

    public static final ReleaseDocumentTypeEnum BL = new ReleaseDocumentTypeEnum("BL");
    public static final ReleaseDocumentTypeEnum BOOK = new ReleaseDocumentTypeEnum("BOOK");
    public static final ReleaseDocumentTypeEnum GROUP = new ReleaseDocumentTypeEnum("GROUP");

    protected ReleaseDocumentTypeEnum(String inKey) {
        super(inKey, "atom.ReleaseDocumentTypeEnum." + inKey + ".description", "atom.ReleaseDocumentTypeEnum." + inKey + ".code", "", "", "");
    }
}
