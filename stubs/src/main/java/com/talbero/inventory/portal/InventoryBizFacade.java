// Stand-in for the host platform's inventory business facade (bean inventoryBizFacade): the look-ups the module asks of it.
package com.talbero.inventory.portal;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.units.UnitEquipment;

import java.io.Serializable;

public class InventoryBizFacade implements IInventoryBizFacade {

    /** @return the grade id of the stored unit equipment of that equipment (gkey), or null */
    @Override
    public String getGradeIdFromUnitEquipment(UserContext inUserContext, Serializable inEqGkey) {
        for (Object o : HibernateApi.getInstance().findEntitiesByName("UnitEquipment")) {
            UnitEquipment ue = (UnitEquipment) o;
            if (ue.getUeEquipment() != null && inEqGkey != null && inEqGkey.equals(ue.getUeEquipment().getPrimaryKey())
                    && ue.getUeGradeID() != null) {
                return ue.getUeGradeID().getEqgrdId();
            }
        }
        return null;
    }
}
