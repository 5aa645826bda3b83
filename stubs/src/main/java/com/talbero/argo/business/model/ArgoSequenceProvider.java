// Stand-in for the host platform's com.talbero.argo.business.model.ArgoSequenceProvider: base of the providers that draw numbers from named sequences kept per scope entity.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;

/**
 * A number is drawn in a transaction of its own, as a database sequence is: it is not given again when the
 * transaction that drew it is rolled back.
 */
public class ArgoSequenceProvider {

    /**
     * @return the next number of the sequence of that id for the scope entity (facility, complex...)
     */
    public Long getNextSeqValue(String inSeqId, Long inTopologyGkey) {
        synchronized (ArgoSequenceProvider.class) {
            Object drawing = HibernateApi.getInstance().beginTransaction();
            try {
                return ArgoSequence.findOrCreate(inSeqId, inTopologyGkey).next();
            } finally {
                HibernateApi.getInstance().commit(drawing);
            }
        }
    }

    /**
     * @return the next number of the sequence of that id for the scope entity, the run restarting each day
     */
    public Long getNextSeqValueWithinDay(String inSeqId, Long inTopologyGkey) {
        synchronized (ArgoSequenceProvider.class) {
            Object drawing = HibernateApi.getInstance().beginTransaction();
            try {
                return ArgoSequence.findOrCreate(inSeqId, inTopologyGkey).nextWithinDay();
            } finally {
                HibernateApi.getInstance().commit(drawing);
            }
        }
    }
}
