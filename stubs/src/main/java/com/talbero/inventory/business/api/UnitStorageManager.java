// Stand-in for the host platform's com.talbero.inventory.business.api.UnitStorageManager: computes the storage a unit's facility visit owes from its stored chargeable events, holding only the members the module calls.
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Date;

public class UnitStorageManager {

    public static final PropertyKey STORAGE_OWED = PropertyKeyFactory.valueOf("STORAGE_OWED");
    public static final PropertyKey LINE_STORAGE_OWED = PropertyKeyFactory.valueOf("LINE_STORAGE_OWED");

    public void validateIsLineStorageOwed(UnitFacilityVisit a0, Date a1) throws BizViolation {
        validateNothingOwed(a0, a1, ChargeableUnitEventTypeEnum.LINE_STORAGE, LINE_STORAGE_OWED);
    }

    public void validateIsStorageOwed(UnitFacilityVisit a0, Date a1) throws BizViolation {
        validateNothingOwed(a0, a1, ChargeableUnitEventTypeEnum.STORAGE, STORAGE_OWED);
    }

    /**
     * A charge of that type is owed for the visit when one of its stored chargeable events of that type started by the
     * date and is not paid through the date.
     *
     * @throws BizViolation of that key (the visit's equipment id, the day paid through or null) when a charge is owed
     */
    protected void validateNothingOwed(UnitFacilityVisit inUfv, Date inDate, ChargeableUnitEventTypeEnum inType, PropertyKey inKey)
            throws BizViolation {
        if (inUfv == null || inDate == null) {
            return;
        }
        for (Object o : HibernateApi.getInstance().findEntitiesByName("ChargeableUnitEvent")) {
            ChargeableUnitEvent event = (ChargeableUnitEvent) o;
            Date start = (Date) event.getBexuEventStartTime();
            if (inType.getName().equals(event.getBexuEventType()) && inUfv.getUfvGkey() != null && inUfv.getUfvGkey().equals(event.getBexuUfvGkey())
                    && start != null && !start.after(inDate) && (event.getBexuPaidThruDay() == null || event.getBexuPaidThruDay().before(inDate))) {
                throw BizViolation.create(inKey, null, inUfv.getPrimaryEqId(), event.getBexuPaidThruDay());
            }
        }
    }
}
