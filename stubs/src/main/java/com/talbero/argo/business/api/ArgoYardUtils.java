// Stand-in for the host platform's yard utilities bean (argoYardUtils): answers from the stored yard bins.
package com.talbero.argo.business.api;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArgoYardUtils implements IArgoYardUtils {

    /** @return one row (abnName) for the stored bin of that key, none when no bin has it */
    @Override
    public com.talbero.framework.query.common.api.QueryResult findNameforYardBlock(Serializable inBinGkey) {
        List<ValueObject> rows = new ArrayList<ValueObject>();
        for (Object bin : HibernateApi.getInstance().findEntitiesByName("AbstractBin")) {
            if (inBinGkey != null && inBinGkey.equals(((AbstractBin) bin).getAbnGkey())) {
                ValueObject row = new ValueObject("AbstractBin");
                row.setEntityPrimaryKey(inBinGkey);
                row.setFieldValue(MetafieldIdFactory.valueOf("abnName"), ((AbstractBin) bin).getAbnName());
                rows.add(row);
            }
        }
        return new QueryResultImpl(rows);
    }
}
