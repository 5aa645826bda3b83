/*
 * Before delegating to the base value-holder collector factory, works out an equipment class from
 * the damage field's metafield. Container damage gives CONTAINER, chassis damage gives CHASSIS,
 * and either accessory damage field gives ACCESSORY. The result is stored as a request context
 * attribute under the UE_EQ_ROLE field id.
 */
package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.IAdapterWidget;
import com.talbero.framework.zk.view.ValueHolderCollectorWidgetFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.road.web.RoadGuiMetafield;

import org.jetbrains.annotations.NotNull;

public class RoadValueHolderCollectorWidgetFactory extends ValueHolderCollectorWidgetFactory {
    @Override
    public IAdapterWidget createCustomAdapterWidget(@NotNull FieldUsage inFieldUsage) {
        // Stays null for any other field, so null is stored and overwrites any role set by an
        // earlier call in the same request.
        EquipClassEnum equipClassEnum = null;
        if(RoadGuiMetafield.T_TRAN_CTR_DMG_VAO.equals(inFieldUsage.getMetafieldId())){
            equipClassEnum = EquipClassEnum.CONTAINER;
        } else if(RoadGuiMetafield.T_TRAN_CHS_DMG_VAO.equals(inFieldUsage.getMetafieldId())){
            equipClassEnum = EquipClassEnum.CHASSIS;
        } else if(RoadGuiMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(inFieldUsage.getMetafieldId()) ||
        RoadGuiMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(inFieldUsage.getMetafieldId())){
            equipClassEnum = EquipClassEnum.ACCESSORY;
        }
        // Expose the equipment role of the damage field to the widget being created
        PresentationContextUtils.getRequestContext().setAttribute(
                InventoryField.UE_EQ_ROLE.getFieldId(), equipClassEnum);
        // The attribute is set before the base factory runs, so the widget it creates can read it.
        return super.createCustomAdapterWidget(inFieldUsage);
    }
}
