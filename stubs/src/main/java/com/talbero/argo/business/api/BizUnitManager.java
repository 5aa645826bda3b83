// Stand-in for the host platform's business unit manager (bean "bizUnitManager"): finds or creates the stored business units (ScopedBizUnit) by id and role.
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;

public class BizUnitManager implements IBizUnitManager {

    /**
     * @return the stored business unit of that id and role, or a new, stored one (named by its id)
     */
    @Override
    public ScopedBizUnit findOrCreateScopedBizUnit(String inId, BizRoleEnum inRole) {
        ScopedBizUnit bzu = ScopedBizUnit.findScopedBizUnit(inId, inRole);
        if (bzu == null && inId != null) {
            bzu = new ScopedBizUnit();
            bzu.setBzuId(inId);
            bzu.setBzuName(inId);
            bzu.setBzuRole(inRole);
            HibernateApi.getInstance().save(bzu);
        }
        return bzu;
    }
}
