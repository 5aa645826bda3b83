// Stand-in for the host platform's com.talbero.inventory.util.BillingSequenceProvider: a plain shell holding only the members the module calls.
package com.talbero.inventory.util;

public class BillingSequenceProvider {

    public java.lang.Long getBatchNextSeqValue() { return null; }
}
