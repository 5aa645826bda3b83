/*
 * Integration tests for trucking company line agreements, driven through CrudDelegate as the test
 * user at yard 1111. Each test opens a Hibernate session to set up trucking companies and a line
 * operator, ends it, and then sends create, update, delete or recovery requests that carry only
 * primary keys. Checks that a trucking company and line pair may exist only once, and that the
 * duplicate is rejected with GATE__TRKC_LINE_AGREEMENT_EXISTS on both create and update. Also
 * checks that a delete leaves the record marked OBSOLETE and that recoverObsoleteEntities makes it
 * ACTIVE again.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadBaseTestCase;

import java.io.Serializable;

public class TruckingCompanyLineSaTestSuite extends RoadBaseTestCase {

    public TruckingCompanyLineSaTestSuite(String inS) {
        super(inS);
    }

    public void testAddTruckingCompanyLine() {
        // Prefixed unique ids keep each run's companies and line apart from rows left by earlier
        // runs or by other tests.
        String TC_ID1 = ArgoTestUtil.getUniqueId("FTRKC", 3);
        String LINE_ID = ArgoTestUtil.getUniqueId("SMTP", 3);
        startHibernateAtYard1111();
        TruckingCompany tc = createTruckingCompany(TC_ID1);
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(tc);
        assertNotNull(line);
        // The setup session is ended before the delegate call, and only the keys of tc and line
        // are used after this point.
        endHibernate();

        // Now create a line association.
        FieldChanges fcs = new FieldChanges();
        // Field changes carry keys, not entities: the trucking company's primary key and the line
        // operator's gkey.
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        // A null key means create; the entity is chosen by its name string.
        BizResponse response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);
    }

    public void testAddMultipleTruckingCompanyLine(){
        String TC_ID1 = ArgoTestUtil.getUniqueId("FTRKC", 3);
        String TC_ID2 = ArgoTestUtil.getUniqueId("STRKC", 3);
        String LINE_ID = ArgoTestUtil.getUniqueId("SMTP", 3);
        startHibernateAtYard1111();
        TruckingCompany tc1 = createTruckingCompany(TC_ID1);
        TruckingCompany tc2 = createTruckingCompany(TC_ID2);
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(tc1);
        assertNotNull(tc2);
        assertNotNull(line);
        endHibernate();

        // Now create a line association.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc1.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        BizResponse response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);

        // Now create another line association.
        fcs = new FieldChanges();
        // The second company uses the same line, and the expected success shows the uniqueness
        // check is on the company and line pair, not on the line alone.
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc2.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);
    }

    public void testAddEditMultipleTruckingCompanyLine(){
        String TC_ID1 = ArgoTestUtil.getUniqueId("FTRKC", 3);
        String TC_ID2 = ArgoTestUtil.getUniqueId("STRKC", 3);
        String TC_ID3 = ArgoTestUtil.getUniqueId("TTRKC", 3);
        String LINE_ID = ArgoTestUtil.getUniqueId("SMTP", 3);
        startHibernateAtYard1111();
        TruckingCompany tc1 = createTruckingCompany(TC_ID1);
        TruckingCompany tc2 = createTruckingCompany(TC_ID2);
        TruckingCompany tc3 = createTruckingCompany(TC_ID3);
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(tc1);
        assertNotNull(tc2);
        assertNotNull(tc3);
        assertNotNull(line);
        endHibernate();

        // Now create trucking company line association.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc1.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        BizResponse response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);

        // Now create duplicate agreement with same trkc and line.
        response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertResponseFailed(response, RoadPropertyKeys.GATE__TRKC_LINE_AGREEMENT_EXISTS);

        // Now create new trkc and line combination.
        fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc2.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);

        // Now try to update trkc for existing agreement with trucking company which exists in agreement.
        startHibernateAtYard1111();
        // The lookup needs an open session, so only the gkey is kept for the update that follows
        // once the session ends.
        TruckingCompanyLine tcLine2 = TruckingCompanyLine.findTrukcingCompanyLineForLine(tc2, line);
        assertNotNull(tcLine2);
        Long tcLineGkey2 = tcLine2.getTrkclineGkey();
        endHibernate();

        fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc1.getPrimaryKey());
        // Moving tc2's agreement to tc1 would duplicate the tc1 and line pair, so the duplicate
        // check applies to updates as well as creates.
        response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", tcLineGkey2, fcs);
        assertResponseFailed(response, RoadPropertyKeys.GATE__TRKC_LINE_AGREEMENT_EXISTS);

        // Now create agreement with trucking company which does not exist in agreement.
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc3.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);
    }

    public void testDeleteTrkcLine(){
        String TC_ID1 = ArgoTestUtil.getUniqueId("DTRKC", 3);
        String LINE_ID = ArgoTestUtil.getUniqueId("DMTP", 3);
        startHibernateAtYard1111();
        TruckingCompany tc1 = createTruckingCompany(TC_ID1);
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        endHibernate();

        // Now create a trkc line association.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc1.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        BizResponse response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);
        // The new key comes from the create response and is used for the delete and the later
        // hydrate.
        Serializable trkcLineGkey = response.getCreatedPrimaryKey();

        // Now delete trkc line agreement
        _hibernateApi.setObsoletableDeleteEnabled(true);
        response = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "TruckingCompanyLine", trkcLineGkey);
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        TruckingCompanyLine trkcLine = TruckingCompanyLine.hydrate(trkcLineGkey);
        // A null here would mean the delete removed the row instead of marking it.
        assertNotNull(trkcLine);
        assertTrue(LifeCycleStateEnum.OBSOLETE.equals(trkcLine.getLifeCycleState()));
        endHibernate();
    }

    public void testRecoverObsoleteTrkcLine(){
        // These are the same prefixes as the delete test, so keeping the two tests' rows apart
        // depends on getUniqueId.
        String TC_ID1 = ArgoTestUtil.getUniqueId("DTRKC", 3);
        String LINE_ID = ArgoTestUtil.getUniqueId("DMTP", 3);
        startHibernateAtYard1111();
        TruckingCompany tc1 = createTruckingCompany(TC_ID1);
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        endHibernate();

        // Now create a trkc line association which will be obsoleted.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRKCLINE_TRKCO, tc1.getPrimaryKey());
        fcs.setFieldChange(RoadField.TRKCLINE_LINE, line.getBzuGkey());
        BizResponse response = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "TruckingCompanyLine", null, fcs);
        assertTrueResponseSuccess(response);
        Serializable trkcLineGkey = response.getCreatedPrimaryKey();

        // Obsolete
        _hibernateApi.setObsoletableDeleteEnabled(true);
        response = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "TruckingCompanyLine", trkcLineGkey);
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        TruckingCompanyLine trkcLine = TruckingCompanyLine.hydrate(trkcLineGkey);
        assertNotNull(trkcLine);
        assertTrue(LifeCycleStateEnum.OBSOLETE.equals(trkcLine.getLifeCycleState()));
        endHibernate();

        // Now recover from obsolete
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(FrameworkBizMetafield.ENTITY_NAME.getFieldId(), "TruckingCompanyLine");
        request.setParameter(FrameworkBizMetafield.ENTITY_GKEYS.getFieldId(), new Serializable[] {trkcLineGkey});
        response = CrudDelegate.executeBizRequest(request, "recoverObsoleteEntities");
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        // The entity is hydrated again in a new session so that the state read is the one left by
        // the recovery request.
        trkcLine = TruckingCompanyLine.hydrate(trkcLineGkey);
        assertTrue(LifeCycleStateEnum.ACTIVE.equals(trkcLine.getLifeCycleState()));
        endHibernate();
    }
}
