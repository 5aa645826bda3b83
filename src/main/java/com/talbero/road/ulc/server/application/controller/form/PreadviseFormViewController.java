/*
 * Builds and drives a preadvise gate panel that offers one data-entry form per transaction sub
 * type processed at a gate stage. preparePanel checks the login scope, reads the gate
 * configuration for the sub types, builds a metafield form for each into a card pane, and fills a
 * dropdown whose selection switches the visible card and sets _selectedTransactionType. Per-form
 * value listeners chain server lookups: an equipment id fills type, operator and any existing
 * preadvised unit; the line operator reloads the carrier-visit and order lovs; an order fills unit
 * routing fields and the order item lov; an order item fills hazards, reefer, OOG and commodity.
 * One FieldChanges object, created in configureView, is shared by the equipment listeners, the
 * dropdown listener and the save button, and it is merged into the form's changes on save.
 * createView must run before configureView, because the panels, cards, dropdown and listeners are
 * all built from the _view and _subTypes it sets.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.canoo.ulc.community.lookup.application.ULCLookupTextField;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.CarrierField;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.metafields.IValidationModel;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.model.list.LovListModel;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.ListFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.EmptyPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.EquipmentOrderField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersQueryUtils;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;
import com.talbero.road.ulc.server.application.view.form.MultiColumnLayoutStrategy;
import com.talbero.road.ulc.server.application.view.form.PreadviseFormView;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCList;
import com.ulcjava.base.application.ULCScrollPane;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Lazy panel controller: the base class calls preparePanel, which must leave the component to show
 * in _panel.
 */
public class PreadviseFormViewController extends AbstractLazyPanelController {

  /**
   * The stage type is later compared with the PREADVVES and PREADVRAIL keys of GateStageTypeEnum
   * to choose vessel or rail queries; any other value falls to the generic branches.
   */
  public PreadviseFormViewController(String inStageId, String inGateId, String inStageType) {
    _stageId = inStageId;
    _gateId = inGateId;
    _stageType = inStageType;
  }
  @Override
  protected void preparePanel() {
    // the gate screen needs a login scope at least two levels deep
    if (getUlcRequestContext().getUserContext().getScopeCoordinate().getDepth() < 2) {
      // With a scope too shallow, only an error dialog and an EmptyPanel are produced, so no view,
      // listener or navigation hook is created.
      BizViolation bv = BizViolation.create(RoadPropertyKeys.WRONG_LOGIN_SCOPE_FOR_GATE_SCREEN, null);
      MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
      _panel = new EmptyPanel();
      return;
    }
    // Order matters: createView sets _view and _subTypes, configureView builds panels and
    // listeners from them, and only then is the node listener attached and the view published as
    // the panel.
    createView();
    configureView();
    attachNodeListener();
    _panel = _view;
  }

  /**
   * When the gate configuration cannot be read, _subTypes stays an empty list, so no panels are
   * created and fillTransactionTypeDropdown later hides the dropdown.
   */
  private void createView() {
    CachedGateConfiguration gateObj = getGateObject();
    if (gateObj != null) {
      _subTypes = gateObj.getTranSubTypesProcessedAtStage(_stageId);
    }
    _view = new PreadviseFormView(_stageId);
  }

