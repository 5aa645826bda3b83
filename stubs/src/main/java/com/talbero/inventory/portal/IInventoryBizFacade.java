// Stand-in for the host platform's com.talbero.inventory.portal.IInventoryBizFacade: a plain shell holding only the members the module calls.
package com.talbero.inventory.portal;

public interface IInventoryBizFacade {

    default com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum getSubTypeForEquipmentOrder(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.io.Serializable a2) { return null; }

    default java.lang.String getGradeIdFromUnitEquipment(com.talbero.framework.portal.UserContext a0, java.io.Serializable a1) { return null; }
}
