/*
 * Edits the parameters of the gate business task selected in a parent table. initForm takes the
 * first selected row and stops with an error dialog if there is no row or the row has no
 * parameters. configure adds one form field for each defined parameter and maps the parameter name
 * to its metafield id. afterValuesAssigned copies the stored values into those widgets. Submitting
 * collects the widget values into a map for the parent table manager instead of saving an entity.
 * The row stored by initForm is read by the later steps, so initForm must run first.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.IBizTaskUiProcessor;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BizTaskParamFormController extends DefaultGateBizTaskFormController {

    @Override
    public boolean initForm() {

        setAttribute("submitFormWithNoFieldChanges", true);

        GateBizTasksSharedUiTableManager parentTableManager = getParentTableManager();

        List<ValueHolder> selectedVaoList = parentTableManager.getCurrentSelection();

        // Only the first selected row is used; any other selected rows are ignored.
        _valueObject = ((selectedVaoList != null) && !selectedVaoList.isEmpty()) ? (ValueObject) (selectedVaoList.get(0)) : null;

        if (_valueObject == null || _valueObject.getFieldValue(RoadField.BIZTASK_PARAMS) == null) {
            // The task parameters have not been set
            OptionDialog.showError(RoadPropertyKeys.TASK_HAS_NO_PARAMS, null);
            // Returns before base initialization runs.
            return false;
        }
        
        return super.initForm();
    }


    @Override
    public void configure() {
        super.configure();
        setAttribute("enableTheEnablers", Boolean.TRUE);
        
        //For all the parameters
        extractParamMetafieldIds();
        //Get the param names
        Iterator itr = _paramMetafieldIds.keySet().iterator();
        // Every parameter field goes into the ignore list, so validate skips it.
        MetafieldIdList fieldsToIgnore = new MetafieldIdList();
        while (itr.hasNext()) {
            String paramId = (String) itr.next();
            fieldsToIgnore.add(_paramMetafieldIds.get(paramId));
        }
        setFieldsToIgnore(fieldsToIgnore);
    }

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();

        //Get the map of the task params from the valueObject
        Map taskParams = (Map) _valueObject.getFieldValue(RoadField.BIZTASK_PARAMS);

        // Stored parameters with no mapped metafield id, or no widget on the form, are skipped.
        if (taskParams != null) {
            Iterator itr = taskParams.keySet().iterator();

            while (itr.hasNext()) {
                String paramId = (String) itr.next();
                MetafieldId paramMetafieldId = _paramMetafieldIds.get(paramId);
                if (paramMetafieldId != null) {
                    ICarinaWidget widget = getFormWidget(paramMetafieldId);
                    if (widget != null) {
                        widget.setValue(taskParams.get(paramId));
                    }
                }
            }
        }
    }


    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this) {
            @Override
            public void execute(Map<String, Object> inAttributes) {

                // The map is keyed by parameter name; parameters whose widget is missing are left
                // out.
                Map map = new HashMap();
                Iterator itr = _paramMetafieldIds.keySet().iterator();
                while (itr.hasNext()) {
                    String paramId = (String) itr.next();
                    MetafieldId paramMetafieldId = _paramMetafieldIds.get(paramId);
                    ICarinaWidget paramWidget = getFormWidget(paramMetafieldId);

                    if (paramWidget != null) {
                         map.put(paramId, paramWidget.getValue());
                    }
                }

                // Values are handed to the parent table manager; the table is then refreshed and
                // the window hidden.
                getParentTableManager().setParamValues(map);
                getParentTableManager().getTableController().refresh();
                getFormUiProcessor().hideWindow(getFormController());
            }
        };
    }

    @Override
    public void validate() throws BizViolation {

        // Violations from all widgets are chained together and thrown once after the loop, so the
        // user sees every error rather than only the first.
        BizViolation biz = null;
        List<ICarinaWidget> formWidgets = getFormWidgetsList();
        ICarinaWidget formField;
        for (int i = 0; i < formWidgets.size(); i++) {
            formField = formWidgets.get(i);
            try {
                if (getFieldsToIgnore() == null || !getFieldsToIgnore().contains(formField.getMetafieldId())) {
                    formField.validate();
                }
            } catch (BizViolation inBizViolation) {
                biz = inBizViolation.appendToChain(biz);
            }
        }

        if (biz != null) {
            throw biz;
        }
    }
    /**
     * From the task, generate the list of paramIds defined for the task
     */
    private void extractParamMetafieldIds() {

        List definedParams = (List) _valueObject.getFieldValue(RoadBizMetafield.BIZTASK_DEFINED_PARAMS);
        if(definedParams != null && !definedParams.isEmpty()) {
            String paramId;
            Iterator itr = definedParams.iterator();
            int i =0;
            while(itr.hasNext()) {
                paramId = (String)itr.next();


                //Check if the pre defined metafield exists
                MetafieldId taskParamFieldId = MetafieldIdFactory.valueOf("task" + StringUtils.capitalize(paramId));
                Metafield mfTaskParam = FrameworkPresentationUtils.getMetafield(taskParamFieldId);
                if(mfTaskParam == null) {
                    i++;
                    taskParamFieldId =  MetafieldIdFactory.valueOf("bizTaskParam" + i);
                }

                RequestContext requestContext = PresentationContextUtils.getRequestContext();
                IMetafieldDictionary mfd = requestContext.getIMetafieldDictionary();
                FormFieldItem ffi = new FormFieldItem(taskParamFieldId, mfd, DisplayMode.EDITABLE);
                getModel().addFieldUsage(ffi);
                ICarinaWidget  widget = getFormWidget(taskParamFieldId);
                // Only generic fields are labeled with the raw parameter name; predefined fields
                // keep their own labels.
                if (widget != null && mfTaskParam == null){
                    widget.setWidgetLabelText(paramId);
                }


                _paramMetafieldIds.put(paramId, taskParamFieldId);

            }
        }
    }

    public IBizTaskUiProcessor getBizTaskParamUiProcessor() {
        return _bizTaskParamUiProcessor;
    }

    public void setBizTaskParamUiProcessor(IBizTaskUiProcessor inBizTaskParamUiProcessor) {
        _bizTaskParamUiProcessor = inBizTaskParamUiProcessor;
    }

    /**
     * A HashMap, so parameters are iterated in no fixed order in configure, afterValuesAssigned
     * and submit.
     */
    private Map<String, MetafieldId>      _paramMetafieldIds = new HashMap<String, MetafieldId>();
    private IBizTaskUiProcessor _bizTaskParamUiProcessor;
}
