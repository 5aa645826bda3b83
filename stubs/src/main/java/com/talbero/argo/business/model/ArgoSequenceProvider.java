// Stand-in for the host platform's com.talbero.argo.business.model.ArgoSequenceProvider: base of the providers that draw numbers from named sequences kept per scope entity.
package com.talbero.argo.business.model;

public class ArgoSequenceProvider {

    /**
     * @return the next number of the sequence of that id for the scope entity (facility, complex...)
     */
    public Long getNextSeqValue(String inSeqId, Long inTopologyGkey) {
        synchronized (ArgoSequenceProvider.class) {
            return ArgoSequence.findOrCreate(inSeqId, inTopologyGkey).next();
        }
    }

    /**
     * @return the next number of the sequence of that id for the scope entity, the run restarting each day
     */
    public Long getNextSeqValueWithinDay(String inSeqId, Long inTopologyGkey) {
        synchronized (ArgoSequenceProvider.class) {
            return ArgoSequence.findOrCreate(inSeqId, inTopologyGkey).nextWithinDay();
        }
    }
}
