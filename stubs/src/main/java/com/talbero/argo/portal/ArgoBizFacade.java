// Stand-in for the host platform's argo business facade (bean argoBizFacade): the scope look-ups the module asks of it.
package com.talbero.argo.portal;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

public class ArgoBizFacade implements IArgoBizFacade {

    /**
     * @return the primary key of the stored yard of those ids, each scope looked up within the one above it;
     * null when any of them is not found
     */
    @Override
    public Serializable getYardGkeyForYard(UserContext inUserContext, MessageCollector inMessageCollector, String inOperatorId,
                                           String inComplexId, String inFacilityId, String inYardId) {
        Operator opr = Operator.findOperator(inOperatorId);
        Complex cpx = opr == null ? null : Complex.findComplex(inComplexId, opr);
        Facility fcy = cpx == null ? null : Facility.findFacility(inFacilityId, cpx);
        Yard yard = fcy == null ? null : Yard.findYard(inYardId, fcy);
        return yard == null ? null : yard.getPrimaryKey();
    }
}
