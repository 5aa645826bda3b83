// Stand-in for the host platform's data source enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DataSourceEnum extends AtomizedEnum {

    public static final DataSourceEnum AUTO_ASSIGNED = new DataSourceEnum("AUTO_ASSIGNED");
    public static final DataSourceEnum AUTO_GATE = new DataSourceEnum("AUTO_GATE");
    public static final DataSourceEnum EDI_ACTIVITY = new DataSourceEnum("EDI_ACTIVITY");
    public static final DataSourceEnum EDI_APPOINTMENT = new DataSourceEnum("EDI_APPOINTMENT");
    public static final DataSourceEnum EDI_DCLT = new DataSourceEnum("EDI_DCLT");
    public static final DataSourceEnum EDI_LDLT = new DataSourceEnum("EDI_LDLT");
    public static final DataSourceEnum EDI_PREADVISE = new DataSourceEnum("EDI_PREADVISE");
    public static final DataSourceEnum EDI_RELS = new DataSourceEnum("EDI_RELS");
    public static final DataSourceEnum EDI_STOW = new DataSourceEnum("EDI_STOW");
    public static final DataSourceEnum GATE_CLERK = new DataSourceEnum("GATE_CLERK");
    public static final DataSourceEnum IN_GATE = new DataSourceEnum("IN_GATE");
    public static final DataSourceEnum PURGE_JOB = new DataSourceEnum("PURGE_JOB");
    public static final DataSourceEnum SNX = new DataSourceEnum("SNX");
    public static final DataSourceEnum TESTING = new DataSourceEnum("TESTING");
    public static final DataSourceEnum USER_LCL = new DataSourceEnum("USER_LCL");
    public static final DataSourceEnum XPS = new DataSourceEnum("XPS");

    protected DataSourceEnum(String inKey) {
        super(inKey, "atom.DataSourceEnum." + inKey + ".description", "atom.DataSourceEnum." + inKey + ".code", "", "", "");
    }
}
