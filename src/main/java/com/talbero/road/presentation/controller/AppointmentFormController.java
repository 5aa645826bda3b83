/*
 * Builds the configurable pane of an appointment form from a list of dynamic-field descriptors.
 * Each descriptor sets one widget's required flag and enabled state, and the editable or view-only
 * widgets are passed to the appointment UI processor to display. The metafield ids listed in the
 * descriptors are kept in shared state, and removeChangesIfFieldNotExistInForm uses them to drop
 * changes to configurable fields that are not shown, except for a fixed exclusion list. The UI
 * processor must be set before repainting, and a repaint must happen before filtering, because
 * filtering reads the recorded id list. When a config flag is on and the bill-of-lading field is
 * shown, that field's LOV is narrowed by transaction subtype.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.presentation.IAppointmentUiProcessor;
import com.talbero.road.presentation.util.RoadUiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class AppointmentFormController extends FormController {

    /**
     * Redraw only the fields that is being passed in as an argument
     * @param inDynamicFieldsVh
     */
    public void repaintDynamicFieldPanel(ValueHolder[] inDynamicFieldsVh, MetafieldIdList inAllConfigurableFields) {
        // Old pane widgets are removed first, so repeated repaints do not pile up widgets from
        // earlier descriptor sets.
        _appointmentUiProcessor.clearConfiguredPanelWidgets();
        List<ICarinaWidget> currentWidgetsInConfiguredPane = new ArrayList<ICarinaWidget>();
        
        // This fresh list becomes the record of what the pane shows now; the filtering method and
        // the bill-of-lading check below both read it.
        setCurrentConfiguredPaneMetafieldIdList(new MetafieldIdList());
        
        if (inAllConfigurableFields != null) {
	        //enable all configurable fields and clear their required flag
            for (int i = 0; i < inAllConfigurableFields.getSize(); i++) {
	            // Every configurable widget is reset to enabled and optional, so a field missing
	            // from the new descriptors keeps no flags from an earlier repaint; the loop below
	            // overrides only the listed fields.
	            MetafieldId id = inAllConfigurableFields.get(i);
	        	ICarinaWidget carinaWidget = getFormWidget(id);
                
	            if (carinaWidget != null) {
	                carinaWidget.setEnabled(true);
                    carinaWidget.setRequired(false);
	            }
	        }
        }
        
        int fieldCount = inDynamicFieldsVh.length;
        for (int i = 0; i < fieldCount; i++) {
            ValueHolder fieldVh = inDynamicFieldsVh[i];

            String metafieldIdString = (String)fieldVh.getFieldValue(ArgoFormsField.DFIELD_ID);
            MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString );
            // The id is recorded even when no widget is found, so the list follows the descriptors
            // rather than the widgets that exist.
            getCurrentConfiguredPaneMetafieldIdList().add(metafieldId);            
            ICarinaWidget carinaWidget = getFormWidget(metafieldId);
            
            if (carinaWidget != null) {
                Boolean isRequired = (Boolean) fieldVh.getFieldValue(ArgoFormsField.DFIELD_REQUIRED);
                carinaWidget.setRequired(isRequired);

                DisplayModeEnum displayMode = (DisplayModeEnum) fieldVh.getFieldValue(ArgoFormsField.DFIELD_MODE);
                // Only EDITABLE enables the widget; VIEW_ONLY, any other mode and a null mode all
                // disable it.
                if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
                    carinaWidget.setEnabled(true);
                } else {
                    carinaWidget.setEnabled(false);
                }
                 
                // Other modes leave the widget out of the pane, but its required flag is still set
                // and its id still counts as configured.
                if (DisplayModeEnum.EDITABLE.equals(displayMode) || DisplayModeEnum.VIEW_ONLY.equals(displayMode)) {
                    currentWidgetsInConfiguredPane.add(carinaWidget);
                }
                
            } else {
                LOGGER.error("repaintDynamicFieldPanel: component could not be found  for dynamic metafield " + metafieldIdString);
            }
               
        }
		// Widgets reach the pane in descriptor order.
		_appointmentUiProcessor.addComponentsToConfiguredPanel(currentWidgetsInConfiguredPane);

        // Get the CargoBl and config property
        Boolean isCargoBlFieldConfigured = getCurrentConfiguredPaneMetafieldIdList().contains(RoadApptsField.GAPPT_BL);
        // Narrowing applies only when the setting is on for the current user context and the
        // bill-of-lading field was among the descriptors.
        boolean isCargoBlRestrictedByCategory = RoadConfig.CARGO_BL_LOV_FILTER.isOn(PresentationContextUtils.getRequestContext().getUserContext());
        if (isCargoBlRestrictedByCategory && isCargoBlFieldConfigured) {


            ICarinaWidget gapptBlWdg = getFormWidget(RoadApptsField.GAPPT_BL);
            ICarinaWidget transTypeWidget = getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
            // The transaction type value is read as a trucker-friendly subtype and mapped to the
            // internal subtype; with no widget or no value the subtype is null and the LOV is left
            // unchanged.
            Object transactionType = (transTypeWidget != null) ? transTypeWidget.getValue() : null;
            TruckerFriendlyTranSubTypeEnum truckerFriendlyTranSubTypeEnum = (TruckerFriendlyTranSubTypeEnum) transactionType != null ? (TruckerFriendlyTranSubTypeEnum) transactionType : null;
            TranSubTypeEnum gapptTranSubType = truckerFriendlyTranSubTypeEnum != null ? truckerFriendlyTranSubTypeEnum.getInternalTranSubTypeEnum() : null;
            // Only the DB and RB subtypes get a new LOV key; any other subtype keeps the key the
            // widget already had.
            if(gapptTranSubType != null) {
            // Continue only for RB/DB
                if ((TranSubTypeEnum.DB.equals(gapptTranSubType) || TranSubTypeEnum.RB.equals(gapptTranSubType))
                        && gapptBlWdg != null) {

                    // The query is built from the subtype and the complex key of the current
                    // request context, and it is wrapped as the LOV key for the bill-of-lading
                    // widget.
                    Serializable complexGkey = ContextHelper.getComplexKey(PresentationContextUtils.getRequestContext());
                    DomainQuery dq = RoadUiUtil.getDqForBlLov(gapptTranSubType, complexGkey);
                    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                    ((ICarinaLovWidget) gapptBlWdg).setLovKey(lovKey);
                }
            }

        }

        }

	public IAppointmentUiProcessor getAppointmentUiProcessor() {
		return _appointmentUiProcessor;
	}

	public void setAppointmentUiProcessor(IAppointmentUiProcessor inAppointmentUiProcessor) {
		_appointmentUiProcessor = inAppointmentUiProcessor;
	}
 
	
    public MetafieldIdList getCurrentConfiguredPaneMetafieldIdList() {
		return _currentConfiguredPaneMetafieldIdList;
	}

	public void setCurrentConfiguredPaneMetafieldIdList(MetafieldIdList inMetafieldIdList) {
		_currentConfiguredPaneMetafieldIdList = inMetafieldIdList;
	}	
    
  	/*
  	 * Removes all the field change that is not exists in the form from the field change set
  	 */
  	protected FieldChanges removeChangesIfFieldNotExistInForm(FieldChanges inCurrentFcs) {
  	      //Copy the current one
  		  FieldChanges fcs = new FieldChanges(inCurrentFcs);
  	      // The loop walks the original set and removes entries from the copy, so removals never
  	      // disturb the iteration.
  	      if(inCurrentFcs != null) {
  	            Iterator iterator = inCurrentFcs.getIterator();
  	            while(iterator.hasNext()) {
  	               FieldChange fc = (FieldChange)iterator.next();
  	               // A change is dropped only if its field is configurable, not excluded and not
  	               // in the current pane; non-configurable fields are always kept, and a GAPPT_BL
  	               // change survives even when that field is not shown.
  	               MetafieldId mfid = fc.getMetafieldId();
                   //Excluded fields are kept even when they are not in the configured pane
                   if (getAllConfigurableFields().contains(mfid) && !_excludeMetafields.contains(mfid) && !getCurrentConfiguredPaneMetafieldIdList().contains(mfid)) {
  	        			  fcs.removeFieldChange(mfid);
  	        	   }
  	            }
  	     }
  	     return fcs;
  	}

    protected MetafieldIdList getAllConfigurableFields() {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        // Returns an empty list when there is no request context or the LOV is not found;
        // otherwise each LOV value string becomes a metafield id.
        MetafieldIdList mfdlst = new MetafieldIdList();
        if (rc != null) {
            LovFactory lovFactory = rc.getLovFactory();
            Lov lov = lovFactory.fetchLov(LovKeyFactory.valueOf(_allConfigurableFieldsLov), rc);
            if (lov != null) {
                Collection<LovValue> lovval = lov.getCollection(rc, null);
                for (LovValue obj : lovval) {
                    mfdlst.add(MetafieldIdFactory.valueOf(( obj).getValue()));
                }
            }
        }
        return mfdlst;
    }


    public UserContext getUserContext() {
          return FrameworkPresentationUtils.getUserContext();
    }

    @Nullable
    protected Object getValueForWidget(ICarinaWidget inFormWidget) {
        if(inFormWidget != null) {
            return inFormWidget.getValue();
        }
        return null;
    }

    /**
     * Does nothing for a null widget or one that already has a value, so a value the user entered
     * is never overwritten.
     */
    protected void setWidgetValueIfUnset(ICarinaWidget inFormWidget, Object inValue) {
        if (inFormWidget != null && inFormWidget.getValue() == null) {
            inFormWidget.setValue(inValue);
        }
    }

    public void setAllConfigurableFieldsLov(String inAllConfigurableFieldsLov) {
        _allConfigurableFieldsLov = inAllConfigurableFieldsLov;

    }
    
    /**
     * Changes to these fields survive filtering whether or not they are in the configured pane.
     */
    private static MetafieldIdList _excludeMetafields = new MetafieldIdList(new MetafieldId[] { RoadApptsField.GAPPT_CHS_IS_OWNERS, RoadApptsField.GAPPT_BL, RoadApptsField.GAPPT_AGENT1 }); 


	private IAppointmentUiProcessor                         _appointmentUiProcessor;    
    /**
     * Null until the first repaint sets it.
     */
    private MetafieldIdList                                 _currentConfiguredPaneMetafieldIdList; 
    /**
     * Name of the LOV that lists every configurable field; getAllConfigurableFields looks it up on
     * each call.
     */
    private String                                          _allConfigurableFieldsLov;
    private static final Logger  LOGGER = Logger.getLogger(AppointmentFormController.class);
}
