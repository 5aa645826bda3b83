// Stand-in for the host platform's com.talbero.inventory.util.BillingSequenceProvider: draws the billing extract batch numbers from their sequence.
package com.talbero.inventory.util;

public class BillingSequenceProvider extends com.talbero.argo.business.model.ArgoSequenceProvider {

    /** The sequence of the billing extract batches, one for the whole system. */
    private static final String BATCH_SEQUENCE = "BILLING_EXTRACT_BATCH";

    /**
     * @return the next billing extract batch number
     */
    public java.lang.Long getBatchNextSeqValue() { return getNextSeqValue(BATCH_SEQUENCE, null); }
}
