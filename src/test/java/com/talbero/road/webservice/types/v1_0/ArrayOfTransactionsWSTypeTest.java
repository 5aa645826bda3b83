/*
 * Builds two read-truck-visit responses separately with equal values and checks that equals and
 * hashCode compare them by the nested transaction array, element by element and in order.
 */
package com.talbero.road.webservice.types.v1_0;

import junit.framework.TestCase;

public class ArrayOfTransactionsWSTypeTest extends TestCase {

    public void testResponsesBuiltApartAreEqualByNestedValuesInOrder() {
        ReadTruckVisitResponseWSType one = response(tran(7L, "CTR1"), tran(8L, "CTR2"));
        ReadTruckVisitResponseWSType two = response(tran(7L, "CTR1"), tran(8L, "CTR2"));
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());

        // The same two transactions in swapped order must not be equal.
        assertFalse(one.equals(response(tran(8L, "CTR2"), tran(7L, "CTR1"))));
        // A null element where the other has a transaction makes them differ. A shorter array
        // differs too.
        assertFalse(one.equals(response(tran(7L, "CTR1"), null)));
        assertFalse(one.equals(response(tran(7L, "CTR1"))));
    }

    private static ReadTruckVisitResponseWSType response(TruckTransactionResponseWSType... inTrans) {
        // Every response gets an equal common part, so only the transaction array can make two
        // responses differ.
        MessageType msg = new MessageType("Successful", "0");
        ResponseType common = new ResponseType("0", "Successful", new MessageCollectorType(new MessageType[]{msg}), null);
        return new ReadTruckVisitResponseWSType(common, new ArrayOfTransactionsWSType(inTrans));
    }

    private static TruckTransactionResponseWSType tran(Long inTranId, String inCtrNbr) {
        TruckTransactionResponseWSType tran = new TruckTransactionResponseWSType();
        tran.setTranId(inTranId);
        tran.setCtrNbr(inCtrNbr);
        return tran;
    }
}
