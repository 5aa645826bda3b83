package com.talbero.road.ulc.server.application.view.form;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.ulc.server.application.view.component.TranBLFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranBundleFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranPlacardFormWidget;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCContainer;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Gate form panel that builds transaction form views, with dialog widgets for the detail fields,
 * and the truck search and truck details panes.
 */
public class GateFormView extends AbstractLazyPanel {

  private int _minFieldWidth;

  private IMetafieldFormView _searchPanel;
  private IMetafieldFormView _truckPanel;
  private boolean _hasTruckSearchPanel;
  private boolean _hasTruckDetailsPanel;
  private String _gateId;
  private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());
  /**
   * Stays null until a bundle widget is configured with a non-null value.
   */
  private Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;

  private ULCCardPane _searchAndTruckDetailsPane;

  /**
   * Creates a view factory for the given form, using a single-column layout strategy and
   * dialog widgets for the transaction detail fields.
   *
   * @param inForm The form to create the MetafieldFormView for.
   * @return IMetafieldFormViewFactory
   */
  private IMetafieldFormViewFactory createViewFactory(Form inForm) {
    // Forms are built in CREATE mode. createView is overridden only to register the extra widget
    // factory below, on top of whatever the parent view supplies.
    return new DefaultHiddenMetafieldFormViewFactory(inForm, FormAction.CREATE) {
      @Override
      protected IMetafieldFormView createView() {
        IMetafieldFormView view = super.createView();
        // Brute force: can't see anyway to use generic to specific field id mapping. Unless we did something funky like register our own
        // widget factory with extra meta data...
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
          @Override
          public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();

            if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CTR_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CTR_DAMAGES, EquipClassEnum.CONTAINER);

            } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
              return createReeferWidget(inFieldUsage);

            } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
              return createOogWidget(inFieldUsage);

            } else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CHS_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CHS_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CHS_DAMAGES, EquipClassEnum.CHASSIS);

            } else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CTR_ACC_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CTR_ACC_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CTR_ACC_DAMAGES, EquipClassEnum.ACCESSORY);

            } else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
              // Container and chassis accessory damages both use EquipClassEnum.ACCESSORY; only
              // their labels differ.
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CHS_ACC_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CHS_ACC_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CHS_ACC_DAMAGES, EquipClassEnum.ACCESSORY);

            } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
              return createBundleWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_BUNDLE, RoadPropertyKeys.LABEL_EDIT_BUNDLE,
                                      RoadPropertyKeys.LABEL_VIEW_BUNDLE);

            } else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
              return createHazardWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_HAZARD, RoadPropertyKeys.LABEL_EDIT_HAZARD,
                      RoadPropertyKeys.LABEL_VIEW_HAZARD);

            } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
                return createPlacardWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_PLACARDS, RoadPropertyKeys.LABEL_EDIT_PLACARDS,
                        RoadPropertyKeys.LABEL_VIEW_PLACARDS);

            } else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
                // The bill of lading button shows the same key whether or not a value is present.
                return createBillOfLadingWidget(inFieldUsage, RoadPropertyKeys.VIEW_BILL_OF_LADING, RoadPropertyKeys.VIEW_BILL_OF_LADING);
            }

            return null;
          }
        });

        return view;
      }

      protected ILayoutStrategy createLayout() {
        // One column, with every field at least _minFieldWidth wide.
        return new MultiColumnLayoutStrategy(1, _minFieldWidth);
      }

    };
  }


  /**
   * The out-of-gauge dialog edits the five extents (top, front, back, left, right) as sub-fields
   * of the single OOG value.
   */
  private IFormWidget createOogWidget(final FieldUsage inField) {
    MetafieldIdList oogFields = new MetafieldIdList();

    oogFields.add(RoadField.TRAN_OOG_TOP);
    oogFields.add(RoadField.TRAN_OOG_FRONT);
    oogFields.add(RoadField.TRAN_OOG_BACK);
    oogFields.add(RoadField.TRAN_OOG_LEFT);
    oogFields.add(RoadField.TRAN_OOG_RIGHT);

    final TranFormWidget formWidget = new TranFormWidget(inField, oogFields, RoadPropertyKeys.LABEL_OOG_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        // The base callback runs first. When there is no value, or every sub-field is blank, the
        // sub-fields are then cleared so the dialog opens blank instead of keeping whatever the
        // widget held before.
        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });

    // In view-only mode both labels are the view label. Otherwise the null-value label offers to
    // add and the non-null label offers to edit. The other dialog widgets follow the same pattern.
    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_OOG);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_OOG);
    } else {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_OOG);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_OOG);
    }
    wrappingWidget.setHelpContext("ROD063");
    return wrappingWidget;
  }

  /**
   * The reefer dialog groups temperature, vent, atmosphere, hours, fault code and fuel level under
   * the single reefer value.
   */
  private IFormWidget createReeferWidget(final FieldUsage inField) {
    MetafieldIdList reeferFields = new MetafieldIdList();

    reeferFields.add(RoadField.TRAN_TEMP_REQUIRED);
    reeferFields.add(RoadField.TRAN_TEMP_OBSERVED);
    reeferFields.add(RoadField.TRAN_TEMP_SETTING);
    reeferFields.add(RoadField.TRAN_REEFER_HOURS);
    reeferFields.add(RoadField.TRAN_VENT_REQUIRED);
    reeferFields.add(RoadField.TRAN_VENT_SETTING);
    reeferFields.add(RoadField.TRAN_VENT_UNIT);
    reeferFields.add(RoadField.TRAN_HUMIDITY_REQUIRED);
    reeferFields.add(RoadField.TRAN_O2_REQUIRED);
    reeferFields.add(RoadField.TRAN_CO2_REQUIRED);
    reeferFields.add(RoadField.TRAN_REEFER_FAULT_CODE);
    reeferFields.add(RoadField.TRAN_REEFER_FUEL_LEVEL);

    final TranFormWidget formWidget = new TranFormWidget(inField, reeferFields, RoadPropertyKeys.LABEL_REEFER_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        // Same rule as the out-of-gauge widget: a null value, or reefer sub-fields that are all
        // blank, clears the sub-fields after the base callback runs.
        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_REEFER);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_REEFER);
    } else {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_REEFER);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_REEFER);
    }
    wrappingWidget.setHelpContext("ROD064");
    return wrappingWidget;
  }

  private IFormWidget createHazardWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    final EqHazardFormWidget hzrdWidget = new EqHazardFormWidget(inField, true);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(hzrdWidget);

    if (hzrdWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD065");
    return wrappingWidget;
  }

  private IFormWidget createDamageWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly,
                                         final EquipClassEnum inEquipClassEnum) {
    // The anonymous subclass fixes the equipment class, so one damage widget class serves
    // containers, chassis and accessories.
    final EqDamageFormWidget formWidget = new EqDamageFormWidget(inField, true) {
      @Override
      protected EquipClassEnum getEqClass() {
        return inEquipClassEnum;
      }
    };
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        // Foul: the Va comes in as a reference to a zero-lengthed array, which evaluates as no current value. So strip that off
        if (inCurrentWidgetValue != null && inCurrentWidgetValue instanceof ValueHolder[] && ((ValueHolder[]) inCurrentWidgetValue).length == 0) {
          // Passing null makes the base callback treat an empty damage array the same as no
          // damages at all. This clearing has to happen before the super call, because that call
          // is what reads the value.
          inCurrentWidgetValue = null;
        }
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD066");
    return wrappingWidget;
  }

  // Bundle is rather different to any of the other: it has to pass in quite a lot of data.
  private IFormWidget createBundleWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    final TranBundleFormWidget bndleWidget = new TranBundleFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(bndleWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        // Each time the button is configured with a non-null value, the bundle damages are copied
        // into the view-wide map. If several bundle widgets are configured, the last one wins. The
        // map is not reset when the value later becomes null.
        if (inCurrentWidgetValue != null) {
          TranBundleFormWidget bndleWidget = (TranBundleFormWidget) inWidget.getWrappedWidget();
          _bundleDamagesValueHolder = bndleWidget.getBundleDamageValueHolder();
        }
      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD067");
    return wrappingWidget;
  }

  private IFormWidget createPlacardWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    final TranPlacardFormWidget placardWidget = new TranPlacardFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(placardWidget);

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD082");
    return wrappingWidget;
  }

  private IFormWidget createBillOfLadingWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                               PropertyKey inKeyIfNotNull) {
    final TranBLFormWidget blWidget = new TranBLFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(blWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
    @Override
    public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
      super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

      // The button is always disabled when there is no bill of lading value. With a value, it is
      // enabled only if the user holds VIEW on "INV129". Otherwise it keeps whatever state the
      // base callback left it in.
      if (inCurrentWidgetValue == null) {
        inOpenButton.setEnabled(false);
      }
      else {
        boolean canEnable = ControllerHelper.isGrantedBySecurity(FrameworkUserActions.VIEW, "INV129");
        if (canEnable) {
          inOpenButton.setEnabled(true);
        }
      }
    }
    });

      // Unlike the other widgets, these labels ignore the display mode. Whether the button can be
      // used is decided by the callback above instead.
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    wrappingWidget.setHelpContext("ROD092");
    return wrappingWidget;
  }


  /**
   * Unlike findForm(TranSubTypeEnum, ...), this never throws. It returns null when the response
   * has any SEVERE message, or when it has no "GateStageTruckVisitType" value object.
   */
  public Form findTVForm(String inStageId) {
    DynaForm form = null;
    BizResponse response = RoadDelegate.getGateStageTVType(getRequestContext().getUserContext(), _gateId, inStageId);
    if (response.getMessageCount(MessageLevel.SEVERE) == 0) {
      ValueObject vao = response.getValueObject("GateStageTruckVisitType");
      if (vao != null) {
        // The STAGE_TRANSACTIONS value is cast to DynaForm, so any other type there fails with a
        // ClassCastException.
        form = (DynaForm)vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
      }
    }
    return form;
  }

  private Form findForm(final String inFormId) {
    return ViewHelper.findForm(inFormId);
  }


  /**
   * Both failure paths throw GATE__INVALID_SUB_TYPE: severe messages in the response, which are
   * logged first, and a response with no form configured. Callers can only tell them apart from
   * the log.
   */
  Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
    BizResponse response = RoadDelegate.getGateStageTranType(getRequestContext().getUserContext(), inGateId, inStageId, inSubType);
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      LOGGER.error(response.getMessages(MessageLevel.SEVERE));
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    } else {
      ValueObject vao = response.getValueObject("GateStageTranType");
      DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);

      if (dynaForm == null) {
        throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
      } else {
        return dynaForm;
      }
    }
  }

  private UlcRequestContext getRequestContext() {
    return UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
  }


   /**
    * Returns null when the widget has no field usage.
    */
   public DisplayMode getDisplayMode(AbstractFormWidget inFormWidget) {
    if(inFormWidget.getFieldUsage() != null) {
      return inFormWidget.getFieldUsage().getDisplayMode();
    }
    return null;
  }

  /**
   * The flag is set even when no card pane exists. The pane is added to the card pane under
   * "truckDetailsView" only if that pane is present; otherwise the caller must place the returned
   * container. _truckPanel must already be set.
   */
  public ULCContainer createTruckDetailsPane() {
    ULCContainer truckDetailsPane = null;

    _hasTruckDetailsPanel = true;

    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(_truckPanel.getComponent(), ULCBorderLayoutPane.NORTH );

    truckDetailsPane = ViewHelper.createTitledBorderPane( pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRUCK_DETAILS) );
    if(_searchAndTruckDetailsPane != null)
      _searchAndTruckDetailsPane.add(truckDetailsPane, "truckDetailsView");
    return truckDetailsPane;
  }

  /**
   * Requires _searchPanel to be set. Unlike the truck details pane, this one is returned without
   * being added to the card pane.
   */
  private ULCContainer createTruckSearchPane() {
    _hasTruckSearchPanel = true;
    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(_searchPanel.getComponent(), ULCBorderLayoutPane.NORTH );

    return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SEARCH_FOR_TV_TT) );
  }

}
