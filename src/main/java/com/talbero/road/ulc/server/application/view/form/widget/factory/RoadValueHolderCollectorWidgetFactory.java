/*
 * Extends the collector widget factory with a special case for the transaction bundle field, which
 * becomes a bundle editor wrapped in a dialog-launching button; all other fields go to the parent
 * factory. Each time the launch button is configured, the callback counts the bundle items, passes
 * bundle damages to the parent form controller when that controller supports them, and sets the
 * bundled checkbox from the item count. The button labels depend on whether the field is
 * view-only.
 */
package com.talbero.road.ulc.server.application.view.form.widget.factory;

import com.talbero.argo.ulc.server.application.view.form.widget.factory.ArgoValueHolderCollectorWidgetFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.IConfigurableGateBundleFormController;
import com.talbero.road.ulc.server.application.view.component.TranBundleFormWidget;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCButton;

import java.util.ArrayList;

public class RoadValueHolderCollectorWidgetFactory extends ArgoValueHolderCollectorWidgetFactory {

    @Override
    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
        if (RoadGuiMetafield.T_TRAN_BNDLE_VAO.equals(inFieldUsage.getMetafieldId())) {
            return createBundleWidget(inFieldUsage,
                    RoadPropertyKeys.LABEL_ADD_BUNDLE, RoadPropertyKeys.LABEL_EDIT_BUNDLE,
                    RoadPropertyKeys.LABEL_VIEW_BUNDLE);
        }

        return super.createFormWidget(inFieldUsage);
    }

    private IFormWidget createBundleWidget(FieldUsage inField, PropertyKey inKeyIfNull, PropertyKey inKeyIfNotNull,
                                           PropertyKey inKeyViewOnly) {

        TranBundleFormWidget bndleWidget = new TranBundleFormWidget(inField);

        // Wrapping the widget with something that synthesizes a button that opens up a dialog.
        OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(
                bndleWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
            // An empty bundle is treated as no value, so the null-value label is shown.

            @Override
            public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
                // Only ArrayList and ValueHolder[] values are counted. Any other type, including
                // null, leaves the size at 0, so it is also treated as no value and clears the
                // checkbox.
                int bundleItemSize = 0;
                if (inCurrentWidgetValue instanceof ArrayList) {
                    bundleItemSize = ((ArrayList) inCurrentWidgetValue).size();
                } else if (inCurrentWidgetValue instanceof ValueHolder[]) {
                    bundleItemSize = ((ValueHolder[]) inCurrentWidgetValue).length;
                }

                // For example, an empty ValueHolder[] gives size 0 and becomes null, so the
                // null-value label applies. An ArrayList of three items keeps its value and gets
                // the non-null label.
                if (inCurrentWidgetValue != null && bundleItemSize == 0) {
                    inCurrentWidgetValue = null;
                }

                super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
                // Damages are pushed only for a non-empty bundle, and only when the parent
                // controller is an IConfigurableGateBundleFormController. Otherwise nothing is set
                // on the controller.
                if (inCurrentWidgetValue != null) {
                    TranBundleFormWidget currentBundleWidget = (TranBundleFormWidget) inWidget.getWrappedWidget();
                    if (inWidget.getParentFormController() instanceof IConfigurableGateBundleFormController) {
                        ((IConfigurableGateBundleFormController) inWidget.getParentFormController()).setBundleDamagesValueHolder(currentBundleWidget.getBundleDamageValueHolder());
                    }
                }


                // set the TRAN_IS_BUNDLED checkbox according to whether the bundle has items
                ICarinaWidget bundleCheckbox = inWidget.getParentFormController().getFormWidget(RoadField.TRAN_IS_BUNDLED);
                // The checkbox is looked up on every configuration and skipped when the form has
                // no such widget.
                if (bundleCheckbox != null) {
                    if (bundleItemSize == 0) {
                        bundleCheckbox.setValue(false);
                    } else {
                        bundleCheckbox.setValue(true);
                    }
                }

            }
        });

        // In view-only mode both labels use the same key, so the button text does not change with
        // the value. In other modes the caller's null and non-null keys separate the empty and
        // filled states.
        if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY){
            wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
            wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
        }else {
            wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
            wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
        }
        wrappingWidget.setHelpContext("ROD067");
        return wrappingWidget;
    }
}
