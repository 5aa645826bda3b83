/*
 * Holds a gate stage type's dynamic form and its ordered set of business tasks, and converts the
 * tasks between persisted GateBizTask rows and ValueHolder arrays. Edits through setGateBizTasks
 * are kept in _bizTasks. storeBizTasks rebuilds the persisted set from them at once when the type
 * already has a gkey, and otherwise waits for preProcessInsert. setGateBizTasksAsList instead
 * builds tasks from CachedGateTask entries, saving each task and its parameters immediately. The
 * remaining methods derive display strings or the merged, ordered task list from the same task set
 * and form.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class GateStageBaseType extends GateStageBaseTypeHbr {

    /**
     * New types start ACTIVE and always get a form whose primary key field is set, so later
     * getBasetypeForm() calls in this class do not meet a null form.
     */
    public GateStageBaseType() {
        setBasetypeLifeCycleState(LifeCycleStateEnum.ACTIVE);
        setDformPrimaryKeyField();
    }

    private void setDformPrimaryKeyField() {
        if (getBasetypeForm() == null) {
            DynaForm dForm = new DynaForm();
            setBasetypeForm(dForm);
        }
        getBasetypeForm().setDformPrimaryKeyField(RoadField.TRAN_GKEY.getFieldId());
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setBasetypeLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getBasetypeLifeCycleState();
    }

    public void setDynaFieldVao(Object inVao) {
        getBasetypeForm().setDynaFieldVao(inVao);
    }

    public ValueHolder[] getGateBizTasksAgnostic() {
        return getGateBizTasks();
    }

    /**
     * Returns null, not an empty array, when the task set was never set. Otherwise there is one
     * value object per task, in set iteration order. Each parameter map is a TreeMap keyed by
     * parameter id and is attached only when the task has at least one parameter.
     */
    public ValueHolder[] getGateBizTasks() {
        if (getBasetypeBizTasks() == null) {
            return null;
        }
        Set tasks = getBasetypeBizTasks();
        ValueObject[] vaoHolder = new ValueObject[tasks.size()];
        Iterator taskItr = tasks.iterator();
        int i = 0;
        while (taskItr.hasNext()) {
            GateBizTask task = (GateBizTask) taskItr.next();
            ValueObject vao = task.getValueObject();
            if (task.getBiztaskParams() != null && task.getBiztaskParams().size() > 0) {
                Map params = new TreeMap();
                Iterator itr = task.getBiztaskParams().iterator();
                while (itr.hasNext()) {
                    GateBizTaskParam param = (GateBizTaskParam) itr.next();
                    params.put(param.getBiztaskparamId(), param.getBiztaskparamValue());
                }
                vao.setFieldValue(RoadField.BIZTASK_PARAMS, params);
            }
            vaoHolder[i] = vao;
            i++;

        }
        return vaoHolder;
    }

    public String getConfigBizTasks() {
        return getConfigBizTasks(new ArrayList());
    }

    /**
     * Joins the ids of tasks that are not excluded with single spaces and no leading or trailing
     * space. The first kept id only switches the separator on. Example: tasks X, Y and Z with Y
     * excluded give "X Z". No tasks, or all excluded, gives "".
     */
    protected String getConfigBizTasks(List inExcludeTaskIds) {
        StringBuffer str = new StringBuffer("");
        Set tasks = getBasetypeBizTasks();
        if (tasks != null) {
            String separator = null;
            Iterator itr = tasks.iterator();
            while (itr.hasNext()) {
                String taskId = ((GateBizTask) itr.next()).getBiztaskId();
                if (!inExcludeTaskIds.contains(taskId)) {
                    if (separator == null) {
                        separator = " ";
                    } else {
                        str.append(separator);
                    }
                    str.append(taskId);
                }
            }
        }

        return str.toString();

    }

    /**
     * Builds the full task list keyed by order, so the values come back sorted by order. Each
     * task's use count is per lower-cased id: two tasks "A" and "a" get counts 1 and 2, and
     * getOrder receives that count. Tasks whose order is null are left out. System tasks for the
     * form and stage type are merged last, so any system task replaces a configured task at the
     * same order.
     */
    public Collection<GateBizTask> getAllBizTasks() {
        Map usedTasks = new HashMap();
        Map allTasks = new TreeMap();
        for (GateBizTask task : (Set<GateBizTask>) (getBasetypeBizTasks() == null ? new HashSet() : getBasetypeBizTasks())) {
            String taskId = task.getId().toLowerCase();
            Integer useCount = (Integer) usedTasks.get(taskId);
            useCount = useCount == null ? new Integer(1) : new Integer(useCount + 1);
            usedTasks.put(taskId, useCount);
            Integer order = task.getOrder(useCount);
            if (order != null) {
                allTasks.put(order, task);
            }
        }
        // Only transaction types have a stage type here; for any other subclass null is passed to
        // getSystemTasks.
        GateStageTranType tranType = (this instanceof GateStageTranType) ? (GateStageTranType) this : null;
        GateStageTypeEnum stageType = tranType == null ? null : tranType.getTrantypeStage().getStageType();
        Map m = GateTasksMasterConfiguration.getSystemTasks(getBasetypeForm().getId(), stageType);
        allTasks.putAll(m);
        return allTasks.values();
    }

    public void setGateBizTasksAgnostic(Object inBizTasksVao) {
        setGateBizTasks(inBizTasksVao);
    }

    /**
     * Input that is neither a ValueHolder[] nor null is ignored. Null clears the pending list, so
     * the next store deletes every task.
     */
    public void setGateBizTasks(Object inBizTasksVao) {
        if (inBizTasksVao instanceof ValueHolder[] || inBizTasksVao == null) {
            _bizTasks = (ValueHolder[]) inBizTasksVao;
            // Without a gkey the array is only held, and preProcessInsert stores it later.
            if (getTypeGkey() != null) { // Store just if there is a gkey
                storeBizTasks();
            }
        }
    }

    /**
     * A null or empty list leaves the form's fields unchanged rather than clearing them.
     */
    public void setUiFields(List inUiFields) {
        if (inUiFields == null || inUiFields.size() == 0) {
            return;
        }
        ValueHolder[] vao = new ValueHolder[inUiFields.size()];
        for (int i=0; i < inUiFields.size(); i++) {
            CachedDynaFormField field = (CachedDynaFormField) inUiFields.get(i);
            vao[i] = field.getValueHolder();
        }
        getBasetypeForm().setDynaFieldVao(vao);
    }

    /**
     * Takes a list of CachedGateTask, creates the Gate tasks together with their parameters.
     * Each new BizTask is associated to the input 'inBaseType'.
     */
    public void setGateBizTasksAsList(List inTasks, GateStageBaseType inBaseType) {
        if (getBasetypeBizTasks() == null) {
            setBasetypeBizTasks(new LinkedHashSet());
        }

        if (inTasks != null && inTasks.size() > 0) {
            for (int i=0; i < inTasks.size(); i++) {
                saveBizTask(inTasks, i, inBaseType);
            }
        }
    }

    /**
     * The sequence number is the list position plus one, and the description repeats the task id.
     * The task is saved before its parameters so each parameter can reference a persisted task.
     * The task is updated afterwards to record the filled parameter set, and this type is updated
     * to record the added task.
     */
    private void saveBizTask(List inTasks, int inIndex, GateStageBaseType inBaseType) {
        CachedGateTask task = (CachedGateTask) inTasks.get(inIndex);
        GateBizTask bizTask =  new GateBizTask();
        bizTask.setBiztaskId(task.getId());
        bizTask.setBiztaskDescription(task.getId());
        bizTask.setBiztaskCustomCode(task.getCustomCode());
        bizTask.setBiztaskSeqNbr(inIndex + 1);
        bizTask.setBiztaskTruckActionOnFail(TruckAction.findById(task.getTruckActionId()));
        bizTask.setBiztaskFilter(task.getFilter());
        bizTask.setBizTaskBasetype(inBaseType);
        bizTask.setBiztaskIsIncluded(task.isIncluded());
        bizTask.setBiztaskIsIncludedDispatch(task.isIncludedDispatch());
        HibernateApi.getInstance().save(bizTask);
        Map parametersMap = task.getIParameterValues();
        bizTask.setBiztaskParams(new LinkedHashSet());
        Iterator parameters = parametersMap.values().iterator();

        while (parameters.hasNext()) {
            IGateTaskParameter parameter = (IGateTaskParameter)parameters.next();
            GateBizTaskParam taskparam = new GateBizTaskParam();
            taskparam.setBiztaskparamId(parameter.getId());
            taskparam.setBiztaskparamValue(parameter.getValue());
            taskparam.setBiztaskparamBiztask(bizTask);
            HibernateApi.getInstance().save(taskparam);
            bizTask.getBiztaskParams().add(taskparam);
        }
        HibernateApi.getInstance().update(bizTask);
        getBasetypeBizTasks().add(bizTask);
        HibernateApi.getInstance().update(this);
    }

    /**
     * Replace-all store: every existing task is deleted and removed from the set first, then tasks
     * are rebuilt from _bizTasks. A null _bizTasks therefore leaves an empty set.
     */
    protected void storeBizTasks() {
        if (getBasetypeBizTasks() == null) {
            setBasetypeBizTasks(new LinkedHashSet());
        }
        if (getBasetypeBizTasks() != null) {
            Set bizTasks = getBasetypeBizTasks();
            Iterator itr = bizTasks.iterator();
            while (itr.hasNext()) {
                GateBizTask bizTask = (GateBizTask) itr.next();
                HibernateApi.getInstance().delete(bizTask);
                itr.remove();
            }
        }
        if (_bizTasks == null) {
            return;
        }

        // The sequence number follows the array position, including skipped entries. For example,
        // entries [A, no id, B] give A seq 1 and B seq 3.
        for (int i = 0 ; i  < _bizTasks.length ; i ++) {
            ValueHolder vao = _bizTasks[i];
            // skip values without a task id
            String bizTaskId = (String) vao.getFieldValue(RoadField.BIZTASK_ID);
            if (bizTaskId != null) {
                GateBizTask bizTask = new GateBizTask();
                bizTask.setBiztaskId(bizTaskId);
                bizTask.setBiztaskDescription((String) vao.getFieldValue(RoadField.BIZTASK_DESCRIPTION));
                bizTask.setBiztaskChanger((String) vao.getFieldValue(RoadField.BIZTASK_CHANGER));
                bizTask.setBiztaskChanged((Date) vao.getFieldValue(RoadField.BIZTASK_CHANGED));
                bizTask.setBiztaskSeqNbr(i+1);
                bizTask.setBiztaskCustomCode((String) vao.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE));
                // The truck action is resolved from the id held in the value holder through the
                // Hibernate load call.
                TruckAction trkact = (TruckAction) Roastery.getHibernateApi()
                        .load(TruckAction.class, (Long) vao.getFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL));
                bizTask.setBiztaskTruckActionOnFail(trkact);
                bizTask.setBiztaskFilter( (Long) vao.getFieldValue(RoadField.BIZTASK_FILTER));
                // The include flags are set only when the select field is present; otherwise the
                // new task keeps its default. Only INCLUDE counts as true.
                if (vao.isFieldPresent(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT)) {
                    boolean isIncludedDispatch = IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(
                            RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
                    bizTask.setBiztaskIsIncludedDispatch(isIncludedDispatch);
                }
                if (vao.isFieldPresent(RoadBizMetafield.BIZTASK_SELECT)) {
                    boolean isIncluded = IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT));
                    bizTask.setBiztaskIsIncluded(isIncluded);
                }
                bizTask.setBizTaskBasetype(this);

                // Save the task directly only if the basetype already has a gkey
                if (getTypeGkey() != null) {
                    HibernateApi.getInstance().save(bizTask);
                }
                getBasetypeBizTasks().add(bizTask);

                // Parameters are rebuilt only when the value holder carries a map. A present but
                // empty map still passes through deleteParamsIfExist and then adds nothing.
                if (vao.getFieldValue(RoadField.BIZTASK_PARAMS) != null) {
                    Map params = (Map) vao.getFieldValue(RoadField.BIZTASK_PARAMS);
                    deleteParamsIfExist(bizTask);
                    if (params != null && params.size() > 0) {
                        if (bizTask.getBiztaskParams() == null) {
                            bizTask.setBiztaskParams(new HashSet());
                        }
                        Iterator paramItr = params.keySet().iterator();
                        while (paramItr.hasNext()) {
                            String id = (String) paramItr.next();
                            GateBizTaskParam param = new GateBizTaskParam();
                            param.setBiztaskparamId(id);
                            Object paramValue = params.get(id);
                            // Non-string values are stored by their toString(), and a null value
                            // stays null.
                            if (paramValue instanceof String) {
                                param.setBiztaskparamValue((String)paramValue);
                            } else {
                                String paramValueStr = paramValue != null ? paramValue.toString() : null;
                                param.setBiztaskparamValue(paramValueStr);
                            }
                            param.setBiztaskparamBiztask(bizTask);
                            HibernateApi.getInstance().save(param);
                            bizTask.getBiztaskParams().add(param);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes each parameter and removes it from the task's set through the iterator, so the set
     * stays in step with what was deleted. A null task or an empty set does nothing.
     */
    private void deleteParamsIfExist(GateBizTask inBizTask) {
        if (inBizTask == null) {
            return;
        }
        Set params = inBizTask.getBiztaskParams();
        if (params == null || params.size() == 0) {
            return;
        }
        Iterator paramItr = params.iterator();
        while (paramItr.hasNext()) {
            GateBizTaskParam param = (GateBizTaskParam) paramItr.next();
            HibernateApi.getInstance().delete(param);
            paramItr.remove();
        }
    }

    /**
     * Each field id is parsed as a metafield id, and the right-most node's field id is appended
     * with a leading space. A non-empty result therefore starts with a space, unlike
     * getConfigBizTasks. Ids that are null or do not parse are skipped.
     */
    public String getConfigFormFields() {
        StringBuffer strToBeReturned = new StringBuffer("");
        ValueHolder[] fields = getBasetypeForm().getDynaFieldVao();
        if (fields == null) {
            return "";
        }
        for (int i=0; i < fields.length; i++) {
            ValueHolder vao = fields[i];
            String fieldId = (String) vao.getFieldValue(ArgoFormsField.DFIELD_ID);
            if (fieldId != null) {
                MetafieldId mf = MetafieldIdFactory.valueOf(fieldId);
                if (mf != null) {
                    strToBeReturned.append(" "+mf.getMfidRightMostNode().getFieldId());
                }
            }
        }
        return strToBeReturned.toString();
    }


    public ValueHolder[] getDynaFieldVao() {
        return getBasetypeForm().getDynaFieldVao();
    }


    public Object getTransactionFieldTableKey() {
        return getBasetypeForm().getDformGkey();
    }

    /**
     * Saves the form first when it has no gkey yet, then stores the tasks held in _bizTasks.
     */
    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges)
    {
      if (getBasetypeForm().getDformGkey() == null) {
          HibernateApi.getInstance().save(getBasetypeForm());
      }
      storeBizTasks();
    }

    /**
     * Null for any subclass other than truck visit and transaction types.
     */
    @Nullable
    public GateConfigStage getConfigStage() {
        GateConfigStage stage;
        if (this instanceof GateStageTruckVisitType) {
            stage = ((GateStageTruckVisitType) this).getTvtypeStage();
        } else if (this instanceof GateStageTranType) {
            stage = ((GateStageTranType) this).getTrantypeStage();
        } else {
            stage = null;
        }
        return stage;
    }




    /**
     * Pending task value holders from the last setGateBizTasks call; storeBizTasks reads them.
     */
    private ValueHolder[]       _bizTasks;

}
