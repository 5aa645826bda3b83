// Stand-in for the host platform's com.talbero.argo.StowplanTransactionsDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class StowplanTransactionsDocument {

    public com.talbero.argo.StowplanTransactionsDocument.StowplanTransactions getStowplanTransactions() { return null; }

    public static class StowplanTransactions {

        public com.talbero.argo.StowplanTransactionDocument.StowplanTransaction[] getStowplanTransactionArray() { return null; }
    }
}
