/*
 * Starts the launcher, sets a request context for its user, and creates two equipment types, one
 * of them set to the chassis class. It builds an inspection form with an equipment type field and
 * a damage field, enters each type's primary key in the first, and reads the equipmentClass
 * attribute of the damage field's usage after each entry.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.road.RoadBizMetafield;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * The inspection form rebuilds its damage field for the class of the equipment type entered (no variform names this
 * controller, so the form is given its two fields here).
 */
public class InspectionFormControllerTest extends TestCase {

    public void testDamageFieldTakesTheClassOfEachEquipmentTypeEntered() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Set before the form is built, so the controller runs with a request context for the
        // launcher's user.
        PresentationContextUtils.setRequestContext(new RequestContext(launcher.getUserContext()));
        // No class is set on this type; the first assertion expects it to count as CONTAINER.
        EquipType container = EquipType.createEquipType("2200");
        EquipType chassis = EquipType.createEquipType("CH20");
        chassis.setEqtypClass(EquipClassEnum.CHASSIS);

        InspectionFormController form = new InspectionFormController();
        // The two field usages are set before initForm; getFormWidget then looks up the widgets by
        // these metafields.
        form.getModel().setFieldUsages(new FieldUsage[]{new FormFieldItem(RoadBizMetafield.INSP_EQ_TYPE, null, DisplayMode.EDITABLE),
                new FormFieldItem(RoadBizMetafield.INSP_DAMAGE_VAO, null, DisplayMode.EDITABLE)});
        form.initForm();
        ICarinaWidget eqType = form.getFormWidget(RoadBizMetafield.INSP_EQ_TYPE);
        eqType.setValue(container.getPrimaryKey());
        assertEquals(EquipClassEnum.CONTAINER, damageFieldClass(form));
        // The second entry must replace the damage field's class, not keep the first one.
        eqType.setValue(chassis.getPrimaryKey());
        assertEquals(EquipClassEnum.CHASSIS, damageFieldClass(form));
    }

    private static Object damageFieldClass(InspectionFormController inForm) {
        // getFieldUsage is called on CarinaWidget, so the widget is cast to it; equipmentClass is
        // the attribute the form sets from the type entered.
        return ((CarinaWidget) inForm.getFormWidget(RoadBizMetafield.INSP_DAMAGE_VAO)).getFieldUsage().getAttribute("equipmentClass");
    }
}
