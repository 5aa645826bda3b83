// Stand-in for the host platform's doc type usage enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DocTypeUsageEnum extends AtomizedEnum {

    public static final DocTypeUsageEnum ANY = new DocTypeUsageEnum("ANY");
    public static final DocTypeUsageEnum TROUBLE = new DocTypeUsageEnum("TROUBLE");

    public static DocTypeUsageEnum getEnum(String inName) {
        return (DocTypeUsageEnum) getEnum(DocTypeUsageEnum.class, inName);
    }

    protected DocTypeUsageEnum(String inKey) {
        super(inKey, "atom.DocTypeUsageEnum." + inKey + ".description", "atom.DocTypeUsageEnum." + inKey + ".code", "", "", "");
    }
}
