/*
 * Unlike the other gate tests, this one starts a HostLauncher itself and imports its own SNX: two
 * line operators, a gate configuration with a single rail preadvise stage whose RM sub-type runs
 * CreateOrderIfUnknownForPreadvise, and gate GPADV. submitPreadvise sends the field changes of one
 * TruckTransaction as a CRUD operation inside a BizRequest that names the stage and the gate,
 * executed as rodSubmitPreadvise. LINE1 is switched to allow ad hoc orders only after the import,
 * and LINE2 is left as imported. The orders that result are counted and read through HibernateApi.
 */
package com.talbero.road.business.adaptor.preadvise;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import junit.framework.TestCase;

import org.jdom.input.SAXBuilder;

/**
 * A gate whose rail preadvise stage runs CreateOrderIfUnknown for empties to be received, submitted as the preadvise
 * form's save does (request rodSubmitPreadvise): an empty advised under an unknown receive order number gets that
 * order created for its line, which allows ad hoc orders; one of a line that allows none is refused.
 */
public class PreadviseTasksTest extends TestCase {

    public void testUnknownOrderIsCreatedOrRefused() throws Exception {
        // The launcher's output goes to a byte stream that is never read, so the test prints
        // nothing.
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.importSnx(new SAXBuilder().build(new StringReader("<snx><line-operator id=\"LINE1\" name=\"Line one\"/>"
                + "<line-operator id=\"LINE2\" name=\"Line two\"/><gateConfiguration name=\"GPADV-CONFIG\"><gateStages>"
                + "<preadvStage id=\"preadvise\" leg=\"preadvrail\" order=\"1\">"
                + "<stagesAllowed/></preadvStage></gateStages><gateStageSubTypes><gateStagesRM><preadvStage id=\"preadvise\" "
                + "leg=\"preadvrail\"><bizTasks><bizTask name=\"CreateOrderIfUnknownForPreadvise\" include=\"true\"/></bizTasks>"
                + "<uiForm/></preadvStage></gateStagesRM></gateStageSubTypes><gateStageTruckVisit/></gateConfiguration>"
                + "<gate id=\"GPADV\" description=\"Rail preadvise\" gate-config-id=\"GPADV-CONFIG\"/></snx>")).getRootElement());
        LineOperator line = LineOperator.findLineOperatorById("LINE1");
        // Only LINE1 gets the ad hoc flag, which is what separates the accepted submission from
        // the refused one.
        line.setLineopBkgAdhoc(Boolean.TRUE);

        BizResponse ok = submitPreadvise(launcher, "PADU6000001", line, "ERO-NEW");
        // Success is judged as zero SEVERE messages; the full message list is the failure text.
        assertEquals(ok.getMessages().toString(), 0, ok.getMessageCount(MessageLevel.SEVERE));
        // The first order found is taken to be the new one; the final size check of 1 confirms it
        // is the only one.
        EquipmentReceiveOrder ero = (EquipmentReceiveOrder) HibernateApi.getInstance().findEntitiesByName("EquipmentReceiveOrder").get(0);
        assertEquals("ERO-NEW", ero.getEqboNbr());
        assertSame(line, ero.getEqoLine());
        assertEquals(FreightKindEnum.MTY, ero.getEqoEqStatus());

        BizResponse refused = submitPreadvise(launcher, "PADU6000002", LineOperator.findLineOperatorById("LINE2"), "ERO-LINE2");
        assertTrue(refused.getMessages().toString(), refused.getMessages().toString().contains("PREADVISE_NO_AD_HOC_BOOKING_CREATION_ALLOWED"));
        // The count stays at 1, so the refused submission created no order for LINE2.
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("EquipmentReceiveOrder").size());
    }

    private static BizResponse submitPreadvise(HostLauncher inLauncher, String inCtrNbr, LineOperator inLine, String inOrderNbr) {
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrNbr);
        changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        // The line is passed by its gkey, not by its id string.
        changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
        changes.setFieldChange(RoadField.TRAN_EQO_NBR, inOrderNbr);
        BizRequest request = new BizRequest(inLauncher.getUserContext());
        // The stage and the gate are passed as request parameters keyed by their field ids; they
        // must match the imported preadvise stage and gate GPADV.
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "preadvise");
        request.setParameter(RoadField.GATE_ID.getFieldId(), "GPADV");
        // The operation names the entity TruckTransaction and carries the field changes. Its other
        // arguments are passed as null and 1.
        request.addCrudOperation(new CrudOperation(null, 1, "TruckTransaction", changes, null));
        return CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
    }
}