  /**
   * Each call sends a fresh "rodGetGateConfiguration" request; it returns null after a
   * severe-message dialog, or after a no-configuration dialog when the response lacks the value
   * object or its "configObj" field.
   */
  @Nullable
  private CachedGateConfiguration getGateObject() {
    CachedGateConfiguration config = null;
    BizRequest req = new BizRequest(getRequestContext().getUserContext());
    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
    req.addCrudOperation(new CrudOperation(null, 5, "Gate", null, null));
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodGetGateConfiguration");
    // The configuration is read only when displayMessagesIfNeeded returns false; otherwise config
    // stays null and null is returned.
    if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_READING_GATE_CONFIGURATION,
            FrameworkLabelPropertyKeys.LABEL_FRAME_ERROR)) {
      ValueObject vao = (ValueObject) response.getValueObject("GateConfigXMLObject");
      // Both the value object and its "configObj" value must be present; either missing gives the
      // no-configuration dialog instead of a result.
      if (vao != null && vao.getFieldValue(MetafieldIdFactory.valueOf("configObj")) != null) {
        config = (CachedGateConfiguration) vao.getFieldValue(MetafieldIdFactory.valueOf("configObj"));
      } else {
        MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION, null, null),
                RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION,
                RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION);
      }
    }
    return config;
  }

  private void configureView() {
    // This single FieldChanges instance is captured by the dropdown and save listeners here and by
    // every form's equipment listeners in addFieldListeners, so all of them read and write the
    // same extra changes.
    final FieldChanges moreChanges = new FieldChanges();
    _view.getTransactionTypeDropdown().addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inEvent) {
        // The flag is false while items are added or removed in code, so filling the dropdown does
        // not switch panels or clear the extra changes.
        if (isTransactionTypeListenerEnabled()) {
          // Extra changes from the previously shown sub type are dropped before the new panel is
          // shown, so they cannot be saved with a different transaction type.
          clearMoreChanges(moreChanges);
          showTransactionPane();
        }
      }
    });
    ULCButton saveTransactionButton = _view.getSaveTransactionButton();
    saveTransactionButton.addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inEvent) {
        saveTransaction(moreChanges);
      }
    });
    ULCButton clearTransactionButton = _view.getClearTransactionButton();
    clearTransactionButton.addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inEvent) {
        clearTransaction();
      }
    });
    ULCButton refreshButton = _view.getRefreshButton();
    refreshButton.addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inEvent) {
        refreshLovs();
      }
    });
    // Panels must exist before they are put into the card pane; the dropdown is filled after that
    // so each item has a card to show, and listeners are added last to the finished forms.
    createTransactionTypePanels();
    addTransactionTypePanelsToCardsPane();
    fillTransactionTypeDropdown();
    addFieldListeners(moreChanges);
  }

  /**
   * Each helper looks its widget up in this form and does nothing when the form lacks it, so one
   * wiring works for forms of every sub type. Some widgets get two listeners: the equipment id,
   * the line operator and the outbound carrier visit. The last two calls register nothing; they
   * configure the shipper, consignee and outbound-visit widgets once, right away.
   */
  private void addListenersToForm(final FieldChanges inMoreChanges, final IMetafieldForm inForm, TranSubTypeEnum inTranSubType) {
    unitIdListenerToPopulateEqDetails(inMoreChanges, inForm);
    eqTypeListener(inMoreChanges, inForm);
    unitIdListenerToPopulateAlreadyPreadviseInfo(inForm);
    lineListenerToPopulateVesOrTrainVisitLov(inForm);
    lineListenerToPopulateEqOrderLov(inForm, inTranSubType);
    cvModeListenerToSetDefaultToTruck(inForm);
    eqoNbrListenerToPopulateEqoUnitFields(inForm);
    eqoNbrListenerToPopulateUnitDetails(inForm, inTranSubType);
    eqoiListenerToPopulateEqoiUnitFields(inForm);
    obCvListenerToPopulatePolLov(inForm);
    obCvListenerToPopulatePod1Lov(inForm);
    freightKindListenerToSetTareWtIfEmpty(inForm);
    shipperConsigneeListenerToSetCaseSensitivity(inForm);
    carrierObDeclaredListenerToPopulateVesOrTrainVisits(inForm);
  }

  /**
   * Unlike the listener on the combined order widget, this one reacts to the plain order-number
   * widget, and populateFieldsForBkg acts for RE and RM only.
   */
  private void eqoNbrListenerToPopulateUnitDetails(final IMetafieldForm inForm, final TranSubTypeEnum inTranSubType) {
    IFormWidget eqoNbrWidget = inForm.getFormWidget(RoadField.TRAN_EQO_NBR);

    if (eqoNbrWidget != null) {
      eqoNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateFieldsForBkg(inForm, inTranSubType, NO_NOTIFY);
        }
      });
    }
  }

  /**
   * Gets an order number and hands it with the line id to setTransactionValuesByBkgNbr. Example:
   * on an RE form whose number widget is empty but whose TRAN_EQO widget holds a gkey, the line
   * operator is set from the order's line, the item lov is loaded, and the number is read from the
   * EquipmentOrder entity before the lookup runs.
   */
  private void populateFieldsForBkg(IMetafieldForm inForm, TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
    BizRequest req = new BizRequest(getUserContext());
    // Every sub type other than RE and RM returns here, so such forms are not auto-filled from an
    // order.
    if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
      return;
    }
    if (inForm == null) {
      return;
    }
    String eqonbr = null;
    if (inForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
      eqonbr = (String) getWidgetValue(inForm, RoadField.TRAN_EQO_NBR);
    }

    // With no number typed, the order gkey widget is the fallback; a form without that widget
    // stops here.
    if (eqonbr == null) {
      if (inForm.getFormWidget(RoadField.TRAN_EQO) == null) return;

      Long eqogkey = (Long) getWidgetValue(inForm, RoadField.TRAN_EQO);

      if (eqogkey != null) {
        Long linegkey = (Long) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey, OrdersField.EQO_LINE);
        setValueForWidget(inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR), linegkey);
      }
      if (inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM) != null&&eqogkey != null) {
        setEqoiLov(eqogkey, inForm);
      }


      // Both the order gkey and the line operator must now be set; for example, when the form has
      // no line-operator widget, getWidgetValue yields null and the method returns before any
      // order lookup.
      if (getWidgetValue(inForm, RoadField.TRAN_EQO) == null ||
              getWidgetValue(inForm, InventoryGuiMetafield.UNIT_LINE_OPERATOR) == null) {
        return;
      }

      eqonbr = (String) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);
    }
    // The line id passed on is the widget's UI text, not its value; it is null when the widget is
    // absent, which makes setTransactionValuesByBkgNbr derive it from a gkey.
    String bzuid = (inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR) != null ? inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR).getUiValue() : null);
    req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);
    setTransactionValuesByBkgNbr(inForm, eqonbr, bzuid, inSuppressNotification);
  }

  /**
   * Picks the server search by whether a line id is known, then fills the form from the first
   * order kind in the response, checked in the order Booking, RailOrder, EquipmentReceiveOrder.
   * When none is returned, the order number written back is the only change made.
   */
  private void setTransactionValuesByBkgNbr(IMetafieldForm inForm, String inEqoNbr, String inBzuId, boolean inSuppressNotification) {
    setValueForWidget(inForm.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);
    // Without a line id, the container operator gkey is used first and the line operator gkey
    // second; the id comes from the BZU_ID of that ScopedBizUnit.
    if (inBzuId == null) {
      Long ctrOperator = inForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? (Long) inForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue() : null;
      if (ctrOperator == null) {
        ctrOperator = inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR) != null ? (Long) inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR).getValue() : null;
      }
      if (ctrOperator != null) {
        inBzuId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
      }
    }
    Serializable findBkgApi;
    String strNull = "--";

    // A line id equal to "--" is treated like a missing one, so the search runs on the number
    // alone.
    if (inBzuId == null || inBzuId.equals(strNull)) {
      findBkgApi = "findByBkgNbr";
    } else {
      findBkgApi = "findByBkgNbrAndLine";
    }
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
    req.setParameter(InventoryGuiMetafield.UNIT_LINE_OPERATOR.getFieldId(), inBzuId);
    // The "autoApiToCall" parameter names the server search that "rodAutoPopulate" runs.
    req.setParameter("autoApiToCall", findBkgApi);

    CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

    ValueObject vao = (ValueObject) response.getValueObject("Booking");
    ValueObject rovao = (ValueObject) response.getValueObject("RailOrder");
    ValueObject erovao = (ValueObject) response.getValueObject("EquipmentReceiveOrder");
    // Each branch reads the order gkey from EQBO_GKEY of the returned value object to load the
    // item lov for that order.
    if (vao != null) {
      populateUnitFieldsBasedOnEqoValues(inForm, vao, "Booking");
      setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY), inForm);
    } else if (rovao != null) {
      populateUnitFieldsBasedOnEqoValues(inForm, rovao, "RailOrder");
      setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY), inForm);
    } else if (erovao != null) {
      populateUnitFieldsBasedOnEqoValues(inForm, erovao, "EquipmentReceiveOrder");
      setEqoiLov((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY), inForm);
    }
  }

  /**
   * Delegates loading of the order item lov on the PREAD_EQO_ITEM widget to GateFormUtil, passing
   * the current user context.
   */
  private void setEqoiLov(Serializable inEqoGkey, IMetafieldForm inForm) {
    GateFormUtil.setEqoiLov(getUserContext(), inForm, RoadBizMetafield.PREAD_EQO_ITEM, inEqoGkey);
  }

  private void unitIdListenerToPopulateAlreadyPreadviseInfo(final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL, new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {
        // Whenever the equipment id changes, the server is asked for an already preadvised unit
        // with that id.
        populatePreadvisedUnitInfo(inForm);
      }
    });
  }

  private void unitIdListenerToPopulateEqDetails(final FieldChanges inMoreChanges, final IMetafieldForm inForm) {
    // The EquipmentIdListener base performs the equipment lookup; this override receives the
    // looked-up values and fills the extra fields.
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL, new EquipmentIdListener(true, true) {
      @Override
      protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
        // Type and operator are shown in their widgets, and are also recorded with the owner in
        // the shared changes, so they are merged into the save request by saveTransaction.
        setWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQTYPE, inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
        setWidgetValue(inForm, UnitField.UNIT_LINE_OPERATOR, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR));
        inMoreChanges.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR));
        inMoreChanges.setFieldChange(ArgoBizMetafield.EQUIPMENT_OWNER, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER));
        inMoreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
      }

    });
  }


  /**
   * Keeps the equipment type held in the shared changes equal to the widget, so a type the user
   * edits replaces the one recorded by the equipment lookup.
   */
  private void eqTypeListener(final FieldChanges inMoreChanges, final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQTYPE,
            new AbstractCarinaFormValueListener() {
              @Override
              protected void safeValueChanged(FormValueEvent inEvent) {

                inMoreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, getWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQTYPE));

              }
            });
  }


  /**
   * A new line operator rebuilds the lov of outbound carrier visits from which the user declares
   * the visit.
   */
  private void lineListenerToPopulateVesOrTrainVisitLov(final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_LINE_OPERATOR, new AbstractCarinaFormValueListener() {

      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {
        refreshVesOrTrainVisitLOV(inForm);
      }
    });
  }

  /**
   * Work is done in the AbstractLovFormWidget overload of the visitor. Nothing changes when no
   * line is chosen. On a vessel stage the query lists active vessel visits of the chosen line; on
   * a rail stage it lists active rail visits and does not use the line.
   */
  private void refreshVesOrTrainVisitLOV(final IMetafieldForm inForm) {
    accept(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractFormWidgetVisitor() {
      public void visit(AbstractLovFormWidget inFormWidget) {
        Serializable linekey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_LINE_OPERATOR);
        if (linekey == null) return;
        DomainQuery dq = null;

        if (GateStageTypeEnum.PREADVVES.getKey().equals(_stageType)) {
          dq = OrdersQueryUtils.getDomainQueryOnActiveVesVisitForSelectedLine(linekey, new MetafieldId[]{ArgoField.CV_ID, CarrierField.VEHICLE_NAME}, getUlcRequestContext(), true);
        } else if (GateStageTypeEnum.PREADVRAIL.getKey().equals(_stageType)) {
          dq = OrdersQueryUtils.getDomainQueryOnActiveRailVisit(new MetafieldId[]{ArgoField.CV_ID, CarrierField.VEHICLE_NAME}, getUlcRequestContext());
        }

        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        // Entries are shown as the first label followed by the second in parentheses, here the
        // visit id and the vehicle name requested in the query fields.
        lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
        inFormWidget.setLovKey(lovKey);
      }
    });
  }

  /**
   * The unit category sent with the lookup follows the selected transaction type (see
   * deriveUnitCategoryByTranType).
   */
  private void populatePreadvisedUnitInfo(final IMetafieldForm inForm) {
    String eqId = (String) getWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    if (eqId == null) return;

    BizResponse response = OrdersDelegate.findPreadvisedUnitByEquipmentNbr(getUserContext(), eqId, new MetafieldIdList(UnitField.PREADVISE_FIELDS), deriveUnitCategoryByTranType());
    // Any message in the response, of any level, is shown and clears the equipment id, type and
    // operator, so a partly filled form is not kept for that unit.
    if (response.containsMessage()) {
      ViewHelper.displayMessagesIfNeeded(response, MessageLevel.INFO, null, null);
      setEqFieldsToNull(inForm);
    } else {
      ValueObject unitVao = (ValueObject) response.getValueObject("Unit");
      populateUnitPreadviseFields(inForm, unitVao);
    }
  }

  /**
   * Clears exactly the three fields that the equipment lookup fills in this controller.
   */
  private void setEqFieldsToNull(IMetafieldForm inForm) {
    setNull(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    setNull(inForm, UnitField.UNIT_PRIMARY_EQTYPE);
    setNull(inForm, UnitField.UNIT_LINE_OPERATOR);
  }

  /**
   * Keeps the inbound carrier mode from staying empty: for example, when the user clears it, the
   * widget is set back to the TRUCK key.
   */
  private void cvModeListenerToSetDefaultToTruck(IMetafieldForm inForm) {

    addFormValueListener(inForm, UnitField.UNIT_DECLARED_IB_CARRIER_MODE, new AbstractCarinaFormValueListener() {
      @Override
      public void safeValueChanged(FormValueEvent inEvent){

        IFormWidget cvModeWidget = inEvent.getFormWidgetSource();
        LocTypeEnum locTypeEnum = (LocTypeEnum)cvModeWidget.getValue();
        // The value is read as a LocTypeEnum but written back as its key; the second setValue
        // argument is passed as true.
        if(locTypeEnum==null)
          cvModeWidget.setValue(LocTypeEnum.TRUCK.getKey(),true);
      }
    });
  }

  /**
   * Reacts to the combined order number/gkey widget: the item lov is emptied first so items of the
   * previous order cannot stay selectable, then the order is fetched by gkey and its values copied
   * into the unit fields. Only Booking and RailOrder are read from this response. The item lov is
   * reloaded at the end, which may select the only item.
   */
  private void eqoNbrListenerToPopulateEqoUnitFields(final IMetafieldForm inForm) {
    addFormValueListener(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {
        clearEqoiLov(inForm);
        Serializable eqoGkey = getEqoWidgetEqoGkey(inForm);
        if (eqoGkey == null) return;
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");
        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        ValueObject bkgVao = (ValueObject) response.getValueObject("Booking");
        ValueObject roVao = (ValueObject) response.getValueObject("RailOrder");

        if (bkgVao != null) {
          populateUnitFieldsBasedOnEqoValues(inForm, bkgVao, "Booking");
        } else if (roVao != null) {
          populateUnitFieldsBasedOnEqoValues(inForm, roVao, "RailOrder");
        }
        refreshEqoiLov(inForm);
      }
    });
  }

  /**
   * The combined widget is preferred; its value is a ValueHolder with the gkey under
   * TRAN_EQO_NBR_AND_GKEY. The plain number widget is used only when the form has no combined
   * widget, and its value is read as a ValueHolder too. Returns null when neither widget exists or
   * the chosen one is empty.
   */
  private Serializable getEqoWidgetEqoGkey(IMetafieldForm inForm) {
    Serializable eqoGkey = null;
    IFormWidget widget = inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    IFormWidget nbrWidget = inForm.getFormWidget(RoadField.TRAN_EQO_NBR);
    if (widget != null) {
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    } else if (nbrWidget != null) {
      ValueHolder eqoVao = (ValueHolder) nbrWidget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadField.TRAN_EQO_NBR);
      }
    }
    return eqoGkey;
  }

  /**
   * The cast requires the PREAD_EQO_ITEM widget to be an AbstractLovFormWidget; setting the empty
   * lov leaves nothing to choose until an order is known.
   */
  private void clearEqoiLov(IMetafieldForm inForm) {
    IFormWidget eqoItemWidget = inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM);
    if (eqoItemWidget != null) {
      AbstractLovFormWidget itm = (AbstractLovFormWidget)eqoItemWidget;
      itm.setLovKey(ArgoLovFactory.EMPTY_LOV);
    }
  }

  /**
   * Copies order fields into the matching unit widgets; the source field names the order attribute
   * and the second field the target widget. The outbound visit comes from the vessel visit for
   * "Booking" and from the train visit for "RailOrder"; "EquipmentReceiveOrder" leaves it
   * untouched. The order's equipment status fills the freight kind.
   */
  private void populateUnitFieldsBasedOnEqoValues(final IMetafieldForm inForm, ValueObject inVao, String inEqo) {
    setWidgetValue(inForm, inVao, OrdersField.EQO_LINE, UnitField.UNIT_LINE_OPERATOR);
    if ("Booking".equals(inEqo)) {
      setWidgetValue(inForm, inVao, OrdersField.EQO_VESSEL_VISIT, UnitField.UNIT_DECLARED_OB_CV);
    } else if ("RailOrder".equals(inEqo)) {
      setWidgetValue(inForm, inVao, OrdersField.EQO_TRAIN_VISIT, UnitField.UNIT_DECLARED_OB_CV);


    }

    setWidgetValue(inForm, inVao, OrdersField.EQO_CATEGORY, UnitField.UNIT_CATEGORY);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POL, UnitField.UNIT_RTG_POL);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POD1, UnitField.UNIT_RTG_POD1);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POD2, UnitField.UNIT_RTG_POD2);
    // Runs before the shipper and consignee are copied, so a user company with the shipper role
    // can fill them when the order leaves them empty; inVao is changed in place.
    inVao = assignUserCompanyToShipperaAndConsigneeIfNull(inVao);
    setWidgetValue(inForm, inVao, OrdersBizMetafield.EQO_SHIPPER_AS_STRING, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    setWidgetValue(inForm, inVao, OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING, UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
    setWidgetValue(inForm, inVao, OrdersField.EQO_ORIGIN, UnitField.UNIT_GDS_ORIGIN);
    setWidgetValue(inForm, inVao, OrdersField.EQO_DESTINATION, UnitField.UNIT_GDS_DESTINATION);
    setWidgetValue(inForm, inVao, OrdersField.EQO_EQ_STATUS, UnitField.UNIT_FREIGHT_KIND);
    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW, UnitField.UNIT_SPECIAL_STOW);
    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW2, UnitField.UNIT_SPECIAL_STOW2);
    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW3, UnitField.UNIT_SPECIAL_STOW3);
    setWidgetValue(inForm, inVao, OrdersField.EQO_AGENT, UnitField.UNIT_AGENT1);
  }

  /**
   * Hazards, OOG, reefer and commodity are cleared before the new item is read, because the fill
   * below sets reefer, OOG and commodity only when the item has values; without the clearing, an
   * item without them would keep the previous item's data.
   */
  private void eqoiListenerToPopulateEqoiUnitFields(final IMetafieldForm inForm) {
    addFormValueListener(inForm, RoadBizMetafield.PREAD_EQO_ITEM, new AbstractCarinaFormValueListener() {

      @Override
      public void safeValueChanged(FormValueEvent inEvent) {
        setOogAndHazardsToNull(inForm);
        setReeferVaoToNull(inForm);
        setWidgetValue(inForm, InventoryCompoundField.UNIT_GOODS_CMDY, null);
        populateUnitFieldsBasedOnEqoiValues(inForm);
      }
    });
  }


  private void setReeferVaoToNull(final IMetafieldForm inForm) {
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, null);
  }


  /**
   * Requires an item gkey and at least one of the order gkey or order number; the item is used
   * only when the lookup returns exactly one result. Hazards are always written, possibly as null.
   * Reefer and OOG are written only when some field of theirs is set, e.g. an item with just a
   * temperature gives a reefer value with that one field and the rest null.
   */
  private void populateUnitFieldsBasedOnEqoiValues(final IMetafieldForm inForm) {
    Serializable eqoiGkey = (Serializable) getWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM);
    Serializable eqOrderGkey = (Serializable) getWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    String eqOrder = (String) getWidgetValue(inForm, RoadField.TRAN_EQO_NBR);

    boolean isOrderNotFound = false;
    if (eqOrderGkey == null && eqOrder == null) {
      isOrderNotFound = true;
    }

    if (eqoiGkey == null || isOrderNotFound) return;
    BizResponse response = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), eqoiGkey);
    QueryResult queryResult = response.getQueryResult();
    // A count of zero or of two or more leaves the form as the listener cleared it.
    final int result = queryResult.getTotalResultCount();
    if (result != 1) return;
    ValueObject vao = (ValueObject) response.getValueObject("EquipmentOrderItem");
    setWidgetValue(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, vao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO));

    ValueObject reeferVao = extractReeferValue(vao);
    if (!isAllNull(reeferVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
    }

    ValueObject oogVao = extractOogValue(vao);
    if (!isAllNull(oogVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
    }

    Object commodityCode = vao.getFieldValue(OrdersField.EQOI_COMMODITY);
    if (commodityCode != null) {
      setWidgetValue(inForm, vao, OrdersField.EQOI_COMMODITY, InventoryCompoundField.UNIT_GOODS_CMDY);
    }

  }

  /**
   * Renames the item's reefer requirements to the unit reefer field ids that createReeferWidget
   * shows, inside a value object named by the T_TRAN_REEFER_VAO field id.
   */
  private ValueObject extractReeferValue(ValueObject inVao) {
    ValueObject eqoiReeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C, inVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT, inVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT, inVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT, inVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
    eqoiReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT, inVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
    return eqoiReeferVao;
  }

  /**
   * Same renaming for the five OOG distances, matching the fields of createOogWidget.
   */
  private ValueObject extractOogValue(ValueObject inVao) {
    ValueObject eqoiOogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
    eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_BACK_CM, inVao.getFieldValue(OrdersField.EQOI_OOG_BACK_CM));
    eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_FRONT_CM, inVao.getFieldValue(OrdersField.EQOI_OOG_FRONT_CM));
    eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_RIGHT_CM, inVao.getFieldValue(OrdersField.EQOI_OOG_RIGHT_CM));
    eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_LEFT_CM, inVao.getFieldValue(OrdersField.EQOI_OOG_LEFT_CM));
    eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_TOP_CM, inVao.getFieldValue(OrdersField.EQOI_OOG_TOP_CM));
    return eqoiOogVao;
  }

  /**
   * Clears the widgets for the five individual OOG unit fields and the hazards value; forms
   * without such widgets are skipped by setWidgetValue.
   */
  private void setOogAndHazardsToNull(IMetafieldForm inForm) {
    setNull(inForm, UnitField.UNIT_OOG_BACK_CM);
    setNull(inForm, UnitField.UNIT_OOG_RIGHT_CM);
    setNull(inForm, UnitField.UNIT_OOG_LEFT_CM);
    setNull(inForm, UnitField.UNIT_OOG_TOP_CM);
    setNull(inForm, UnitField.UNIT_OOG_FRONT_CM);
    setNull(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
  }

  /**
   * Returns TRUE when no listed field has a value, which includes a value object with no fields;
   * callers unbox the result with !.
   */
  private Boolean isAllNull(ValueObject inVao) {
    Iterator itr = inVao.getFields().iterator();
    while (itr.hasNext()) {
      MetafieldId rfrField = (MetafieldId) itr.next();
      if (inVao.getFieldValue(rfrField) != null)
        return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  /**
   * Null is written through setWidgetValue, so a field missing from the form is ignored.
   */
  private void setNull(IMetafieldForm inForm, MetafieldId inFieldId) {
    setWidgetValue(inForm, inFieldId, null);
  }

  /**
   * On a new line operator, the order lov key is rebuilt for that line and sub type; the visitor
   * acts only when the combined order widget is a LookupTwoFieldFormWidget.
   */
  private void lineListenerToPopulateEqOrderLov(final IMetafieldForm inForm, final TranSubTypeEnum inTranSubType) {
    addFormValueListener(inForm, UnitField.UNIT_LINE_OPERATOR, new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {
        IFormWidget eqoNbrAndGkeyWidget = inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        if (eqoNbrAndGkeyWidget != null) {
          eqoNbrAndGkeyWidget.accept(new AbstractFormWidgetVisitor() {
            @Override
            public void visit(LookupTwoFieldFormWidget inTarget) {
              IFormWidget lineWidget = inForm.getFormWidget(UnitField.UNIT_LINE_OPERATOR);
              setEqoLovKey(inTarget, lineWidget, inTranSubType);
            }
          });
        }
      }
    });
  }


  /**
   * Clears the combined order, outbound visit, routing, shipper, goods, freight kind, reefer
   * requirement and agent fields; each is skipped when the form lacks it.
   */
  private void setBookingRelatedFieldsToNull(IMetafieldForm inForm) {
    setNull(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    setNull(inForm, UnitField.UNIT_DECLARED_OB_CV);

    setNull(inForm, UnitField.UNIT_RTG_POD1);
    setNull(inForm, UnitField.UNIT_RTG_POD2);

    setNull(inForm, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    setNull(inForm, UnitField.UNIT_GDS_SHIPPER_AS_STRING);

    setNull(inForm, UnitField.UNIT_GDS_ORIGIN);
    setNull(inForm, UnitField.UNIT_GDS_DESTINATION);
    setNull(inForm, UnitField.UNIT_CMDTY);
    setNull(inForm, UnitField.UNIT_FREIGHT_KIND);

    setNull(inForm, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_O2_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_CO2_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);


    setNull(inForm, UnitField.UNIT_AGENT1);

  }


  /**
   * A chosen outbound visit reloads the port-of-loading lov and defaults it to the visit's
   * facility port.
   */
  private void obCvListenerToPopulatePolLov(final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractCarinaFormValueListener() {
      @Override
      public void safeValueChanged(FormValueEvent inEvent) {
        refreshPolLov(inForm);
      }
    });

  }


  /**
   * The lov key is replaced even when no visit is chosen, with a null visit gkey; the default port
   * is set only for a chosen visit.
   */
  private void refreshPolLov(final IMetafieldForm inForm) {
    accept(inForm, UnitField.UNIT_RTG_POL, new AbstractFormWidgetVisitor() {
      public void visit(AbstractLovFormWidget inFormWidget) {
        Serializable cvGkey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV);
        inFormWidget.setLovKey(new ItineraryLovKey(cvGkey, "OB_POL"));
        if (cvGkey != null) {
          setCurrentPort(inForm, cvGkey);
        }
      }
    });
  }

  /**
   * POD1 is read before the lov key is replaced and written back afterwards when it was set, so a
   * discharge port already chosen is kept across the reload.
   */
  private void refreshPod1Lov(final IMetafieldForm inForm) {
    accept(inForm, UnitField.UNIT_RTG_POD1, new AbstractFormWidgetVisitor() {
      public void visit(AbstractLovFormWidget inFormWidget) {
        Serializable cvGkey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV);
        Object disPort1 = getWidgetValue(inForm, UnitField.UNIT_RTG_POD1);
        inFormWidget.setLovKey(new ItineraryLovKey(cvGkey, "OB_POD"));
        if (disPort1 != null)
          setWidgetValue(inForm, UnitField.UNIT_RTG_POD1, disPort1);
      }
    });
  }

  /**
   * Follows visit gkey to facility gkey to the facility's routing point and makes that the port of
   * loading; when the visit has no facility, the field stays as it is.
   */
  private void setCurrentPort(IMetafieldForm inForm, Serializable inCvGkey) {
    Object facility = ViewHelper.getEntityFieldValue("CarrierVisit", inCvGkey, ArgoField.CV_FACILITY);
    if (facility != null) {
      Object currentPort = ViewHelper.getEntityFieldValue("Facility", (Long) facility, ArgoField.FCY_ROUTING_POINT);
      setWidgetValue(inForm, UnitField.UNIT_RTG_POL, currentPort);
    }
  }


  /**
   * Registered besides the POL listener on the same widget, so one visit change refreshes both
   * port lovs.
   */
  private void obCvListenerToPopulatePod1Lov(final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractCarinaFormValueListener() {
      @Override
      public void safeValueChanged(FormValueEvent inEvent) {
        refreshPod1Lov(inForm);

      }
    });
  }

  /**
   * Runs the visitor only when the form has the widget; which overload acts depends on the
   * widget's class.
   */
  private void accept(IMetafieldForm inForm, MetafieldId inFieldId, IFormWidgetVisitor inVisitor) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null)
      widget.accept(inVisitor);

  }

  /**
   * Skips forms without the widget, which lets the same wiring run on forms of every sub type.
   */
  private void addFormValueListener(IMetafieldForm inForm, MetafieldId inFieldId, AbstractCarinaFormValueListener inListener) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null)
      widget.addFormValueListener(inListener);
  }

  /**
   * Listens on the widget's ULC component rather than the form widget; a form without the field is
   * skipped.
   */
  private void addFocusListener(IMetafieldForm inForm, MetafieldId inFieldId, AbstractCarinaFocusListener inListener) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null)
      widget.getComponent().addFocusListener(inListener);

  }

  /**
   * Only an MTY freight kind with an equipment type chosen has an effect: both gross weight and
   * verified gross weight receive the type's tare weight, e.g. a type whose tare is 2200 kg sets
   * both to 2200.
   */
  private void freightKindListenerToSetTareWtIfEmpty(final IMetafieldForm inForm) {
    addFormValueListener(inForm, UnitField.UNIT_FREIGHT_KIND, new AbstractCarinaFormValueListener() {
      @Override
      public void safeValueChanged(FormValueEvent inEvent) {
        FreightKindEnum freightKind = (FreightKindEnum) getWidgetValue(inForm, UnitField.UNIT_FREIGHT_KIND);
        if (freightKind != null && FreightKindEnum.MTY.equals(freightKind)) {
          Serializable eqtypGkey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQTYPE);
          if (eqtypGkey != null) {
            Object tareWt = ViewHelper.getEntityFieldValue("EquipType", eqtypGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
            setWidgetValue(inForm, UnitField.UNIT_GOODS_AND_CTR_WT_KG, tareWt);
            setWidgetValue(inForm, UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, tareWt);
          }

        }
      }
    });
  }


  /**
   * Runs once while the form is wired and registers no listener. When the ArgoConfig setting is
   * on, the shipper and consignee lookups accept mixed case, which requires both to be
   * LookupFormWidgets. Whatever the setting, the shipper widget's selectSingleChoiceElement is
   * called.
   */
  public void shipperConsigneeListenerToSetCaseSensitivity(IMetafieldForm inForm) {
    RequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
    if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(context.getUserContext())) {
      IFormWidget shipperWidget = inForm.getFormWidget(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
      if (shipperWidget != null) {
        ((LookupFormWidget) shipperWidget).setCaseSensitivity(IValidationModel.MIXED);
      }
      IFormWidget consigneeWidget = inForm.getFormWidget(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
      if (consigneeWidget != null) {
        ((LookupFormWidget) consigneeWidget).setCaseSensitivity(IValidationModel.MIXED);
      }
    }

    AbstractLovFormWidget shipperWidget = (AbstractLovFormWidget) inForm.getFormWidget(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    if (shipperWidget != null) {
      shipperWidget.selectSingleChoiceElement();
    }


  }

  /**
   * Runs once while the form is wired. For an outbound-visit lov that is not view-only, it lists
   * vessel visits on a vessel stage or train visits on a rail stage, leaving out canceled, closed
   * and archived ones and ordering by visit id ascending. The key is not filtered by line; a line
   * change later replaces it through refreshVesOrTrainVisitLOV.
   */
  public void carrierObDeclaredListenerToPopulateVesOrTrainVisits(final IMetafieldForm inForm) {
    accept(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractLovFormWidget inFormWidget) {
        if (!DisplayMode.VIEW_ONLY.equals(inFormWidget.getFieldUsage().getDisplayMode())) {

          CarrierVisitPhaseEnum[] disallowedPhases = new CarrierVisitPhaseEnum[]{
                  CarrierVisitPhaseEnum.CANCELED,
                  CarrierVisitPhaseEnum.CLOSED,
                  CarrierVisitPhaseEnum.ARCHIVED};

          DomainQuery dq = null;
          if (GateStageTypeEnum.PREADVVES.getKey().equals(_stageType)) {
            dq = QueryUtils.createDomainQuery("CarrierVisit").
                    addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.VESSEL)).
                    addDqPredicate(PredicateFactory.not(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, disallowedPhases))).
                    addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY).
                    addDqOrdering(Ordering.asc(ArgoField.CV_ID));
          } else if (GateStageTypeEnum.PREADVRAIL.getKey().equals(_stageType)) {
            dq = QueryUtils.createDomainQuery("CarrierVisit").
                    addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.TRAIN)).
                    addDqPredicate(PredicateFactory.not(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, disallowedPhases))).
                    addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY).
                    addDqOrdering(Ordering.asc(ArgoField.CV_ID));
          }

          IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
          lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
          inFormWidget.setLovKey(lovKey);
        }
      }
    });
  }

  /**
   * Makes the list's tooltip show the text of the selected order item. When the widget's component
   * is a scroll pane with at least three children, the third child is taken as the list; a
   * component that is itself a list is used directly.
   */
  private void showToolTipForSelectedOrderItemListener(IMetafieldForm inForm) {
    ListFormWidget formWidget = (ListFormWidget) inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM);
    addFormValueListener(inForm, RoadBizMetafield.PREAD_EQO_ITEM,
            new AbstractCarinaFormValueListener() {
              @Override
              protected void safeValueChanged(FormValueEvent inEvent) {
                ULCList ulcList = null;
                if (formWidget.getComponent() instanceof ULCScrollPane) {
                  ULCScrollPane scrollPane = (ULCScrollPane) formWidget.getComponent();
                  if (scrollPane.getComponents() != null && scrollPane.getComponents().length >= 3) {
                    ulcList = (ULCList) (Object) scrollPane.getComponents()[2];
                  }
                } else if ((Object) formWidget.getComponent() instanceof ULCList) {
                  ulcList = (ULCList) (Object) formWidget.getComponent();
                }
                if (ulcList != null) {
                  LovListModel listModel = (LovListModel) ulcList.getModel();

                  // No selected row leaves the tooltip as it was.
                  if (ulcList.getSelectedIndex() < 0) return;
                  Object value = listModel.getElementAt(ulcList.getSelectedIndex());

                  ulcList.setToolTipText(value.toString());
                }

              }
            });
  }

  /**
   * Writes only into an existing widget that is still empty, so a value already entered is not
   * overwritten.
   */
  private void setValueForWidgetIfNull(IFormWidget inFormWidget, Object inValue) {
    if (inFormWidget != null && inFormWidget.getValue() == null) {
      inFormWidget.setValue(inValue);
    }
  }


  /**
   * Null means either that the form has no such widget or that the widget is empty; callers cannot
   * tell these apart.
   */
  @Nullable
  private Object getWidgetValue(IMetafieldForm inForm, MetafieldId inFieldId) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget == null) return null;
    return widget.getValue();
  }

  /**
   * Writing to a field missing from the form does nothing.
   */
  private void setWidgetValue(final IMetafieldForm inForm, MetafieldId inFieldId, Object inValue) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget == null)
      return;
    widget.setValue(inValue);
  }

  /**
   * Writes only into an empty widget; a form without the field is ignored.
   */
  private void setWidgetValueIfNull(final IMetafieldForm inForm, MetafieldId inFieldId, Object inValue) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget == null)
      return;
    if (widget.getValue() == null)
      widget.setValue(inValue);
  }

  /**
   * The item lov is reloaded only when an order gkey can be read from the form.
   */
  private void refreshEqoiLov(final IMetafieldForm inForm) {
    Serializable eqoGkey = getEqoWidgetEqoGkey(inForm);
    if (eqoGkey != null) {
      accept(inForm, RoadBizMetafield.PREAD_EQO_ITEM, new AbstractFormWidgetVisitor() {
        public void visit(AbstractLovFormWidget inFormWidget) {
          populateEqoiLovBasedOnEqOrderAndLine(eqoGkey, inFormWidget, inForm);
        }
      });
    }
  }

  /**
   * Lists the items of the given order whose order sub type is BOOK, ERO or RAIL. After the key is
   * set, the lov is loaded at once; when it holds exactly one entry, that item is selected, e.g.
   * an order with one item needs no user choice, while two items leave the choice to the user.
   */
  private void populateEqoiLovBasedOnEqOrderAndLine(Serializable inEqOrderGkey, AbstractLovFormWidget inWidget, final IMetafieldForm inForm) {
    MetafieldId eqBoSubType = MetafieldIdFactory.getCompoundMetafieldId(EquipmentOrderField.EQOI_EQO_NBR, InventoryField.EQBO_SUB_TYPE);
    Serializable[] eqboSubTypes = new Serializable[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.ERO, EquipmentOrderSubTypeEnum.RAIL};

    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrderItem").
            addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP).
            addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqOrderGkey)).
            addDqPredicate(PredicateFactory.in(eqBoSubType, eqboSubTypes));

    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
    lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
    inWidget.setLovKey(lovKey);
    Collection collection = inWidget.getLov().getCollection(getUlcRequestContext(), null);

    if (collection.size() == 1) {
      for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
        LovValue lovVal = (LovValue) iter.next();
        String eqBoiGkey = lovVal.getValue();
        lovVal.getLabel(getUlcRequestContext());
        setWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM, eqBoiGkey);
      }
    }
  }

  /**
   * Narrows the item lov to items matching the equipment type's nominal length, nominal height and
   * ISO group, plus the given line and order number and the BOOK, ERO or RAIL sub types. A single
   * resulting entry is selected as in populateEqoiLovBasedOnEqOrderAndLine.
   */
  private void populateEqoiLovBasedOnEqSzTypHtLineEqoNbr(Serializable inEqtypGkey,
                                                         Serializable inLineGkey,
                                                         String inEqoNbr,
                                                         AbstractLovFormWidget inWidget,
                                                         final IMetafieldForm inForm) {
    ValueHolder szTypHt = ViewHelper.getEntityFieldValues("EquipType",
            inEqtypGkey, new MetafieldIdList(ArgoCompoundField.EQTYP_SIZE_TYPE_HEIGHT), false);
    MetafieldId eqBoSubType = MetafieldIdFactory.getCompoundMetafieldId(EquipmentOrderField.EQOI_EQO_NBR, InventoryField.EQBO_SUB_TYPE);
    Serializable[] eqboSubTypes = new Serializable[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.ERO, EquipmentOrderSubTypeEnum.RAIL};
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrderItem").addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP).
            addDqPredicate(PredicateFactory.eq(OrdersField.EQOI_EQ_SIZE, szTypHt.getFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH))).
            addDqPredicate(PredicateFactory.eq(OrdersField.EQOI_EQ_HEIGHT, szTypHt.getFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT))).
            addDqPredicate(PredicateFactory.eq(OrdersField.EQOI_EQ_ISO_GROUP, szTypHt.getFieldValue(ArgoRefField.EQTYP_ISO_GROUP))).
            addDqPredicate(PredicateFactory.eq(EquipmentOrderField.EQOI_EQO_LINE, inLineGkey)).
            addDqPredicate(PredicateFactory.eq(EquipmentOrderField.EQOI_EQO_NBR, inEqoNbr)).
            addDqPredicate(PredicateFactory.in(eqBoSubType, eqboSubTypes));
    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
    lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
    inWidget.setLovKey(lovKey);
    Collection collection = inWidget.getLov().getCollection(getUlcRequestContext(), null);

    if (collection.size() == 1) {
      for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
        LovValue lovVal = (LovValue) iter.next();
        String eqBoiGkey = lovVal.getValue();
        lovVal.getLabel(getUlcRequestContext());
        setWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM, eqBoiGkey);
      }
    }
  }

  /**
   * Reads the user from the ULC request context current at call time, so listeners run later use
   * the context of the event being handled.
   */
  protected UserContext getUserContext() {
    return (UlcRequestContextFactory.currentUlcRequestContext()).getUserContext();
  }

  /**
   * Copies a preadvised unit into the form. Each preadvise field goes to its form field, renamed
   * through PREADVISE_FIELDS_FORM_FIELD_MAP where needed; custom fields keep their ids. Arrival
   * order data is applied first and departure order data after it, so with both present the
   * departure order's number, item lov and item win. OOG and reefer values are set only when some
   * of their fields are filled.
   */
  private void populateUnitPreadviseFields(final IMetafieldForm inForm, ValueObject inVao) {
    if (inVao == null) return;

    for (MetafieldId metafieldId : UnitField.PREADVISE_FIELDS) {
      // some unit fields are shown under a different form field
      MetafieldId uiField = PREADVISE_FIELDS_FORM_FIELD_MAP.get(metafieldId) != null
              ? PREADVISE_FIELDS_FORM_FIELD_MAP.get(metafieldId) : metafieldId;
      setWidgetValue(inForm, inVao, metafieldId, uiField);
    }
    for (MetafieldId metafieldId : UnitField.UFV_CUSTOM_FIELDS) {
      setWidgetValue(inForm, inVao, metafieldId);
    }

    Object arrivalOrder = inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER_NBR);
    Object orderItem = null;
    if (arrivalOrder != null) {
      // The arrival order number goes into the plain number widget only; a form with just the
      // combined widget does not get it here.
      setWidgetValue(inForm, RoadField.TRAN_EQO_NBR, arrivalOrder);
      setEqoiLov((Long) inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER), inForm);
      orderItem = inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER_ITEM);
    }

    Object departureOrder = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER);
    Object departureOrderNbr = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER_NBR);
    if (departureOrder != null) {
      // The plain number widget is preferred; the combined widget receives the order gkey only
      // when the number widget is absent.
      if (inForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
        setWidgetValue(inForm, RoadField.TRAN_EQO_NBR, departureOrderNbr);
      } else if (inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
        setWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, departureOrder);
      }
      setEqoiLov((Long) inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER), inForm);
      orderItem = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER_ITEM);
    }

    if (orderItem != null) {
      setWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM, orderItem);
    }

    ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
    oogVao.setFieldValue(UnitField.UNIT_OOG_BACK_CM, inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM));
    oogVao.setFieldValue(UnitField.UNIT_OOG_FRONT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM));
    oogVao.setFieldValue(UnitField.UNIT_OOG_RIGHT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM));
    oogVao.setFieldValue(UnitField.UNIT_OOG_LEFT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM));
    oogVao.setFieldValue(UnitField.UNIT_OOG_TOP_CM, inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM));
    if (!isAllNull(oogVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
    }

    ValueObject unitReeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED));
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
    unitReeferVao.setFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
    if (!isAllNull(unitReeferVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, unitReeferVao);
    }
  }

  /**
   * Reads the source field from the value object and writes it into the widget of a possibly
   * different field id; nothing happens when that widget is absent.
   */
  private void setWidgetValue(final IMetafieldForm inForm, ValueObject inVao, MetafieldId inQueryField, MetafieldId inUiField) {
    Object value = inVao.getFieldValue(inQueryField);
    IFormWidget widget = inForm.getFormWidget(inUiField);
    if (widget != null)
      widget.setValue(value);
  }

  /**
   * Same copy for fields whose value-object id and widget id are equal.
   */
  private void setWidgetValue(final IMetafieldForm inForm, ValueObject inVao, MetafieldId inFieldId) {
    Object value = inVao.getFieldValue(inFieldId);
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null)
      widget.setValue(value);
  }

  /**
   * Reads the gate configuration again and wires listeners on the panel of each configured sub
   * type that has one; getEnum maps the configuration's sub type strings to enums.
   */
  private void addFieldListeners(final FieldChanges inMoreChanges) {
    if (_view.getTransactionPanels() != null) {
      CachedGateConfiguration gateConfig = getGateObject();
      if (gateConfig == null) return;
      for (Object o : gateConfig.getSubTypes()) {
        TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) o);
        IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
        if (formView != null) {
          addListenersToForm(inMoreChanges, formView.getForm(), subType);
        }
      }
    }
  }

  /**
   * Returns the panel of the first configured sub type that has one, not the panel of the selected
   * type; null when the configuration cannot be read or no panel matches.
   */
  private IMetafieldFormView formViewForSubType() {
    if (_view.getTransactionPanels() != null) {
      CachedGateConfiguration gateConfig = getGateObject();
      if (gateConfig == null) return null;
      for (Iterator iterator = gateConfig.getSubTypes().iterator(); iterator.hasNext(); ) {
        TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());
        IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
        if (formView != null) {
          return formView;
        }
      }
    }
    return null;
  }

  /**
   * A null from getFieldChanges, because no type is selected or validation failed, ends the save
   * without a request. Severe messages keep the form as entered; otherwise warnings are shown, the
   * per-unit fields are cleared and the shared extra changes are emptied for the next unit.
   */
  private void saveTransaction(FieldChanges inMoreChanges) {
    LOGGER.warn("saveTransaction: ");
    BizRequest req = new BizRequest(getUlcRequestContext().getUserContext());
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
    FieldChanges fcs = getFieldChanges(req);
    if (fcs == null) return;
    // The equipment operator, owner and type recorded by listeners are merged into the form's
    // changes here.
    fcs.addFieldChanges(inMoreChanges);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitPreadvise");
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      showErrors(response);
    } else {
      if (response.getMessageCount(MessageLevel.WARNING) > 0) {
        showWarnings(null, response);
      }
      clearFieldsAfterSave();
      clearMoreChanges(inMoreChanges);
    }
  }

  /**
   * Removes exactly the three field changes that the equipment listeners add.
   */
  private void clearMoreChanges(FieldChanges inMoreChanges) {
    inMoreChanges.removeFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR);
    inMoreChanges.removeFieldChange(ArgoBizMetafield.EQUIPMENT_OWNER);
    inMoreChanges.removeFieldChange(UnitField.UNIT_PRIMARY_EQTYPE);
  }

  /**
   * Clears every panel, selects the first empty field of the first configured panel, and then
   * moves focus to its first editable field; both steps tolerate a null panel.
   */
  private void clearTransaction() {
    clearTransactionFields();
    IMetafieldFormView panel = formViewForSubType();
    if (panel != null) {
      ViewHelper.selectFirstEmptyFieldInForm(panel.getForm());
    }
    focusOnFirstFieldInPanel(panel);
  }

  /**
   * Builds one message collector from all warnings; the parent dialog is used when given, and the
   * save path passes none.
   */
  private void showWarnings(ULCDialog inParent, BizResponse inResponse) {
    Iterator msgItr = inResponse.getMessages(MessageLevel.WARNING).iterator();
    MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
    if (inParent != null) {
      MessageDialog.showMessageDialog(inParent, msCollector,
              RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
              RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
    } else {
      MessageDialog.showMessageDialog(msCollector,
              RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
              RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
    }
  }

  /**
   * Shows all severe messages with a single OK button; pressing it closes the dialog and puts
   * focus on the first editable field of the selected panel.
   */
  private void showErrors(BizResponse inResponse) {
    Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
    MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
    MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
            RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, MSG_BUTTONS,
            new AbstractCarinaMessageCommand() {
              protected void safeExecute(ButtonType inOption) {
                focusOnFirstFieldInPanel(getCurrentTransactionPanel());
              }

              protected boolean safeCloseOnExecute(ButtonType inOption) {
                return true;
              }
            });
  }

  /**
   * Focus goes to the first widget whose field usage is EDITABLE; widgets without field usage give
   * a null mode and are passed over. Each widget must be an AbstractFormWidget for the cast.
   */
  private void focusOnFirstFieldInPanel(IMetafieldFormView inView) {
    if (inView != null) {
      IFormWidget[] formWidgets = inView.getForm().getFormWidgets();
      for (int j = 0; j < formWidgets.length; j++) {
        AbstractFormWidget formWidget = (AbstractFormWidget) formWidgets[j];
        DisplayMode mode = getDisplayMode(formWidget);
        if (DisplayMode.EDITABLE.equals(mode)) {
          ULCComponent first = formWidget.getComponent();
          first.requestFocus();
          return;
        }
      }
    }
  }

  @Nullable
  private DisplayMode getDisplayMode(AbstractFormWidget inFormWidget) {
    if (inFormWidget.getFieldUsage() != null) {
      return inFormWidget.getFieldUsage().getDisplayMode();
    }
    return null;
  }

  /**
   * Validates the selected panel's form and returns its changes plus the selected sub type;
   * returns null when no type is selected or validation throws, in which case the violation has
   * been shown.
   */
  @Nullable
  private FieldChanges getFieldChanges(BizRequest inReq) {
    LOGGER.info("getFieldChanges: ");
    IMetafieldFormView transactionPanel = getCurrentTransactionPanel();
    if (transactionPanel == null) return null;
    IMetafieldForm form = transactionPanel.getForm();
    try {
      form.validate();
    } catch (BizViolation bv) {
      MessageDialog.showMessageDialog(new MetafieldUserMessageImp(bv),
              RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
              RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
      return null;
    }
    FieldChanges fcs = form.getFieldChanges();
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, _selectedTransactionType);

    // split the combined order number/gkey value into its separate fields
    FieldChange fchg = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (fchg != null && fchg.getNewValue() != null) {
      ValueHolder vh = (ValueHolder) fchg.getNewValue();
      // Example: a combined value holding gkey 42 and number "B7" becomes TRAN_EQO = 42 and
      // TRAN_EQO_NBR = "B7", and the combined change is removed from the request.
      fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
      fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));
      fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
    }

    // Each field change is logged only when debug logging is on.
    if (LOGGER.isDebugEnabled()) {
      for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
        FieldChange fc = (FieldChange) iterator.next();
        LOGGER.debug("saveTransaction: fc = " + fc);
      }
    }
    return fcs;
  }

  /**
   * The empty card is added first under EMPTY_PANEL_KEY so that the "select" entry has a card.
   * Each sub type's form is wrapped in a box pane named with the sub type key, the name under
   * which showTransactionPane selects it. Every sub type in _subTypes needs a stored panel, which
   * createTransactionTypePanels provides.
   */
  public void addTransactionTypePanelsToCardsPane() {
    _view.addEmptyCardPane(EMPTY_PANEL_KEY);
    for (TranSubTypeEnum subType : _subTypes) {
      ULCBoxPane pane = new ULCBoxPane();
      IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
      pane.add(ULCBoxPane.BOX_EXPAND_TOP, formView.getComponent());
      String subTypeKey = subType.getKey();
      pane.setName(subTypeKey);
      _view.addTransactionTypesToCardsPane(subTypeKey, pane);
    }
  }

  /**
   * Maps the dropdown index to a sub type via _transactionTypeDropdownIndex. Example: sub types
   * [RE, UK, RM] give items "select", "1. <RE>", "2. <RM>", so index 2 selects RM and its card.
   * Index 0 clears the selection and shows the empty card. The shown panel loses its own buttons,
   * and the save button's next focusable component is set to the panel's first widget.
   */
  private void showTransactionPane() {
    int index = _view.getTransactionTypeDropdown().getSelectedIndex();
    String panelKey;
    if (index > 0) {
      _selectedTransactionType = _transactionTypeDropdownIndex[index];
      panelKey = _selectedTransactionType.getKey();
    } else {
      _selectedTransactionType = null;
      panelKey = EMPTY_PANEL_KEY;
    }
    updateTranHelpButton();
    _view.getTransactionDetailsCardPane().setSelectedName(panelKey);
    IMetafieldFormView tranPanel = getCurrentTransactionPanel();
    if (tranPanel != null) {
      tranPanel.removeAllButtons();
      IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
      if (formWidgets.length > 0) {
        ULCComponent first = formWidgets[0].getComponent();
        _view.getSaveTransactionButton().setNextFocusableComponent(first);
      }
    }
  }

  /**
   * Null when the "select" entry is chosen, which makes saving and error focusing do nothing.
   */
  @Nullable
  private IMetafieldFormView getCurrentTransactionPanel() {
    return _selectedTransactionType == null ? null
            : _view.getTransactionPanels().get(_selectedTransactionType);
  }

  /**
   * Help is attached only when the button goes from disabled to enabled, so repeated type changes
   * do not register it again; with no type selected the button is disabled.
   */
  private void updateTranHelpButton() {
    if (_selectedTransactionType != null && _stageId != null) {
      if (!_view.getTranHelpButton().isEnabled()) {
        _view.getTranHelpButton().setEnabled(true);
        HelpManager.getHelp().enableHelpOnButton(_view.getTranHelpButton(), "FORM_PREADVISE_TRANSACTIONS");
      }
    } else {
      _view.getTranHelpButton().setEnabled(false);
    }
  }

  /**
   * Read by the dropdown action listener to skip events caused by code.
   */
  private boolean isTransactionTypeListenerEnabled() {
    return _transactionTypeDropdownListening;
  }

  /**
   * The finally block turns listening back on even when addItem throws.
   */
  private void addTransactionTypeItem(String inItem) {
    try {
      _transactionTypeDropdownListening = false;
      _view.getTransactionTypeDropdown().addItem(inItem);
    } finally {
      _transactionTypeDropdownListening = true;
    }
  }

  /**
   * The same guard around removing all items.
   */
  private void clearTransactionTypes() {
    try {
      _transactionTypeDropdownListening = false;
      _view.getTransactionTypeDropdown().removeAllItems();
    } finally {
      _transactionTypeDropdownListening = true;
    }
  }

  /**
   * Numbering counts only entries actually added, and UK is skipped, so labels stay consecutive;
   * the index array has one slot per sub type plus the "select" slot, and slots past the last
   * added entry stay null. With no sub type other than UK, the dropdown is disabled and hidden.
   */
  private void fillTransactionTypeDropdown() {
    clearTransactionTypes();
    // index 0 is the "select" entry
    _transactionTypeDropdownIndex = new TranSubTypeEnum[_subTypes.size() + 1];
    addTransactionTypeItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SELECT));
    int ttIdx = 0;
    for (TranSubTypeEnum subType : _subTypes) {
      if (!TranSubTypeEnum.UK.equals(subType)) {
        ttIdx++;
        String tranTypeLabel = ttIdx + ". " + ViewHelper.getTranslation(subType.getDescriptionPropertyKey());
        _transactionTypeDropdownIndex[ttIdx] = subType;
        addTransactionTypeItem(tranTypeLabel);
      }
    }
    _view.getTransactionTypeDropdown().setEnabled(ttIdx > 0);
    _view.getTransactionTypeDropdown().setVisible(ttIdx > 0);
  }

  /**
   * Builds a form per sub type from the stage's configured form. Any exception, including the
   * BizViolation from findForm, falls back to the "FORM_DOESNT_REQUIRE" form in QUERY mode, built
   * by a plain factory without the hazard, reefer and OOG widgets. A UK panel is built and carded
   * too, though the dropdown offers no entry for it.
   */
  private void createTransactionTypePanels() {
    for (TranSubTypeEnum subType : _subTypes) {
      Form form;
      DefaultMetafieldFormViewFactory formViewFactory;
      try {
        form = findForm(subType, _gateId, _stageId);
        formViewFactory = createViewFactory(form);
      } catch (Exception e) {
        form = findForm("FORM_DOESNT_REQUIRE");
        formViewFactory = new DefaultMetafieldFormViewFactory(form, FormAction.QUERY);
      }
      IMetafieldFormView formView = formViewFactory.createFormView();
      // Values are reset only on forms that have widgets; every panel is then stored and cleared.
      if (formView.getForm().getFormWidgets().length > 0) {
        formView.getForm().setValues(null);
      }
      _view.storeTransactionPanel(subType, formView);
      clearPanel(formView);
    }
  }

  /**
   * Forms built here are in CREATE mode. An added widget factory supplies special widgets for the
   * hazards, reefer and OOG fields and returns null for every other field.
   */
  private DefaultMetafieldFormViewFactory createViewFactory(Form inForm) {
    return new DefaultMetafieldFormViewFactory(inForm, FormAction.CREATE) {
      @Override
      protected IMetafieldFormView createView() {
        IMetafieldFormView view = super.createView();
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
          @Override
          public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();
            if (InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO.equals(metafieldId)) {
              return createHazardWidget(inFieldUsage);
            }
            if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
              return createReeferWidget(inFieldUsage);
            }
            if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
              return createOogWidget(inFieldUsage);
            }
            return null;
          }
        });
        return view;
      }

      // The field width comes from the GATE_FORM_FIELD_WIDTH setting of the current user and is
      // kept in _minFieldWidth; the layout is made with 1 and that width.
      protected ILayoutStrategy createLayout() {
        _minFieldWidth = (int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(getUlcRequestContext().getUserContext());
        return new MultiColumnLayoutStrategy(1, _minFieldWidth);
      }
    };
  }

  /**
   * The hazard editor opens in a dialog behind a button labelled add when no hazards are set and
   * edit when some are.
   */
  private IFormWidget createHazardWidget(FieldUsage inField) {
    EqHazardFormWidget hzrdWidget = new EqHazardFormWidget(inField, true);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(hzrdWidget);
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_HAZARD);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_HAZARD);
    wrappingWidget.setHelpContext("ROD065");
    return wrappingWidget;
  }

  /**
   * The reefer editor shows the six reefer requirement fields in a dialog. When the dialog is
   * launched with a null value or an all-empty editor, the editor's fields are cleared, so it
   * opens blank whenever there is nothing to show.
   */
  private IFormWidget createReeferWidget(FieldUsage inField) {
    MetafieldIdList reeferFields = new MetafieldIdList();
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_O2_PCT);
    reeferFields.add(UnitField.UNIT_GDS_RFREQ_CO2_PCT);
    final TranFormWidget formWidget = new TranFormWidget(inField, reeferFields, RoadPropertyKeys.LABEL_REEFER_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget,
            new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
              @Override
              public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton,
                                                OpenInDialogFormWidget inWidget) {
                super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
                if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
                  formWidget.clearWidgetValues();
                }
              }
            });
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_REEFER);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_REEFER);
    wrappingWidget.setHelpContext("ROD064");
    return wrappingWidget;
  }

  /**
   * Same dialog pattern for the five OOG distances, also clearing the editor when the value is
   * null or all fields are empty.
   */
  private IFormWidget createOogWidget(FieldUsage inField) {
    MetafieldIdList oogFields = new MetafieldIdList();
    oogFields.add(UnitField.UNIT_OOG_BACK_CM);
    oogFields.add(UnitField.UNIT_OOG_FRONT_CM);
    oogFields.add(UnitField.UNIT_OOG_LEFT_CM);
    oogFields.add(UnitField.UNIT_OOG_RIGHT_CM);
    oogFields.add(UnitField.UNIT_OOG_TOP_CM);
    final TranFormWidget formWidget = new TranFormWidget(inField, oogFields, RoadPropertyKeys.LABEL_OOG_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget,
            new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
              @Override
              public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton,
                                                OpenInDialogFormWidget inWidget) {
                super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
                if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
                  formWidget.clearWidgetValues();
                }
              }
            });
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_OOG);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_OOG);
    wrappingWidget.setHelpContext("ROD063");
    return wrappingWidget;
  }

  /**
   * Looks up a form by id; used for the fallback form.
   */
  private Form findForm(String inFormId) {
    return ViewHelper.findForm(inFormId);
  }

  /**
   * Severe messages from the stage lookup, or a result without a DynaForm in STAGE_TRANSACTIONS,
   * throw GATE__INVALID_SUB_TYPE, which createTransactionTypePanels catches to use the fallback
   * form.
   */
  private Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
    BizResponse response = RoadDelegate.getGateStageTranType(getRequestContext().getUserContext(), inGateId, inStageId, inSubType);
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    }
    ValueObject vao = response.getValueObject("GateStageTranType");
    DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
    if (dynaForm == null) {
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    }
    return dynaForm;
  }

  /**
   * Each activation of this controller's navigation node selects the "gateView" card; deactivation
   * does nothing.
   */
  private void attachNodeListener() {
    NodeNavigationListener navigationListener = new NodeNavigationListener(this) {
      protected void handleNavigationNodeActivated(INavigation inNavigation) {
        selectMatchingCardPane();
      }

      protected void handleNavigationNodeDeactivated(INavigation inNavigation) {
      }
    };
    INavigationListenerManager manager = ControllerHelper.getNavigationListenerManager();
    manager.addNavigationListener(navigationListener);
  }

  private void selectMatchingCardPane() {
    _view.setSelectedCard("gateView");
  }

  private UlcRequestContext getRequestContext() {
    return UlcRequestContextFactory.currentUlcRequestContext();
  }

  /**
   * After a successful save, clears only the values tied to a single unit: weights, VGM entity,
   * equipment id and four seals, plus enabled custom unit fields unless
   * RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE is on. Order data stays so the next unit of the same
   * order can be entered. Hazard, OOG and reefer values are cleared only when no order is chosen.
   * Panels of every TranSubTypeEnum are visited, and sub types without a panel are skipped.
   */
  public void clearFieldsAfterSave() {
    // fields that are cleared after each save
    Set<MetafieldId> uniqueFields = new HashSet<>();
    uniqueFields.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
    uniqueFields.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    uniqueFields.add(UnitField.UNIT_VGM_ENTITY);
    uniqueFields.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    uniqueFields.add(UnitField.UNIT_SEAL_NBR1);
    uniqueFields.add(UnitField.UNIT_SEAL_NBR2);
    uniqueFields.add(UnitField.UNIT_SEAL_NBR3);
    uniqueFields.add(UnitField.UNIT_SEAL_NBR4);
    List<MetafieldId> flexFields = getCustomedFlexFields().getFields();
    if (!RoadConfig.RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE.isOn(getUserContext())) {
      uniqueFields.addAll(flexFields);
    }
    initIfNeeded();
    for (TranSubTypeEnum subType : (List<TranSubTypeEnum>) TranSubTypeEnum.getEnumList()) {
      IMetafieldFormView transactionPanel = _view.getTransactionPanels().get(subType);
      if (transactionPanel != null) {
        IMetafieldForm form = transactionPanel.getForm();
        IFormWidget[] widgets = form.getFormWidgets();
        for (int i = 0; i < widgets.length; i++) {
          if (widgets[i] != null) {
            MetafieldId mfid = widgets[i].getMetafieldId();
            if (uniqueFields.contains(mfid)) {
              setValueForWidget(widgets[i], null);
            }
          }
        }
        Serializable eqOrderGkey = (Serializable) getWidgetValue(form, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        String eqOrder = (String) getWidgetValue(form, RoadField.TRAN_EQO_NBR);
        if (eqOrderGkey == null && eqOrder == null) {
          clearHazardOogReefer(form);
        }
        // Focus is requested on the equipment id field of each visited panel in turn.
        focusOnField(form, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
      }
    }
  }

  /**
   * Lists the enabled custom metafields of the "unit" entity whose importance is anything other
   * than NOT_USED.
   */
  private static MetafieldIdList getCustomedFlexFields() {
    MetafieldIdList mfList = new MetafieldIdList();
    RequestContext rc = PresentationContextUtils.getRequestContext();
    Set<Metafield> customFieldSet = rc.getIMetafieldDictionary().getEnabledCustomedMetafields("unit");
    for (Metafield mf : customFieldSet) {
      if (!mf.getImportance().equals(FieldImportanceEnum.NOT_USED)) {
        mfList.add(mf.getMetafieldId());
      }
    }
    return mfList;
  }

  /**
   * Clears the three values that an order item fills, used when no order remains to explain them.
   */
  private void clearHazardOogReefer(IMetafieldForm inForm) {
    setWidgetValue(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, null);
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, null);
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, null);
  }

  /**
   * Null-safe setter used while clearing per-unit fields.
   */
  private void setValueForWidget(IFormWidget inFormWidget, Object inValue) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  private void focusOnField(IMetafieldForm inForm, MetafieldId inFieldId) {
    IFormWidget formWidget = inForm.getFormWidget(inFieldId);
    if (formWidget != null) {
      formWidget.getComponent().requestFocus();
    }
  }

  /**
   * Empties the order item lov before clearing each panel, so the cleared form offers no items of
   * the previous order.
   */
  private void clearTransactionFields() {
    initIfNeeded();
    for (TranSubTypeEnum subType : _subTypes) {
      IMetafieldFormView transactionPanel = _view.getTransactionPanels().get(subType);
      if (transactionPanel != null) {
        IMetafieldForm form = transactionPanel.getForm();
        if (form.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM) != null
                && form.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM) instanceof AbstractLovFormWidget) {
          AbstractLovFormWidget lovWidget = (AbstractLovFormWidget) form.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM);
          lovWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
        }
        clearPanel(transactionPanel);
      }
    }
  }

  private void clearPanel(IMetafieldFormView inPanel) {
    refreshOrClearPanel(inPanel, true);
  }

  /**
   * Reloads the lists of combo-box and lookup widgets on every panel while keeping the values
   * chosen.
   */
  public void refreshLovs() {
    initIfNeeded();
    for (TranSubTypeEnum subType : _subTypes) {
      IMetafieldFormView transactionPanel = _view.getTransactionPanels().get(subType);
      if (transactionPanel != null) {
        refreshOrClearPanel(transactionPanel, false);
      }
    }
  }

  /**
   * In clear mode the first loop sets every widget to null and the second loop then resets the lov
   * key of each AbstractLovFormWidget. In refresh mode only widgets whose component is a combo box
   * or lookup text field are visited. The visitor keeps the value read before the key change and
   * restores it when it was not null.
   */
  private void refreshOrClearPanel(IMetafieldFormView inPanel, boolean inClearPanel) {
    if (inPanel != null) {
      final IMetafieldForm form = inPanel.getForm();
      IFormWidget[] formWidgets = form.getFormWidgets();
      AbstractFormWidgetVisitor widgetVisitor = new AbstractFormWidgetVisitor() {
        // Lookups with two fields are handled by the general lov branch below.
        public void visit(LookupTwoFieldFormWidget inFormWidget) {
          visit((AbstractLovFormWidget) inFormWidget);
        }

        public void visit(AbstractLovFormWidget inFormWidget) {
          Object value = inFormWidget.getValue();
          // On the RE and RM panels, the combined order widget's key is rebuilt from the current
          // line operator so the list matches that sub type's order kinds.
          if (_view.getTransactionPanels().get(TranSubTypeEnum.RE) != null) {
            IMetafieldFormView formView = _view.getTransactionPanels().get(TranSubTypeEnum.RE);
            if (form.equals(formView.getForm())
                    && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
              IFormWidget lineWidget = form.getFormWidget(InventoryField.UNIT_LINE_OPERATOR);
              setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
            }
          }
          if (_view.getTransactionPanels().get(TranSubTypeEnum.RM) != null) {
            IMetafieldFormView formRMView = _view.getTransactionPanels().get(TranSubTypeEnum.RM);
            if (form.equals(formRMView.getForm())
                    && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
              IFormWidget lineWidget = form.getFormWidget(InventoryField.UNIT_LINE_OPERATOR);
              setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RM);
            }
          }
          // For the order item widget the key may be replaced with a query on the chosen order;
          // the re-set below then applies that new key.
          if (RoadBizMetafield.PREAD_EQO_ITEM.equals(inFormWidget.getMetafieldId())) {
            addDqLovKeyToTranEqoi(inFormWidget, form);
          }
          // re-setting the key reloads the list
          inFormWidget.setLovKey(inFormWidget.getLovKey());
          if (value != null) {
            inFormWidget.setValue(value);
          }
        }
      };
      for (int i = 0; i < formWidgets.length; i++) {
        IFormWidget formWidget = formWidgets[i];
        if (inClearPanel) {
          formWidget.setValue(null, true);
        } else if (formWidget.getComponent() instanceof ULCComboBox
                || (Object) formWidget.getComponent() instanceof ULCLookupTextField) {
          formWidget.accept(widgetVisitor);
        }
      }
      for (IFormWidget formWidget : formWidgets) {
        if (inClearPanel && formWidget instanceof AbstractLovFormWidget) {
          formWidget.accept(widgetVisitor);
        }
      }
    }
  }

  /**
   * Acts only when the item widget already has a domain-query key and an EQBO_NBR widget holds a
   * value; the order gkey is read as a Long from that value object, and the key becomes a query on
   * that order's items.
   */
  private void addDqLovKeyToTranEqoi(AbstractLovFormWidget inFormWidget, IMetafieldForm inForm) {
    if (inFormWidget.getLovKey() instanceof IDomainQueryLovKey) {
      IFormWidget tempWidget = inForm.getFormWidget(InventoryField.EQBO_NBR);
      if (tempWidget != null && tempWidget.getValue() != null) {
        ValueObject vao = (ValueObject) tempWidget.getValue();
        Long eqoGkey = vao.getFieldLong(InventoryField.EQBO_NBR);
        inFormWidget.setLovKey(LovKeyFactory.valueOf(getEqoiDq(eqoGkey)));
      }
    }
  }

  /**
   * Lists every item of the order with its height/width group and gkey, without filtering by order
   * sub type.
   */
  private DomainQuery getEqoiDq(Long inEqoGkey) {
    return QueryUtils.createDomainQuery("EquipmentOrderItem").
            addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP).
            addDqField(InventoryField.EQBOI_GKEY).
            addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
  }

  /**
   * The line widget's value may be an id string or a gkey, and the key gets whichever is present.
   * RE lists BOOK orders on a vessel stage, RAIL on a rail stage and both otherwise; RM lists ERO;
   * other sub types pass null. Example: RE on a rail stage with line gkey 7 gives EqOrderLovKey(7,
   * null, [RAIL]). The selected order is read before the key change and set back afterwards with
   * the true flag.
   */
  private void setEqoLovKey(AbstractLovFormWidget inEqoWidget, IFormWidget inLineWidget, TranSubTypeEnum inTranSubType) {
    String lineId = null;
    Serializable lineGkey = null;
    if (inLineWidget != null) {
      Object lineValue = inLineWidget.getValue();
      if (lineValue instanceof String) {
        lineId = (String) lineValue;
      } else {
        lineGkey = (Serializable) lineValue;
      }
    }
    EqOrderLovKey lovKey;
    if (TranSubTypeEnum.RE.equals(inTranSubType)) {
      if (GateStageTypeEnum.PREADVVES.getKey().equals(_stageType)) {
        lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK});
      } else if (GateStageTypeEnum.PREADVRAIL.getKey().equals(_stageType)) {
        lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.RAIL});
      } else {
        lovKey = new EqOrderLovKey(lineGkey, lineId,
                new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
      }
    } else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
      lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.ERO});
    } else {
      lovKey = new EqOrderLovKey(lineGkey, lineId, null);
    }
    Object eqoValue = inEqoWidget.getValue();
    inEqoWidget.setLovKey(lovKey);
    if (eqoValue != null) {
      inEqoWidget.setValue(eqoValue, true);
    }
  }

  /**
   * RE maps to EXPORT and RI to IMPORT; every other type, and no selection, maps to STORAGE.
   */
  private UnitCategoryEnum deriveUnitCategoryByTranType() {
    if (TranSubTypeEnum.RE.equals(_selectedTransactionType)) {
      return UnitCategoryEnum.EXPORT;
    }
    if (TranSubTypeEnum.RI.equals(_selectedTransactionType)) {
      return UnitCategoryEnum.IMPORT;
    }
    return UnitCategoryEnum.STORAGE;
  }

  /**
   * Looks up the logged-in user's company business unit. When its role is SHIPPER, that unit's id
   * fills the shipper string and the consignee string wherever the order leaves them null. A user
   * without a company leaves inVao unchanged; the same object is returned.
   */
  private ValueObject assignUserCompanyToShipperaAndConsigneeIfNull(ValueObject inVao) {
    Serializable userGkey = getUserContext().getUserGkey();
    Long bizUnitGkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("ArgoUser", userGkey, UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT);
    if (bizUnitGkey != null) {
      String scopedbizUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", bizUnitGkey, ArgoRefField.BZU_ID);
      BizRoleEnum shipperRoleEnum = (BizRoleEnum) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", bizUnitGkey, ArgoRefField.BZU_ROLE);
      if (BizRoleEnum.SHIPPER.equals(shipperRoleEnum) && inVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING) == null) {
        inVao.setFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING, scopedbizUnitId);
      }
      if (BizRoleEnum.SHIPPER.equals(shipperRoleEnum) && inVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING) == null) {
        inVao.setFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING, scopedbizUnitId);
      }
    }
    return inVao;
  }


  /**
   * Passed as the suppress-notification flag of populateFieldsForBkg.
   */
  private static final boolean NO_NOTIFY = true;

  private String _previousOrderNbr = "";

  /**
   * Set by createView and used by every later step; it is also the component published as the
   * panel.
   */
  private PreadviseFormView _view;

  /**
   * Written by createLayout each time a form view is built.
   */
  private int _minFieldWidth;

  /**
   * Slot i holds the sub type of dropdown item i; slot 0 belongs to the "select" entry and stays
   * null.
   */
  private TranSubTypeEnum[] _transactionTypeDropdownIndex;
  /**
   * False only during adding or removing dropdown items in code.
   */
  private boolean _transactionTypeDropdownListening = true;
  /**
   * Null while the "select" entry is shown; read by save, field-change building, error focusing,
   * the help button and the unit category lookup.
   */
  private TranSubTypeEnum _selectedTransactionType;

  /**
   * The translated label is also the card name of the empty card, resolved once when the class is
   * loaded.
   */
  private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

  /**
   * Filled once by createView from the gate configuration; empty when the configuration cannot be
   * read.
   */
  private List<TranSubTypeEnum> _subTypes = new ArrayList<TranSubTypeEnum>();

  /**
   * Error dialogs from save offer only an OK button.
   */
  private static final ButtonTypes MSG_BUTTONS =
      new ButtonTypes("preadviseTranMessage", new ButtonType[]{ButtonType.OK});

  private static final Logger LOGGER = Logger.getLogger(PreadviseFormViewController.class);

  private static final String UNIT_CATEGORY = "unit";
  private final String _stageType;

  private final String _gateId;
  private final String _stageId;

  /**
   * Maps preadvise unit fields to the form fields that show them. Arrival and departure entries
   * point to the same three form fields, so both order kinds write the same widgets;
   * populateUnitPreadviseFields then applies the departure order last.
   */
  private static final Map<MetafieldId, MetafieldId> PREADVISE_FIELDS_FORM_FIELD_MAP = new HashMap<MetafieldId, MetafieldId>();
  static {
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, InventoryBizMetafield.PREADV_CARRIER_MODE);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER_NBR, RoadField.TRAN_EQO_NBR);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER_ITEM, RoadBizMetafield.PREAD_EQO_ITEM);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER_NBR, RoadField.TRAN_EQO_NBR);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER_ITEM, RoadBizMetafield.PREAD_EQO_ITEM);
  }


}
