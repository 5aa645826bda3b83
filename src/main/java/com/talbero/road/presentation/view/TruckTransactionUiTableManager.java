/*
 * Drives a truck transaction table that lists the newest transactions first. It enables the
 * resolve-trouble action according to the status of the first selected row.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;

import java.io.Serializable;
import java.util.List;

public class TruckTransactionUiTableManager extends DefaultSharedUiTableManager {

    public void onSelectionChanged(List<Serializable> inSerializableList) {
        // An empty selection returns at once, leaving the action's enabled state as it was.
        if(inSerializableList.isEmpty()) { return; }
        Long[] gkeys = new Long[inSerializableList.size()];
        for (int index = 0; index < inSerializableList.size(); index++) {
            gkeys[index] = (Long) inSerializableList.get(index);
        }
        enableActionElements(ArgoUserActions.ROD_RESOLVE_TROUBLE, isTroubleTran(gkeys));
    }

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        query.setOrderings(new Ordering[] {Ordering.desc(RoadField.TRAN_GKEY)});
        return query;
    }

    private boolean isTroubleTran(Long[] inTranGkey) {
        // Only the first key is read. For example, selection [301, 57] looks up only transaction
        // 301, and the action is enabled if that one is TROUBLE, whatever the others are.
        return TranStatusEnum.TROUBLE.equals(FrameworkPresentationUtils.getEntityFieldValue("TruckTransaction", inTranGkey[0], RoadField.TRAN_STATUS));
    }

}
