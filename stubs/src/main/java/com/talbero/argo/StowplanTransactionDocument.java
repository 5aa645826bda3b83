// Stand-in for the host platform's com.talbero.argo.StowplanTransactionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class StowplanTransactionDocument {

    public static class StowplanTransaction {

        public void addNewInterchange() {}
    }
}
