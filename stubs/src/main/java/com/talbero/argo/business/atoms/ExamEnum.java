// Stand-in for the host platform's exam enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ExamEnum extends AtomizedEnum {

    public static final ExamEnum OFFSITE = new ExamEnum("OFFSITE");
    public static final ExamEnum OFFSITERETURN = new ExamEnum("OFFSITERETURN");

    protected ExamEnum(String inKey) {
        super(inKey, "atom.ExamEnum." + inKey + ".description", "atom.ExamEnum." + inKey + ".code", "", "", "");
    }
}
