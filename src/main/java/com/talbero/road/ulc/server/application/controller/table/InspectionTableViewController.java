/*
 * Controls an inspection table whose create and update actions open forms built by a custom form
 * view factory. That factory keeps the default form view but adds a widget factory that swaps the
 * damage, bundle and placards fields for buttons that open the matching editor in a dialog. It
 * also lays the form out with InspectionLayoutStrategy. Each of the three helper methods wraps its
 * editor widget in an OpenInDialogFormWidget, with one label for an empty value and another once a
 * value exists.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.view.component.InspectionBundleFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranPlacardFormWidget;
import com.talbero.road.ulc.server.application.view.form.InspectionLayoutStrategy;

import org.jetbrains.annotations.Nullable;

public class InspectionTableViewController extends ReferenceVariformTableViewController {
    public InspectionTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /**
     * Create and update differ only in the base command. Both hand every form they open to
     * InspectionMetafieldFormViewFactory, so a change to the inspection form affects both.
     */
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction)
            {
                return new InspectionMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowUpdateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction)
            {
              return new InspectionMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    protected String getPopupMenuGroupCategory() {
        return "Road";
    }

    /**
     * An inner, non-static class, so its widget factory can call the enclosing controller's
     * private widget builders.
     */
    private class InspectionMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
        InspectionMetafieldFormViewFactory(Form inForm, FormAction inFormAction)
        {
            super(inForm, inFormAction);
        }

        @Override
        protected IMetafieldFormView createView() {
            // The default view is built first, and the widget factory is added to its form
            // afterwards.
            IMetafieldFormView view = super.createView();
            view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
                @Nullable
                @Override
                public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                    // Fields are matched by metafield id. Any field other than the three below
                    // gets null from this factory, so no custom widget is supplied for it here.
                    MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                    if (RoadBizMetafield.INSP_DAMAGE_VAO.equals(metafieldId)) {
                        // Each builder gets the add label first and the edit label second,
                        // matching the null and non-null label parameters.
                        return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CTR_DAMAGES);
                    }
                    if (RoadBizMetafield.INSP_BNDLE_VAO.equals(metafieldId)) {
                        return createBundleWidget(inFieldUsage,RoadPropertyKeys.LABEL_ADD_BUNDLE,RoadPropertyKeys.LABEL_EDIT_BUNDLE);
                    }
                    if(RoadBizMetafield.INSP_PLACARDS_VAO.equals(metafieldId)) {
                        return createPlacardsWidget(inFieldUsage,RoadPropertyKeys.LABEL_ADD_PLACARDS,RoadPropertyKeys.LABEL_EDIT_PLACARDS);
                    }
                    return null;
                }
            });
            return view;
        }

        @Override
        protected ILayoutStrategy createLayout() {
            return new InspectionLayoutStrategy();
        }
    }
    /**
     * Constructs a EqDamageFormWidget
     * @param inField field
     * @return IFormWidget
     */
    private IFormWidget createDamageWidget(FieldUsage inField, PropertyKey inKeyIfNull, PropertyKey inKeyIfNotNull)
    {
        // The damage widget takes an extra true flag. Unlike the bundle and placard widgets, its
        // dialog wrapper gets no help context.
        EqDamageFormWidget formWidget = new EqDamageFormWidget(inField, true);
        // The wrapper shows inKeyIfNull as the button label while the field has no value, and
        // inKeyIfNotNull once it has one.
        OpenInDialogFormWidget dlgfrmwidget = new OpenInDialogFormWidget(formWidget);
        dlgfrmwidget.setNullValueButtonLabel(inKeyIfNull);
        dlgfrmwidget.setNonNullValueButtonLabel(inKeyIfNotNull);
        return dlgfrmwidget;
    }

    /**
     * Constructs a InspectionBundleFormWidget
     * @param inField field
     * @return IFormWidget
     */
    private IFormWidget createBundleWidget(FieldUsage inField, PropertyKey inKeyIfNull, PropertyKey inKeyIfNotNull)
    {
        InspectionBundleFormWidget bundleWidget = new InspectionBundleFormWidget(inField);
        OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(bundleWidget);
        wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
        wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
        // Help context for the bundle dialog; the placard dialog sets its own id.
        wrappingWidget.setHelpContext("ROD067");
        return wrappingWidget;
    }

    /**
     * Constructs a TranPlacardFormWidget
     * @param inField field
     * @return IFormWidget
     */
    private IFormWidget createPlacardsWidget(FieldUsage inField, PropertyKey inKeyIfNull, PropertyKey inKeyIfNotNull)
    {
        // Same wrapping as the bundle widget, with a different inner widget and help context.
        TranPlacardFormWidget placardWidget = new TranPlacardFormWidget(inField);
        OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(placardWidget);
        wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
        wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
        wrappingWidget.setHelpContext("ROD083");
        return wrappingWidget;
    }
}
