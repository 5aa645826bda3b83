/*
 * Checks the line-insurance gate task against one stub agreement whose insurance expiration date
 * each test sets. setUp wires a transaction with a fixed line and a company stub that returns that
 * agreement, and binds a message collector. Each test runs the task and checks whether the
 * expired-insurance key appears in the collector. tearDown unbinds the parameters.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class RejectTruckingCompanyLineExpiredInsuranceSaTestSuite extends TestCase {
    /**
     * Fetched as a bean by its ID, so the configured instance is tested.
     */
    private RejectTruckingCompanyLineExpiredInsurance  classUnderTest;
    private TransactionAndVisitHolder                   holder;
    private TruckTransaction                            tran;
    private TruckingCompany                             mockTrkc;
    private LineOperator                                line;
    private MockTruckingCompanyLine                     mockTrkcLine;
    private MessageCollector                            mc;

    /**
     * Exposes the agreement's insurance expiration setter so tests can choose the date.
     */
    private static class MockTruckingCompanyLine extends TruckingCompanyLine {
        public void updateTrkclineInsuranceExpirationDate(final Date inDate) {
            setTrkclineInsuranceExpirationDate(inDate);
        }
    }

    protected void setUp() {
        classUnderTest = (RejectTruckingCompanyLineExpiredInsurance)Roastery.getBean(RejectTruckingCompanyLineExpiredInsurance.BEAN_ID);

        mockTrkcLine = new MockTruckingCompanyLine();

        line = new LineOperator();
        // The stub fails the test if the task asks for the agreement of any line but the one on
        // the transaction.
        mockTrkc = new TruckingCompany() {
            @Override
            public TruckingCompanyLine getLineAgreement(ScopedBizUnit line) {
                assertEquals(RejectTruckingCompanyLineExpiredInsuranceSaTestSuite.this.line, line);

                return mockTrkcLine;
            }
        };

        tran = new TruckTransaction();
        tran.setTranLine(line);
        tran.setTranTruckingCompany(mockTrkc);

        holder = new TransactionAndVisitHolder();
        holder.setTran(tran);

        // The assertions read mc, so it is bound as the message collector that the task writes to
        // during each test.
        TransactionParms parms = new TransactionParms();
        mc = MessageCollectorFactory.createMessageCollector();
        parms.setMessageCollector(mc);
        parms.bind();
    }

    /**
     * Unbinding after each test stops the bound parameters from leaking into later tests.
     */
    protected void tearDown() {
        TransactionParms.unbind();
    }

    public void testInsuranceExpired() {

        //expired date
        Date expiredDate = getDate(-1);
        mockTrkcLine.updateTrkclineInsuranceExpirationDate(expiredDate);
        classUnderTest.execute(holder);
        assertTrue(mc.containsMessage(RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE));
    }

    public void testInsuranceNotExpired() {

        //valid date
        Date notExpiredDate = getDate(1);
        mockTrkcLine.updateTrkclineInsuranceExpirationDate(notExpiredDate);
        classUnderTest.execute(holder);
        assertFalse(mc.containsMessage(RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE));
    }

    /**
     * We return the current date plus adjustment days.
     */
    private Date getDate(final int inAdjust) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, inAdjust);
        return cal.getTime();
    }
}
