// Stand-in for the host platform's lane assignment sequence enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LaneAssignmentSequenceEnum extends AtomizedEnum {

    public static final LaneAssignmentSequenceEnum ASC = new LaneAssignmentSequenceEnum("ASC");
    public static final LaneAssignmentSequenceEnum DESC = new LaneAssignmentSequenceEnum("DESC");
    public static final LaneAssignmentSequenceEnum RAND = new LaneAssignmentSequenceEnum("RAND");

    protected LaneAssignmentSequenceEnum(String inKey) {
        super(inKey, "atom.LaneAssignmentSequenceEnum." + inKey + ".description", "atom.LaneAssignmentSequenceEnum." + inKey + ".code", "", "", "");
    }
}
