// Stand-in for the host platform's com.talbero.argo.business.model.YardPosition: a slot of the yard by name (block, row, column and tier separated by dots or dashes), holding only the members the module calls.
package com.talbero.argo.business.model;

public class YardPosition implements com.talbero.argo.business.model.IYardPosition {

    private final java.lang.String _slot;

    private YardPosition(java.lang.String inSlot) {
        _slot = inSlot;
    }

    /**
     * @return the yard slot of that name
     */
    public static com.talbero.argo.business.model.YardPosition create(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a2) { return new YardPosition(a1); }

    /**
     * @return the slot name's second part (A1.05.3: 05), or null
     */
    @Override
    public java.lang.String getRow() {
        java.lang.String[] parts = _slot == null ? new java.lang.String[0] : _slot.split("[.-]");
        return parts.length > 1 ? parts[1] : null;
    }
}
