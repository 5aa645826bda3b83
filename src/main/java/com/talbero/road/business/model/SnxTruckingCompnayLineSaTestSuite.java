/*
 * Checks that importing line operators through SNX creates, updates and replaces trucking-company
 * agreements and their restrictions. A first file must leave line SDF with two agreements. The
 * first of them must belong to TSTTRKC and carry exactly the DE, RI and RM restrictions. A second
 * file must leave one active agreement, with TSTTRKC2, whose single restriction is not RM. After
 * each import the line is exported and the XML is logged for inspection.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.LogUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TrkcStatusEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * SnxTruckingCompnayLineSaTestSuite
 *  tests import of trucking company line
 *
 */

public class SnxTruckingCompnayLineSaTestSuite extends BaseArgoTestCase {

    public SnxTruckingCompnayLineSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(SnxTruckingCompnayLineSaTestSuite.class);
    }

    /**
     * Each test starts from a yard session that makes sure the haulier units TSTTRKC and TSTTRKC2
     * and the master unit TSTMAST exist, then closes it so the import can open its own.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
        startHibernateAtYard1111();
        findOrCreateTestScopedBizUnit("TSTTRKC", BizRoleEnum.HAULIER);
        findOrCreateTestScopedBizUnit("TSTTRKC2", BizRoleEnum.HAULIER);
        MasterBizUnit.findOrCreateBizUnit("TSTMAST", BizRoleEnum.LINEOP, null);
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    // import and export sample trucking company lines to and from line operators and verify that the
    // attributed are preserved
    public void testSnxLineOperatorWithTruckingCompanylines() {
        //First Delete an existing line Operators
        sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                // Runs inside the callback's transaction, so the delete is committed before the
                // import begins; carefulDelete is passed whatever the lookup returns.
                protected void doInTransaction() {
                   LineOperator line = LineOperator.findLineOperatorById("TSTLINE");
                   ArgoUtils.carefulDelete(line);
                }
            });

        importSnxFromFile("snxTestTruckingCompanyLine01.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();

        // SDF is the line the XML files are expected to create or update.
        LineOperator line = LineOperator.findLineOperatorById("SDF");
        assertNotNull(line);

        List trckLines = TruckingCompanyLine.findTrukcingCompanyLinesForLine(line);
        assertNotNull(trckLines);
        assertEquals("more than two tuckingCompanyLines are found", 2, trckLines.size());

        Iterator iterator = trckLines.iterator();
        // Only the first agreement in the finder's order is checked, so the test expects TSTTRKC
        // to come first.
        TruckingCompanyLine trkcLine = (TruckingCompanyLine)iterator.next();
        assertNotNull(trkcLine);
        TruckingCompany trck = trkcLine.getTrkclineTrkco();
        assertEquals("Wrong value for truckingcompany", "TSTTRKC", trck.getBzuId());
        assertEquals("Wrong value for isHouseTrucker", Boolean.TRUE, trkcLine.getTrkclineIsHouseTrucker());
        assertEquals("Wrong value for Status", TrkcStatusEnum.BANNED, trkcLine.getTrkclineStatus());

        //Now check the restrictions
        Set<TruckingCompanyLineRestriction> restrictions = trkcLine.getTrkclineRestrictions();
        assertNotNull(restrictions);
        assertEquals("more than three tuckingCompanyLineRestictions are found", 3, restrictions.size());
        // Any sub-type other than DE, RI or RM fails the test; with a size of three, the set must
        // hold exactly those sub-types.
        for(TruckingCompanyLineRestriction restriction : restrictions) {
            TranSubTypeEnum tlrTranSubType = restriction.getTlrTranSubType();
            if (TranSubTypeEnum.DE.equals(tlrTranSubType)
                    || (TranSubTypeEnum.RI.equals(tlrTranSubType))
                    || (TranSubTypeEnum.RM.equals(tlrTranSubType))) {
                continue;
            } else {
                fail("Wrong restriction  is imported");
            }
        }
         // The export happens inside the open session, so the exported XML reflects the state
         // after the first import.
         exportLineOperator(line);

        endHibernate();

        importSnxFromFile("snxTestTruckingCompanyLine02.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();

        LineOperator line1 = LineOperator.findLineOperatorById("SDF");
        assertNotNull(line1);

        // This check uses the active-only finder, while the first check counted every agreement
        // for the line.
        List trckLines2 = TruckingCompanyLine.findActiveTrukcingCompanyLinesForLine(line1);
        assertNotNull(trckLines2);
        assertEquals("more than one tuckingCompanyLines are found", 1, trckLines2.size());

        Iterator iterator1 = trckLines2.iterator();
        TruckingCompanyLine trkcLine1= (TruckingCompanyLine)iterator1.next();
        assertNotNull(trkcLine1);
        TruckingCompany trck1 = trkcLine1.getTrkclineTrkco();
        assertEquals("Wrong value for truckingcompany", "TSTTRKC2", trck1.getBzuId());
        assertEquals("Wrong value for truckingcompany", "TSTTRKC2ALIAS", trkcLine1.getTrkclineAliasId());
        assertEquals("Wrong value for isHouseTrucker", Boolean.FALSE, trkcLine1.getTrkclineIsHouseTrucker());
        assertEquals("Wrong value for Status", TrkcStatusEnum.RCVONLY, trkcLine1.getTrkclineStatus());

        //Now check the restrictions
        Set<TruckingCompanyLineRestriction> restrictions1 = trkcLine1.getTrkclineRestrictions();
        assertNotNull(restrictions1);
        assertEquals("more than one tuckingCompanyLineRestictions are found", 1, restrictions1.size());
        Iterator resIterator = restrictions1.iterator();
        TruckingCompanyLineRestriction restriction = (TruckingCompanyLineRestriction) resIterator.next();
        TranSubTypeEnum tlrTranSubType = restriction.getTlrTranSubType();
        // Only the absence of RM is asserted; the remaining restriction's sub-type is not pinned
        // down.
        assertFalse("Wrong restriction is found", TranSubTypeEnum.RM.equals(tlrTranSubType));

        exportLineOperator(line1);
        endHibernate();
    }

    /**
     * Exports the line by its gkey and forces the XML out at INFO, so it shows up even though
     * setUp raised the framework threshold to WARN.
     */
    private void exportLineOperator(LineOperator inLine) {
        Element e = exportEntityViaSnx("LineOperator", new Serializable[]{inLine.getBzuGkey()});
        LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
    }

    private static final Logger LOGGER = Logger.getLogger(SnxTruckingCompnayLineSaTestSuite.class);
}
