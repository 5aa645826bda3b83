// Stand-in for the host platform's com.talbero.argo.AppointmentTransactionsDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class AppointmentTransactionsDocument {

    public com.talbero.argo.AppointmentTransactionsDocument.AppointmentTransactions getAppointmentTransactions() { return null; }

    public static class AppointmentTransactions {

        public com.talbero.argo.AppointmentTransactionDocument.AppointmentTransaction[] getAppointmentTransactionArray() { return null; }
    }
}
