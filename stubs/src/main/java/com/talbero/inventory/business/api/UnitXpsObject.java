// Stand-in for the host platform's com.talbero.inventory.business.api.UnitXpsObject (bean "unitXpsObject"): makes the XPS object that advises a unit to XPS, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitXpsObject {

    public com.talbero.xpscache.XpsObject createXpsObjectForTbdUnit(com.talbero.argo.business.model.Yard a0, com.talbero.inventory.business.units.TbdUnit a1) { return null; }

    /**
     * @return the unit's XPS object: its id and the yard it is advised to
     */
    public com.talbero.xpscache.XpsObject createXpsObjectForUnitFacilityVisit(com.talbero.argo.business.model.Yard a0, com.talbero.inventory.business.units.Unit a1) {
        com.talbero.community.bento.BentoNode node = new com.talbero.community.bento.BentoNode("unit");
        node.addString("eqId", a1 == null ? null : a1.getUnitId());
        node.addString("yardId", a0 == null ? null : a0.getYrdId());
        return new com.talbero.xpscache.XpsObject(node);
    }
}
