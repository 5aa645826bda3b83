/*
 * Parses an XML master configuration of gate tasks into static, class-wide maps and answers
 * lookups on them. Each task list in the XML is one of these: a truck visit leg, or a transaction
 * sub type within the truck transaction, appointment, preadvise rail, preadvise vessel or IFT
 * section. loadBizTasks splits each list into a map of non-default tasks keyed by order, a map of
 * default tasks keyed by order, and a map keyed by task id. Index maps then tie each list to its
 * sub type enum or stage key string. The public getters parse the master file on first use when
 * their state looks unloaded, then return order maps, ValueHolder arrays, single tasks or merged
 * system tasks.
 */
package com.talbero.road.portal.configuration;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.RoadConfigurableFormFieldProvider;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * All cached state and nearly all methods are static, so every caller shares one copy of the
 * parsed configuration; revertToDefault is the only instance method.
 */
public class GateTasksMasterConfiguration
    implements GateConfigurationConstants, GateConfigurationParameterConstants {

/**
 * Holds no state of its own; an instance is needed only to call revertToDefault.
 */
public GateTasksMasterConfiguration()
{
    super();
}

/**
 * Loads the document from the fixed file name and passes it through the Document and Element
 * overloads; the lazy-loading getters and revertToDefault start here.
 */
private static void populateBizTasks()
{
    Document dTasksMaster = XmlUtil.load(MASTER_CONFIGURATION_FILENAME);
    populateBizTasks(dTasksMaster);
}

/**
 * Unwraps the root element so that the file load and loadTestMasterTasks both end in the same
 * Element-based parser.
 */
private static void populateBizTasks(final Document inMasterConfigurationDoc)
{
    //Gets the root element for the file
    Element eRoot = inMasterConfigurationDoc.getRootElement();
    populateBizTasks(eRoot);

}

/**
 * Walks seven section elements in turn. A section missing from the XML gives a null child, which
 * each populate method ignores. The flag is set only after all seven have run, so a BizFailure
 * part way through, such as an unknown before id, leaves _loaded false.
 */
public static void populateBizTasks(final Element inETaskList)
{
    //Gets the specific section for Task Data
    populateTruckVisitTasks(inETaskList.getChild("truck-visit-tasks"));
    populateAppointmentTasks(inETaskList.getChild("appointment-tasks"));
    populateTruckTransactionTasks(inETaskList.getChild("truck-transaction-tasks"));
    populatePreadviseRailTasks(inETaskList.getChild("preadvise-rail-tasks"));
    populatePreadviseVesTasks(inETaskList.getChild("preadvise-vessel-tasks"));
    populateAppointmentTruckVisitTasks(inETaskList.getChild("appointment-tv-tasks"));
    populateIFTTasks(inETaskList.getChild("ift-tasks"));

    _loaded = true;
}

  /**
   * Loads the inStage and outStage lists of the truck-visit section and registers each under its
   * GateStageTypeEnum key string, then scans the registered non-default lists for reject tasks.
   */
  private static void populateTruckVisitTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      Element childElement;
      if ((childElement = inETasks.getChild("inStage")) != null)
      {
        loadBizTasks(childElement, _instageBizTasks, _defaultinstageBizTasks, _instageBizTasksSeq);
        // Registering under getKey() strings is why the truck-visit getters take a String and why
        // getTaskById resolves the leg to an enum before calling getKey().
        _tvTypeBizTasks.put(GateStageTypeEnum.IN.getKey(), _instageBizTasks);
        _defaulttvTypeBizTasks.put(GateStageTypeEnum.IN.getKey(), _defaultinstageBizTasks);
        _tvTypeBizTasksSeq.put(GateStageTypeEnum.IN.getKey(), _instageBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("outStage")) != null)
      {
        loadBizTasks(childElement, _outstageBizTasks, _defaultoutstageBizTasks, _outstageBizTasksSeq);
        _tvTypeBizTasks.put(GateStageTypeEnum.OUT.getKey(), _outstageBizTasks);
        _defaulttvTypeBizTasks.put(GateStageTypeEnum.OUT.getKey(), _defaultoutstageBizTasks);
        _tvTypeBizTasksSeq.put(GateStageTypeEnum.OUT.getKey(), _outstageBizTasksSeq);
      }
        // Only the non-default lists are scanned, so a reject task that is marked default is not
        // added to the overridable set.
        populateOverrideTasks(_tvTypeBizTasks.values());
    }
  }

    /**
     * Follows the truck-visit pattern for the single appttvStage list, registered under the APPTTV
     * key; no reject-task scan is done for this section.
     */
    private static void populateAppointmentTruckVisitTasks(final Element inETasks)
    {
        if (inETasks != null)
        {
            Element childElement;
            if ((childElement = inETasks.getChild("appttvStage")) != null)
            {
                loadBizTasks(childElement, _appttvBizTasks, _defaultappttvstageBizTasks, _appttvstageBizTasksSeq);
                _appttvTypeBizTasks.put(GateStageTypeEnum.APPTTV.getKey(), _appttvBizTasks);
                _defaultappttvTypeBizTasks.put(GateStageTypeEnum.APPTTV.getKey(), _defaultappttvstageBizTasks);
                _appttvBizTasksSeq.put(GateStageTypeEnum.APPTTV.getKey(), _appttvstageBizTasksSeq);
            }
        }
    }

    /**
     * Loads twelve truck transaction sub types through loadAndMapBizTasks, then scans their
     * non-default lists for reject tasks.
     */
    private static void populateTruckTransactionTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      // Each call pairs an XML element name with three cached maps and the sub type key used to
      // find them later; a sub type whose element is absent stays unregistered, so
      // getBizTasksByTranType returns null for it.
      loadAndMapBizTasks("receiveExport", inETasks, _reBizTasks, _defaultReBizTasks, _reBizTasksSeq,
                         TranSubTypeEnum.RE);
      loadAndMapBizTasks("receiveEmpty", inETasks, _rmBizTasks, _defaultrmBizTasks, _rmBizTasksSeq,
                         TranSubTypeEnum.RM);
      loadAndMapBizTasks("receiveImport", inETasks, _riBizTasks, _defaultriBizTasks, _riBizTasksSeq,
                         TranSubTypeEnum.RI);
      loadAndMapBizTasks("receiveChassis", inETasks, _rcBizTasks, _defaultrcBizTasks, _rcBizTasksSeq,
                         TranSubTypeEnum.RC);
      loadAndMapBizTasks("deliverExport", inETasks, _deBizTasks, _defaultdeBizTasks, _deBizTasksSeq,
                         TranSubTypeEnum.DE);
      loadAndMapBizTasks("deliverEmpty", inETasks, _dmBizTasks, _defaultdmBizTasks, _dmBizTasksSeq,
                         TranSubTypeEnum.DM);
      loadAndMapBizTasks("deliverImport", inETasks, _diBizTasks, _defaultdiBizTasks, _diBizTasksSeq,
                         TranSubTypeEnum.DI);
      loadAndMapBizTasks("deliverChassis", inETasks, _dcBizTasks, _defaultdcBizTasks, _dcBizTasksSeq,
                         TranSubTypeEnum.DC);
      loadAndMapBizTasks("throughContainer", inETasks, _tcBizTasks, _defaulttcBizTasks, _tcBizTasksSeq,
                         TranSubTypeEnum.TC);
      loadAndMapBizTasks("unknown", inETasks, _ukBizTasks, _defaultukBizTasks, _ukBizTasksSeq,
                         TranSubTypeEnum.UK);
      loadAndMapBizTasks("receiveBreakbulk", inETasks, _rbBizTasks, _defaultrbBizTasks, _rbBizTasksSeq,
                         TranSubTypeEnum.RB);
      loadAndMapBizTasks("deliverBreakbulk", inETasks, _dbBizTasks, _defaultdbBizTasks, _dbBizTasksSeq,
                         TranSubTypeEnum.DB);
      populateOverrideTasks(_tranTypeBizTasks.values());
    }
  }

  /**
   * Loads one named child of the truck-transaction section and registers its three maps in the
   * tran-type index maps; when that child is missing nothing is loaded or registered.
   */
  private static void loadAndMapBizTasks( final String inTaskHolderName,
                                          final Element inETasks,
                                          final Map<Integer, CachedGateTask> inTaskList,
                                          final Map<Integer, CachedGateTask> inDefaultTaskList,
                                          final Map<String, CachedGateTask> inSequenceMap,
                                          final TranSubTypeEnum inSubType)
  {
    final Element eTaskHolder = inETasks.getChild(inTaskHolderName);
    if (eTaskHolder != null)
    {
      loadBizTasks(eTaskHolder, inTaskList, inDefaultTaskList, inSequenceMap);
      // The same map objects are registered, not copies, so the index map and the per-sub-type
      // field refer to one map.
      _tranTypeBizTasks.put(inSubType, inTaskList);
      _defaulttranTypeBizTasks.put(inSubType, inDefaultTaskList);
      _tranTypeBizTasksSeq.put(inSubType, inSequenceMap);
    }
  }

  /**
   * Handles the appointment section like the truck-transaction section, but inline and into the
   * Appt maps, for eleven sub types; there is no unknown entry here.
   */
  private static void populateAppointmentTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      Element childElement;
      if ((childElement = inETasks.getChild("receiveExport")) != null)
      {
        loadBizTasks(childElement, _reApptBizTasks, _defaultReApptBizTasks, _reApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.RE, _reApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.RE, _defaultReApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.RE, _reApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveEmpty")) != null)
      {
        loadBizTasks(childElement, _rmApptBizTasks, _defaultRmApptBizTasks, _rmApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.RM, _rmApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.RM, _defaultRmApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.RM, _rmApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveImport")) != null)
      {
        loadBizTasks(childElement, _riApptBizTasks, _defaultRiApptBizTasks, _riApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.RI, _riApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.RI, _defaultRiApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.RI, _riApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveChassis")) != null)
      {
        loadBizTasks(childElement, _rcApptBizTasks, _defaultRcApptBizTasks, _rcApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.RC, _rcApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.RC, _defaultRcApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.RC, _rcApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverExport")) != null)
      {
        loadBizTasks(childElement, _deApptBizTasks, _defaultDeApptBizTasks, _deApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.DE, _deApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.DE, _defaultDeApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.DE, _deApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverEmpty")) != null)
      {
        loadBizTasks(childElement, _dmApptBizTasks, _defaultDmApptBizTasks, _dmApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.DM, _dmApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.DM, _defaultDmApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.DM, _dmApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverImport")) != null)
      {
        loadBizTasks(childElement, _diApptBizTasks, _defaultDiApptBizTasks, _diApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.DI, _diApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.DI, _defaultDiApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.DI, _diApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverChassis")) != null)
      {
        loadBizTasks(childElement, _dcApptBizTasks, _defaultDcApptBizTasks, _dcApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.DC, _dcApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.DC, _defaultDcApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.DC, _dcApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("throughContainer")) != null)
      {
        loadBizTasks(childElement, _tcApptBizTasks, _defaultTcApptBizTasks, _tcApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.TC, _tcApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.TC, _defaultTcApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.TC, _tcApptBizTasksSeq);
      }
      //Break Bulk appt tasks
      if ((childElement = inETasks.getChild("receiveBreakbulk")) != null)
      {
        loadBizTasks(childElement, _rbApptBizTasks, _defaultRbApptBizTasks, _rbApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.RB, _rbApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.RB, _defaultRbApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.RB, _rbApptBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverBreakbulk")) != null)
      {
        loadBizTasks(childElement, _dbApptBizTasks, _defaultDbApptBizTasks, _dbApptBizTasksSeq);
        _tranTypeApptBizTasks.put(TranSubTypeEnum.DB, _dbApptBizTasks);
        _defaulttranTypeApptBizTasks.put(TranSubTypeEnum.DB, _defaultDbApptBizTasks);
        _tranTypeApptBizTasksSeq.put(TranSubTypeEnum.DB, _dbApptBizTasksSeq);
      }
    }
  }


  /**
   * Turns each bizTask child of one list element into a CachedGateTask. Each task goes into the
   * default or non-default order map according to isDefault, and into the id map. A task's order
   * is its 1-based position unless it has a before attribute; in that case getOrderForInsertedTask
   * picks the slot and shifts later tasks in both order maps.
   */
  private static void loadBizTasks(final Element inETaskHolder,
                                   final Map<Integer, CachedGateTask> inTaskList,
                                   final Map<Integer, CachedGateTask> inDefaultTaskList,
                                   final Map<String, CachedGateTask> inSequenceMap)
  {
    if (inETaskHolder != null)
    {
      // Only bizTask elements directly under the holder are read; deeper descendants are not.
      List<Element> bizTasks = inETaskHolder.getChildren("bizTask");

      if (bizTasks != null)
      {
        for (int i = 0; i < bizTasks.size(); i++)
        {
          final Element eBizTask = bizTasks.get(i);
          final Namespace ns = eBizTask.getNamespace();

          int order;
          // The referenced id must belong to a task that appears earlier in the same list, because
          // only tasks already placed in inSequenceMap can be found; a repeat can be targeted as
          // id#n.
          if (XmlUtil.hasAttribute(eBizTask, "before", ns))
          {
            final String insertBeforeTaskId = XmlUtil.getAttributeStringValue(eBizTask, "before", ns);
            order = getOrderForInsertedTask(insertBeforeTaskId, inTaskList, inDefaultTaskList, inSequenceMap);
          }
          else
          {
            // Counts every bizTask sibling, inserted ones included; for example, the third bizTask
            // gets 3.
            order = i + 1;
          }

          // The task's getDOrder value, not the loop index, is what keys the order map below.
          final CachedGateTask task = new CachedGateTask(eBizTask, order);

          // Default and non-default tasks share one order numbering but live in separate maps,
          // which is why inserting and appending consult both maps.
          if (task.isDefault())
          {
            inDefaultTaskList.put(task.getDOrder(), task);
          }
          else
          {
            // An equal order replaces the earlier task in this map, while the id map below still
            // keeps both tasks.
            inTaskList.put(task.getDOrder(), task);
          }

          // Repeated task ids are keyed as "<id>#<occurrence>"
          int occurrence = 1;
          String lookupTaskId = task.getId();
          // Example: a third task with id X finds X and X#2 already taken, so it is stored as X#3.
          while(inSequenceMap.containsKey(lookupTaskId))
          {
            occurrence++;
            lookupTaskId = getTaskId(task.getId(), occurrence);
          }

          inSequenceMap.put(lookupTaskId, task);
        }
      }
    }
  }


  /**
   * Builds the id-map key for the nth occurrence of an id. A null occurrence, or one of 1 or less,
   * gives the bare id, so (X, 1) is X and (X, 3) is X#3. loadBizTasks and the getTaskById lookups
   * both use it, so their keys match.
   */
  private static String getTaskId(final String inTaskId, final Integer inOccurrence)
  {
    return inOccurrence != null && inOccurrence > 1 ? inTaskId + "#" + inOccurrence : inTaskId;
  }


  /**
   * Chooses the order for a task that has a before attribute. With a non-empty id it takes the
   * referenced task's order and opens that slot in both order maps, so the new task lands just
   * ahead of it. With an empty value it appends after the highest order found in either map.
   */
  private static Integer getOrderForInsertedTask(final String inInsertBeforeTaskId,
                                                 final Map<Integer, CachedGateTask> inTaskList,
                                                 final Map<Integer, CachedGateTask> inDefaultTaskList,
                                                 final Map<String, CachedGateTask> inSequenceMap)
  {
    Integer insertIdx;
    if (StringUtils.hasLength(inInsertBeforeTaskId))
    {
      final CachedGateTask insertBeforeTask = inSequenceMap.get(inInsertBeforeTaskId);
      if (insertBeforeTask == null)
      {
        // An id not yet seen in this list throws a BizFailure carrying that id, which ends the
        // whole parse.
        throw BizFailure.create(RoadPropertyKeys.GATE__NO_TASK_WITH_ID, null, inInsertBeforeTaskId);
      }
      insertIdx = insertBeforeTask.getDOrder();

      // Both maps are shifted because their orders interleave. Example: default order 1 and
      // non-default orders 2 and 3, with before pointing at the task at 2: tasks 2 and 3 move to 3
      // and 4, freeing 2 for the new task.
      insertTaskSlot(inTaskList, insertIdx);
      insertTaskSlot(inDefaultTaskList, insertIdx);
    }
    else
    {
      // These casts rely on the order maps being TreeMaps, whose key sets are sorted, so last()
      // returns the highest order.
      final Integer lastTaskIdx = inTaskList.isEmpty() ? null : ((SortedSet<Integer>) inTaskList.keySet()).last();
      final Integer lastDefaultTaskIdx =
              inDefaultTaskList.isEmpty() ? null : ((SortedSet<Integer>) inDefaultTaskList.keySet()).last();

      // Example: a highest non-default order of 4 and a highest default order of 6 give 7; two
      // empty maps give 1.
      if (lastTaskIdx == null)
      {
        insertIdx = lastDefaultTaskIdx == null ? 1 : lastDefaultTaskIdx + 1;
      }
      else if (lastDefaultTaskIdx == null)
      {
        insertIdx = lastTaskIdx + 1;
      }
      else if (lastTaskIdx > lastDefaultTaskIdx)
      {
        insertIdx = lastTaskIdx + 1;
      }
      else
      {
        insertIdx = lastDefaultTaskIdx + 1;
      }
    }

    return insertIdx;
  }

  /**
   * Shifts every entry whose order is at or above inIdx up by one, and calls setDOrder with the
   * new order on the same task object that the id map also holds.
   */
  private static void insertTaskSlot(final Map<Integer, CachedGateTask> inTaskMap,
                                     final int inIdx)
  {
    // Moved entries are set aside and re-added after the loop. Putting them back during iteration
    // would change the map being walked, and writing key 3 to 4 before 4 itself had moved would
    // overwrite it.
    Map<Integer, CachedGateTask> repositionedTasks = new HashMap<Integer, CachedGateTask>();

    final Iterator<Map.Entry<Integer, CachedGateTask>> itr = (inTaskMap.entrySet()).iterator();
    while (itr.hasNext())
    {
      final Map.Entry<Integer, CachedGateTask> taskEntry = itr.next();
      if (taskEntry.getKey() >= inIdx)
      {
        int newIdx = taskEntry.getKey() + 1;
        taskEntry.getValue().setDOrder(newIdx);
        repositionedTasks.put(newIdx, taskEntry.getValue());
        // Removing through the iterator drops the old key without triggering a
        // ConcurrentModificationException.
        itr.remove();
      }
    }

    // Example: keys 1, 2 and 3 with inIdx 2: keys 2 and 3 are removed, collected as 3 and 4, then
    // put back, leaving 1 untouched and slot 2 free.
    for (Map.Entry<Integer, CachedGateTask> repositionedTaskEntry : repositionedTasks.entrySet())
    {
      inTaskMap.put(repositionedTaskEntry.getKey(), repositionedTaskEntry.getValue());
    }
  }

  /**
   * Returns one sub type's appointment tasks, ordered by key. A null sub type gives a new empty
   * map and an unregistered one gives null, so callers must handle both.
   */
  public static Map<Integer, CachedGateTask> getBizTasksForAppointmentByTranType(TranSubTypeEnum inSubtype)
  {
    if (inSubtype == null)
      return new TreeMap<>();
    // Until a full parse has completed, a call triggers a full load of every section.
    if (!_loaded)
      populateBizTasks();
    // The TreeMap cast holds because every per-sub-type list is created as a TreeMap.
    return (_tranTypeApptBizTasks.get(inSubtype) != null) ?
      (TreeMap) _tranTypeApptBizTasks.get(inSubtype) : null;
  }

  /**
   * Returns one sub type's non-default truck-transaction tasks in order, with the same null rules
   * as the appointment getter.
   */
  public static Map<Integer, CachedGateTask> getBizTasksByTranType(TranSubTypeEnum inSubtype)
  {
    if (inSubtype == null)
      return new TreeMap<>();
    if (_tranTypeBizTasks.isEmpty())
      populateBizTasks();
    return (_tranTypeBizTasks.get(inSubtype) != null) ?
      (TreeMap) _tranTypeBizTasks.get(inSubtype) : null;
  }

  /**
   * Picks the default-task index for a stage. IN and OUT share the truck-transaction defaults,
   * while APPT, PREADVRAIL, PREADVVES and IFT each have their own. Any other stage, such as
   * APPTTV, or a null sub type gives null.
   */
  public static Map<Integer, CachedGateTask> getDefaultBizTasksByStageAndTranType(GateStageTypeEnum inStageType,
                                                                                  TranSubTypeEnum inSubtype)
  {
    Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> bizTasks = null;

    if (_defaulttranTypeBizTasks.isEmpty())
    {
      populateBizTasks();
    }
    if (inSubtype != null)
    {
      if (GateStageTypeEnum.IN.equals(inStageType) || GateStageTypeEnum.OUT.equals(inStageType))
      {
        bizTasks = _defaulttranTypeBizTasks;
      }
      else if (GateStageTypeEnum.APPT.equals(inStageType))
      {
        bizTasks = _defaulttranTypeApptBizTasks;
      }
      else if (GateStageTypeEnum.PREADVRAIL.equals(inStageType))
      {
        bizTasks = _defaulttranTypePadvRailBizTasks;
      }
      else if (GateStageTypeEnum.PREADVVES.equals(inStageType))
      {
        bizTasks = _defaulttranTypePadvVesBizTasks;
      }
      else if (GateStageTypeEnum.IFT.equals(inStageType))
      {
        bizTasks = _defaulttranTypeIFTBizTasks;
      }
    }
    return bizTasks != null ? bizTasks.get(inSubtype) : null;
  }

  /**
   * Reports whether an id is among the default tasks for the stage and sub type, using an exact,
   * case-sensitive comparison. It stops at the first match and returns false when no default map
   * exists.
   */
  public static boolean isSystemTask(GateStageTypeEnum inStageType, TranSubTypeEnum inSubType, String inTaskId)
  {
    boolean isSystemTask = false;
    final Map<Integer, CachedGateTask> systemTasks = getDefaultBizTasksByStageAndTranType(inStageType, inSubType);
    if (systemTasks != null)
    {
      final Iterator<CachedGateTask> itr = systemTasks.values().iterator();
      while (itr.hasNext() && !isSystemTask)
      {
        final CachedGateTask task = itr.next();
        if (task.getId().equals(inTaskId))
        {
          isSystemTask = true;
        }
      }
    }
    return isSystemTask;
  }

  /**
   * Lists the ids of those default tasks in ascending order; returns an empty list, not null, when
   * there are none.
   */
  public static List getDefaultBizTaskIdsByStageTypeAndTranType(GateStageTypeEnum inStageType,
                                                                TranSubTypeEnum inSubtype)
  {
    final List taskIds = new ArrayList();
    final Map<Integer, CachedGateTask> defaultTasks = getDefaultBizTasksByStageAndTranType(inStageType, inSubtype);
    if (defaultTasks != null)
    {
      final Iterator<CachedGateTask> itr = defaultTasks.values().iterator();
      while (itr.hasNext())
      {
        final CachedGateTask task = itr.next();
        taskIds.add(task.getId());
      }
    }
    return taskIds;
  }

  /**
   * Looks up the non-default truck-visit tasks by a stage key string as registered in
   * _tvTypeBizTasks; a key that was never registered gives null.
   */
  public static TreeMap getBizTasksForTVByStageType(String inStageType)
  {
    if (_tvTypeBizTasks.isEmpty())
      populateBizTasks();
    return (_tvTypeBizTasks.get(inStageType) != null) ?
            (TreeMap) _tvTypeBizTasks.get(inStageType) : null;
  }

    /**
     * Same as the truck-visit getter, but for the appointment truck-visit index, which only the
     * APPTTV key fills.
     */
    public static TreeMap getBizTasksForApptTVByStageType(String inStageType)
    {
        if (!_loaded)
            populateBizTasks();
        return (_appttvTypeBizTasks.get(inStageType) != null) ?
                (TreeMap) _appttvTypeBizTasks.get(inStageType) : null;
    }


  /**
   * The String overloads convert through TranSubTypeEnum.getEnum. If that yields null, the enum
   * overload receives an empty map and an empty array comes back.
   */
  public static ValueHolder[] getBizTasksForAppointmentAsValueHolder(String inSubType)
  {
    return getBizTasksForAppointmentAsValueHolder(TranSubTypeEnum.getEnum(inSubType));
  }

  public static ValueHolder[] getBizTasksForPreadviseRailAsValueHolder(String inSubType)
  {
    return getBizTasksForPreadviseRailAsValueHolder(TranSubTypeEnum.getEnum(inSubType));
  }

  public static ValueHolder[] getBizTasksForPreadviseVesAsValueHolder(String inSubType)
  {
    return getBizTasksForPreadviseVesAsValueHolder(TranSubTypeEnum.getEnum(inSubType));
  }
  
  public static ValueHolder[] getBizTasksForIFTAsValueHolder(String inSubType)
  {
    return getBizTasksForIFTAsValueHolder(TranSubTypeEnum.getEnum(inSubType));
  }


  public static ValueHolder[] getBizTasksAsValueHolder(String inSubType)
  {
    return getBizTasksAsValueHolder(TranSubTypeEnum.getEnum(inSubType));
  }

  public static ValueHolder[] getBizTasksForAppointmentAsValueHolder(TranSubTypeEnum inSubtype)
  {
    final Map bizTasks = getBizTasksForAppointmentByTranType(inSubtype);
    return convertBizTasksToValueHolder(bizTasks);
  }

  public static ValueHolder[] getBizTasksForPreadviseRailAsValueHolder(TranSubTypeEnum inSubtype)
  {
    final Map bizTasks = getBizTasksForPreadviseRailByTranType(inSubtype);
    return convertBizTasksToValueHolder(bizTasks);
  }

  public static ValueHolder[] getBizTasksForPreadviseVesAsValueHolder(TranSubTypeEnum inSubtype)
  {
    final Map bizTasks = getBizTasksForPreadviseVesByTranType(inSubtype);
    return convertBizTasksToValueHolder(bizTasks);
  }
  public static ValueHolder[] getBizTasksAsValueHolder(TranSubTypeEnum inSubtype)
  {
    final Map bizTasks = getBizTasksByTranType(inSubtype);
    return convertBizTasksToValueHolder(bizTasks);
  }

  /**
   * A stage key with no registered list gives null from the getter, and therefore an empty array.
   */
  public static ValueHolder[] getTVBizTasksAsValueHolder(String inStageType)
  {
    final TreeMap bizTasks = getBizTasksForTVByStageType(inStageType);
    return convertBizTasksToValueHolder(bizTasks);
  }

    public static ValueHolder[] getApptTvBizTasksAsValueHolder(String inStageType)
    {
        final TreeMap bizTasks = getBizTasksForApptTVByStageType(inStageType);
        return convertBizTasksToValueHolder(bizTasks);
    }

  public static ValueHolder[] getBizTasksForIFTAsValueHolder(TranSubTypeEnum inSubtype)
  {
    final Map bizTasks = getBizTasksForIFTByTranType(inSubtype);
    return convertBizTasksToValueHolder(bizTasks);
  }
  
  /**
   * Turns an order map into an array of the tasks' value objects, in the map's key order, which is
   * ascending for the TreeMaps used here. Null or empty input gives a zero-length array, never
   * null.
   */
  private static ValueHolder[] convertBizTasksToValueHolder(final Map inBizTasks)
    {
      if (inBizTasks != null && !inBizTasks.isEmpty())
      {
        ValueHolder[] vaos = new ValueHolder[inBizTasks.size()];
        Iterator keys = inBizTasks.keySet().iterator();
        int i = 0;
        while (keys.hasNext())
        {
          // Fetching each value by key keeps positions in key order; for example, keys 1, 3 and 4
          // fill indexes 0, 1 and 2.
          final CachedGateTask task = (CachedGateTask) inBizTasks.get(keys.next());
          vaos[i++] = task.getValueObject();
        }
        return vaos;
      }
      return new ValueHolder[0];
    }

    /**
     * Finds one task by id and occurrence in the id map of a transaction sub type or, when the
     * string is not a sub type, of a stage leg. inIsAppointment chooses between the appointment
     * and truck-transaction maps, or between the appointment truck-visit and truck-visit maps.
     */
    public static CachedGateTask getTaskById(final String inTranTypeOrLeg,
                                             final String inTaskId,
                                             final int inOccurrence,
                                             final boolean inIsAppointment)
    {
        if (!_loaded)
        {
            populateBizTasks();
        }

        // The same upper-cased string is resolved both as a transaction sub type and as a stage
        // leg, and the sub type wins when it resolves.
        final String upperTranTypeOrLeg = inTranTypeOrLeg.toUpperCase();
        final TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
        final GateStageTypeEnum stageType = GateStageTypeEnum.getEnum(upperTranTypeOrLeg);

        final Map sequenceMap;
        if (tranType == null)
        {
            sequenceMap = inIsAppointment ? _appttvBizTasksSeq.get(stageType.getKey()) :
                    _tvTypeBizTasksSeq.get(stageType.getKey());
        }
        else
        {
            sequenceMap = inIsAppointment ? _tranTypeApptBizTasksSeq.get(tranType) :
                    _tranTypeBizTasksSeq.get(tranType);
        }

        // The key comes from getTaskId, so occurrence 1 looks up the bare id and occurrence 2
        // looks up id#2; an id that is not present returns null.
        return (CachedGateTask)sequenceMap.get(getTaskId(inTaskId, inOccurrence));
    }

    /**
     * Selects the id map the same way as the stage-based getTaskById, but matches ids
     * case-insensitively by lower-casing a copy of that map's keys and the requested id.
     */
    public static CachedGateTask getTaskByIdCaseInsensitive(final String inTranTypeOrLeg, final String inTaskId, final int inOccurrence, GateStageTypeEnum inStageTypeEnum){
        if (!_loaded)
        {
            populateBizTasks();
        }

        final String upperTranTypeOrLeg = inTranTypeOrLeg.toUpperCase();
        final TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
        final GateStageTypeEnum stageType = GateStageTypeEnum.getEnum(upperTranTypeOrLeg);

        final Map sequenceMap;
        if (tranType == null)
        {
            if (GateStageTypeEnum.APPTTV.equals(stageType))
            {
                sequenceMap = _appttvBizTasksSeq.get(stageType.getKey());
            }
            else
            {
                sequenceMap = _tvTypeBizTasksSeq.get(stageType.getKey());
            }
        }
        else
        {
            if(GateStageTypeEnum.APPT.equals(inStageTypeEnum)){
                sequenceMap = _tranTypeApptBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.PREADVVES.equals(inStageTypeEnum)){
                sequenceMap = _tranTypePadvVesBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.PREADVRAIL.equals(inStageTypeEnum)){
                sequenceMap = _tranTypePadvRailBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.IFT.equals(inStageTypeEnum)){
                sequenceMap = _tranTypeIFTBizTasksSeq.get(tranType);
            }
            else{ sequenceMap = _tranTypeBizTasksSeq.get(tranType);}

        }
        // Copy of the sequence map keyed by lower-case task id
        Map dupSeqMap = new HashMap();
        Set keySet = sequenceMap.keySet();
        Iterator iterKey = keySet.iterator();

        while(iterKey.hasNext()){
            Object obkey = iterKey.next();

            Object val = sequenceMap.get(obkey);
            String strKey = (String)obkey;
            // Only the key is lower-cased; the values are the same task objects held in the cached
            // maps.
            Object key = strKey.toLowerCase();
            dupSeqMap.put(key, val);
        }
        // Example: a stored key X#2 and a request for x with occurrence 2 both become x#2 and
        // match.
        return (CachedGateTask)dupSeqMap.get(getTaskId(inTaskId.toLowerCase(), inOccurrence));

    }

    /**
     * A leg string chooses between the appointment truck-visit map (APPTTV) and the truck-visit
     * map. A sub type uses inStageTypeEnum to choose among the appointment, preadvise vessel,
     * preadvise rail and IFT maps, falling back to the truck-transaction map for any other stage,
     * null included.
     */
    public static CachedGateTask getTaskById(final String inTranTypeOrLeg, final String inTaskId, final int inOccurrence, GateStageTypeEnum inStageTypeEnum)
    {
        if (!_loaded)
        {
            populateBizTasks();
        }

        final String upperTranTypeOrLeg = inTranTypeOrLeg.toUpperCase();
        final TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
        final GateStageTypeEnum stageType = GateStageTypeEnum.getEnum(upperTranTypeOrLeg);

        final Map sequenceMap;
        if (tranType == null)
        {
            if (GateStageTypeEnum.APPTTV.equals(stageType))
            {
                sequenceMap = _appttvBizTasksSeq.get(stageType.getKey());
            }
            else
            {
                sequenceMap = _tvTypeBizTasksSeq.get(stageType.getKey());
            }
        }
        else
        {
            if(GateStageTypeEnum.APPT.equals(inStageTypeEnum)){
                sequenceMap = _tranTypeApptBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.PREADVVES.equals(inStageTypeEnum)){
                sequenceMap = _tranTypePadvVesBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.PREADVRAIL.equals(inStageTypeEnum)){
                sequenceMap = _tranTypePadvRailBizTasksSeq.get(tranType);
            }
            else if(GateStageTypeEnum.IFT.equals(inStageTypeEnum)){
                sequenceMap = _tranTypeIFTBizTasksSeq.get(tranType);
            }
            else{ sequenceMap = _tranTypeBizTasksSeq.get(tranType);}
            
        }
        return (CachedGateTask)sequenceMap.get(getTaskId(inTaskId, inOccurrence));
    }
    

  /**
   * Get DForms field list to show in UI for the configured stage type and tran sub type
   * @param inTranTypeOrLeg tran sub type key or truck visit leg
   * @param inStageTypeEnum stage type
   * @return qualified ids of the configurable fields
   */
  public static List<String> getDFormFieldList(final String inTranTypeOrLeg, GateStageTypeEnum inStageTypeEnum){
    // Resolved field ids are collected here; a combination with no matching branch leaves the list
    // empty rather than null.
    final List<String> fields = new ArrayList<>();

    TranSubTypeEnum tranType = null;
    // A null argument skips the enum lookup and is handled like a truck visit leg.
    if (inTranTypeOrLeg != null)
    {
      final String upperTranTypeOrLeg = inTranTypeOrLeg.toUpperCase();
      tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
    }

    if (tranType == null)
    {
      // The appointment truck-visit and appointment branches ask the appointmentManager bean;
      // every other branch asks the roadFormFieldProvider bean.
      if (GateStageTypeEnum.APPTTV.equals(inStageTypeEnum)){
        final IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
        final MetafieldIdList supportedMfIds = appMgr.getConfigurableAppointmentTvFields();
        for (MetafieldId metafieldId : supportedMfIds) {
          fields.add(metafieldId.getQualifiedId());
        }
      }
      else{
        final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getGateFormTruckVisitFields();
        for (MetafieldId metafieldId : supportedMfIds) {
          fields.add(metafieldId.getQualifiedId());
        }
      }
    }
    else
    {
      if(GateStageTypeEnum.APPT.equals(inStageTypeEnum)){
        final IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
        final MetafieldIdList supportedMfIds = appMgr.getConfigurableAppointmentFields();
        for (int i = 0 ; i < supportedMfIds.getSize(); i++) {
          final MetafieldId metafieldId = supportedMfIds.get(i);
          fields.add(metafieldId.getQualifiedId());
        }
      }
      else if(GateStageTypeEnum.PREADVVES.equals(inStageTypeEnum))
      {
        // The preadvise vessel and rail branches share one export field list between RE and RI and
        // use a separate list for RM; any other sub type gets no fields.
        if(TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RI.equals(tranType))
        {
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getConfigPreadviseVesselExportFields();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
        else if(TranSubTypeEnum.RM.equals(tranType))
        {
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getConfigPreadviseVesselEmptyFields();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
      }
      else if(GateStageTypeEnum.PREADVRAIL.equals(inStageTypeEnum))
      {
        if(TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RI.equals(tranType))
        {
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getConfigPreadviseTrainExportFields();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
        else if(TranSubTypeEnum.RM.equals(tranType))
        {
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getConfigPreadviseTrainEmptyFields();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
      }
      else if (GateStageTypeEnum.IFT.equals(inStageTypeEnum)){
        //Availble IFT fields based on tran sub type
        if (TranSubTypeEnum.RE.equals(tranType)){
          // IFT fields exist only for RE and DI, the same two sub types that populateIFTTasks
          // loads.
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getIftFieldsForRE();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
        else if (TranSubTypeEnum.DI.equals(tranType)){
          final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getIftFieldsForDI();
          for (MetafieldId metafieldId : supportedMfIds) {
            fields.add(metafieldId.getQualifiedId());
          }
        }
      }
      else{
        // Any other stage, null included, gets the truck transaction fields.
        final MetafieldIdList supportedMfIds = getRoadFormFieldProvider().getGateFormTruckTransactionFields();
        for (MetafieldId metafieldId : supportedMfIds) {
          fields.add(metafieldId.getQualifiedId());
        }
      }
    }



    return fields;
  }


  /**
   * Merges default tasks into a new TreeMap keyed by order: those of the leg the string resolves
   * to and those of the sub type it resolves to. Sub type tasks are added second, so when two
   * tasks share an order the sub type's task replaces the leg's task.
   */
  public static Map getSystemTasks(String inTranTypeOrLeg, GateStageTypeEnum inStageType)
  {
    final Map systemTasks = new TreeMap();
    if (!_loaded)
    {
      populateBizTasks();
    }

    final String upperTranTypeOrLeg = inTranTypeOrLeg.toUpperCase();
    final TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
    final GateStageTypeEnum stageType = GateStageTypeEnum.getEnum(upperTranTypeOrLeg);

    if (stageType != null)
    {
      final Map defaultTvTypeTasks;
      // APPTTV reads the appointment truck-visit defaults; every other leg reads the truck-visit
      // defaults.
      if (GateStageTypeEnum.APPTTV.equals(stageType)){
        defaultTvTypeTasks = _defaultappttvTypeBizTasks.get(stageType.getKey());
		if (defaultTvTypeTasks != null)
		{
		  systemTasks.putAll(defaultTvTypeTasks);
		}
      }
      else
      {
        defaultTvTypeTasks = _defaulttvTypeBizTasks.get(stageType.getKey());
        if (defaultTvTypeTasks != null)
        {
          systemTasks.putAll(defaultTvTypeTasks);
        }
      }
    }

    if (tranType != null)
    {
      final Map defaultTranTypeTasks;
      // For a sub type, the stage argument picks the section, with the truck-transaction defaults
      // used for any stage not listed.
      if(GateStageTypeEnum.APPT.equals(inStageType))
      {
        defaultTranTypeTasks = _defaulttranTypeApptBizTasks.get(tranType);
      }
      else if(GateStageTypeEnum.PREADVVES.equals(inStageType))
      {
        defaultTranTypeTasks = _defaulttranTypePadvVesBizTasks.get(tranType);
      }
      else if(GateStageTypeEnum.PREADVRAIL.equals(inStageType))
      {
        defaultTranTypeTasks = _defaulttranTypePadvRailBizTasks.get(tranType);
      }
      else if(GateStageTypeEnum.IFT.equals(inStageType))
      {
        defaultTranTypeTasks = _defaulttranTypeIFTBizTasks.get(tranType);
      }
      else
      {
        defaultTranTypeTasks = _defaulttranTypeBizTasks.get(tranType);
      }

      if (defaultTranTypeTasks != null)
      {
        systemTasks.putAll(defaultTranTypeTasks);
      }
    }

    // The returned map is new, but the task objects in it are the cached ones.
    return systemTasks;
  }

  /**
   * Preadvise rail registers only RE, RM and RI, so any other non-null sub type returns null.
   */
  public static Map getBizTasksForPreadviseRailByTranType(TranSubTypeEnum inSubtype)
  {
    if (inSubtype == null)
      return new TreeMap();
    if (!_loaded)
      populateBizTasks();
    return (_tranTypePadvRailBizTasks.get(inSubtype) != null) ?
            (TreeMap) _tranTypePadvRailBizTasks.get(inSubtype) : null;
  }

  public static Map getBizTasksForPreadviseVesByTranType(TranSubTypeEnum inSubtype)
  {
    if (inSubtype == null)
      return new TreeMap();
    if (!_loaded)
      populateBizTasks();
    return (_tranTypePadvVesBizTasks.get(inSubtype) != null) ?
            (TreeMap) _tranTypePadvVesBizTasks.get(inSubtype) : null;
  }
  /**
   * Returns null for any sub type other than RE or DI, the only ones populateIFTTasks registers; a
   * null sub type still returns an empty map.
   */
  @Nullable
  public static Map getBizTasksForIFTByTranType(TranSubTypeEnum inSubtype)
  {
    if (inSubtype == null)
      return new TreeMap();
    if (!_loaded)
      populateBizTasks();
    return (_tranTypeIFTBizTasks.get(inSubtype) != null) ?
            (TreeMap) _tranTypeIFTBizTasks.get(inSubtype) : null;
    
  }
  
  /**
   * Reads only the receiveExport, receiveEmpty and receiveImport lists of the preadvise rail
   * section.
   */
  private static void populatePreadviseRailTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      Element childElement;
      if ((childElement = inETasks.getChild("receiveExport")) != null)
      {
        loadBizTasks(childElement, _rePadvRailBizTasks, _defaultRePadvRailBizTasks, _rePadvRailBizTasksSeq);
        _tranTypePadvRailBizTasks.put(TranSubTypeEnum.RE, _rePadvRailBizTasks);
        _defaulttranTypePadvRailBizTasks.put(TranSubTypeEnum.RE, _defaultRePadvRailBizTasks);
        _tranTypePadvRailBizTasksSeq.put(TranSubTypeEnum.RE, _rePadvRailBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveEmpty")) != null)
      {
        loadBizTasks(childElement, _rmPadvRailBizTasks, _defaultRmPadvRailBizTasks, _rmPadvRailBizTasksSeq);
        _tranTypePadvRailBizTasks.put(TranSubTypeEnum.RM, _rmPadvRailBizTasks);
        _defaulttranTypePadvRailBizTasks.put(TranSubTypeEnum.RM, _defaultRmPadvRailBizTasks);
        _tranTypePadvRailBizTasksSeq.put(TranSubTypeEnum.RM, _rmPadvRailBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveImport")) != null)
      {
        loadBizTasks(childElement, _riPadvRailBizTasks, _defaultRiPadvRailBizTasks, _riPadvRailBizTasksSeq);
        _tranTypePadvRailBizTasks.put(TranSubTypeEnum.RI, _riPadvRailBizTasks);
        _defaulttranTypePadvRailBizTasks.put(TranSubTypeEnum.RI, _defaultRiPadvRailBizTasks);
        _tranTypePadvRailBizTasksSeq.put(TranSubTypeEnum.RI, _riPadvRailBizTasksSeq);
      }
    }
  }

  /**
   * Reads the same three lists as the rail section, but into the preadvise vessel maps.
   */
  private static void populatePreadviseVesTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      Element childElement;
      if ((childElement = inETasks.getChild("receiveExport")) != null)
      {
        loadBizTasks(childElement, _rePadvVesBizTasks, _defaultRePadvVesBizTasks, _rePadvVesBizTasksSeq);
        _tranTypePadvVesBizTasks.put(TranSubTypeEnum.RE, _rePadvVesBizTasks);
        _defaulttranTypePadvVesBizTasks.put(TranSubTypeEnum.RE, _defaultRePadvVesBizTasks);
        _tranTypePadvVesBizTasksSeq.put(TranSubTypeEnum.RE, _rePadvVesBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveEmpty")) != null)
      {
        loadBizTasks(childElement, _rmPadvVesBizTasks, _defaultRmPadvVesBizTasks, _rmPadvVesBizTasksSeq);
        _tranTypePadvVesBizTasks.put(TranSubTypeEnum.RM, _rmPadvVesBizTasks);
        _defaulttranTypePadvVesBizTasks.put(TranSubTypeEnum.RM, _defaultRmPadvVesBizTasks);
        _tranTypePadvVesBizTasksSeq.put(TranSubTypeEnum.RM, _rmPadvVesBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("receiveImport")) != null)
      {
        loadBizTasks(childElement, _riPadvVesBizTasks, _defaultRiPadvVesBizTasks, _riPadvVesBizTasksSeq);
        _tranTypePadvVesBizTasks.put(TranSubTypeEnum.RI, _riPadvVesBizTasks);
        _defaulttranTypePadvVesBizTasks.put(TranSubTypeEnum.RI, _defaultRiPadvVesBizTasks);
        _tranTypePadvVesBizTasksSeq.put(TranSubTypeEnum.RI, _riPadvVesBizTasksSeq);
      }
    }
  }
  
  /**
   * Reads only the receiveExport and deliverImport lists of the IFT section.
   */
  private static void populateIFTTasks(final Element inETasks)
  {
    if (inETasks != null)
    {
      Element childElement;
      if ((childElement = inETasks.getChild("receiveExport")) != null)
      {
        loadBizTasks(childElement, _reIFTBizTasks, _defaultReIFTBizTasks, _reIFTBizTasksSeq);
        _tranTypeIFTBizTasks.put(TranSubTypeEnum.RE, _reIFTBizTasks);
        _defaulttranTypeIFTBizTasks.put(TranSubTypeEnum.RE, _defaultReIFTBizTasks);
        _tranTypeIFTBizTasksSeq.put(TranSubTypeEnum.RE, _reIFTBizTasksSeq);
      }
      if ((childElement = inETasks.getChild("deliverImport")) != null)
      {
        loadBizTasks(childElement, _diIFTBizTasks, _defaultDiIFTBizTasks, _diIFTBizTasksSeq);
        _tranTypeIFTBizTasks.put(TranSubTypeEnum.DI, _diIFTBizTasks);
        _defaulttranTypeIFTBizTasks.put(TranSubTypeEnum.DI, _defaultDiIFTBizTasks);
        _tranTypeIFTBizTasksSeq.put(TranSubTypeEnum.DI, _diIFTBizTasksSeq);
      }
    }
  }

  // Only to be used from tests
  protected static void loadTestMasterTasks(final Document inMasterTasksTestDocument)
  {
    // Runs the same Element-based parse as the file load, but on the supplied document, and sets
    // _loaded when it finishes.
    populateBizTasks(inMasterTasksTestDocument);
  }

  // Only to be used from tests
  protected static void unloadTestMasterTasks()
  {
    // Fields are reassigned to new empty instances rather than cleared, so maps handed out earlier
    // keep their old contents.
    _reApptBizTasks = new TreeMap();
    _rmApptBizTasks = new TreeMap();
    _riApptBizTasks = new TreeMap();
    _rcApptBizTasks = new TreeMap();
    _diApptBizTasks = new TreeMap();
    _dmApptBizTasks = new TreeMap();
    _deApptBizTasks = new TreeMap();
    _dcApptBizTasks = new TreeMap();
    _tcApptBizTasks = new TreeMap();
    _rbApptBizTasks = new TreeMap();

    _reBizTasks = new TreeMap();
    _rmBizTasks = new TreeMap();
    _riBizTasks = new TreeMap();
    _rcBizTasks = new TreeMap();
    _diBizTasks = new TreeMap();
    _dmBizTasks = new TreeMap();
    _deBizTasks = new TreeMap();
    _dcBizTasks = new TreeMap();
    _tcBizTasks = new TreeMap();
    _ukBizTasks = new TreeMap();
    _rbBizTasks = new TreeMap();
    _dbBizTasks = new TreeMap();

    _instageBizTasks = new TreeMap();
    _appttvBizTasks = new TreeMap();
    _outstageBizTasks = new TreeMap();

    _tvTypeBizTasks = new TreeMap();
    _appttvTypeBizTasks = new TreeMap();
    _tranTypeApptBizTasks = new TreeMap();
    _tranTypePadvRailBizTasks = new TreeMap();
    _tranTypePadvVesBizTasks = new TreeMap();
    _tranTypeIFTBizTasks = new TreeMap();

    _tranTypeBizTasks = new TreeMap();
    _reApptBizTasksSeq = new HashMap();
    _rmApptBizTasksSeq = new HashMap();
    _riApptBizTasksSeq = new HashMap();
    _rcApptBizTasksSeq = new HashMap();
    _diApptBizTasksSeq = new HashMap();
    _dmApptBizTasksSeq = new HashMap();
    _deApptBizTasksSeq = new HashMap();
    _dcApptBizTasksSeq = new HashMap();
    _tcApptBizTasksSeq = new HashMap();
    _rbApptBizTasksSeq = new HashMap();

    _reBizTasksSeq = new HashMap();
    _rmBizTasksSeq = new HashMap();
    _riBizTasksSeq = new HashMap();
    _rcBizTasksSeq = new HashMap();
    _diBizTasksSeq = new HashMap();
    _dmBizTasksSeq = new HashMap();
    _deBizTasksSeq = new HashMap();
    _dcBizTasksSeq = new HashMap();
    _tcBizTasksSeq = new HashMap();
    _ukBizTasksSeq = new HashMap();
    _rbBizTasksSeq = new HashMap();
    _dbBizTasksSeq = new HashMap();
    _instageBizTasksSeq = new HashMap();
    _outstageBizTasksSeq = new HashMap();
    _appttvstageBizTasksSeq = new HashMap();
    _tvTypeBizTasksSeq = new HashMap();
    _tranTypeBizTasksSeq = new HashMap();
    _tranTypeApptBizTasksSeq = new HashMap();
    _tranTypePadvRailBizTasksSeq = new HashMap();
    _tranTypePadvVesBizTasksSeq = new HashMap();
    _tranTypeIFTBizTasksSeq = new HashMap();

    _defaultReApptBizTasks = new TreeMap();
    _defaultRmApptBizTasks = new TreeMap();
    _defaultRiApptBizTasks = new TreeMap();
    _defaultRcApptBizTasks = new TreeMap();
    _defaultDiApptBizTasks = new TreeMap();
    _defaultDmApptBizTasks = new TreeMap();
    _defaultDeApptBizTasks = new TreeMap();
    _defaultDcApptBizTasks = new TreeMap();
    _defaultTcApptBizTasks = new TreeMap();
    _defaultRbApptBizTasks = new TreeMap();

    _defaultReBizTasks = new TreeMap();
    _defaultrmBizTasks = new TreeMap();
    _defaultriBizTasks = new TreeMap();
    _defaultrcBizTasks = new TreeMap();
    _defaultdiBizTasks = new TreeMap();
    _defaultdmBizTasks = new TreeMap();
    _defaultdeBizTasks = new TreeMap();
    _defaultdcBizTasks = new TreeMap();
    _defaulttcBizTasks = new TreeMap();
    _defaultukBizTasks = new TreeMap();
    _defaultrbBizTasks = new TreeMap();
    _defaultdbBizTasks = new TreeMap();

    _defaulttranTypeBizTasks = new TreeMap();
    _defaulttranTypeApptBizTasks = new TreeMap();
    _defaulttranTypePadvRailBizTasks = new TreeMap();
    _defaulttranTypePadvVesBizTasks = new TreeMap();
    _defaulttranTypeIFTBizTasks = new TreeMap();

    _defaultinstageBizTasks = new TreeMap();
    _defaultappttvstageBizTasks = new TreeMap();
    _defaultoutstageBizTasks = new TreeMap();
    _defaulttvTypeBizTasks = new TreeMap();

    _rePadvRailBizTasks = new TreeMap();
    _rmPadvRailBizTasks = new TreeMap();
    _riPadvRailBizTasks = new TreeMap();

    _defaultRePadvRailBizTasks = new TreeMap();
    _defaultRmPadvRailBizTasks = new TreeMap();
    _defaultRiPadvRailBizTasks = new TreeMap();

    _rePadvRailBizTasksSeq = new HashMap();
    _rmPadvRailBizTasksSeq = new HashMap();
    _riPadvRailBizTasksSeq = new HashMap();
    
    _rePadvVesBizTasks = new TreeMap();
    _rmPadvVesBizTasks = new TreeMap();
    _riPadvVesBizTasks = new TreeMap();

    _defaultRePadvVesBizTasks = new TreeMap();
    _defaultRmPadvVesBizTasks = new TreeMap();
    _defaultRiPadvVesBizTasks = new TreeMap();

    _rePadvVesBizTasksSeq = new HashMap();
    _rmPadvVesBizTasksSeq = new HashMap();
    _riPadvVesBizTasksSeq = new HashMap();
    
    _reIFTBizTasks = new TreeMap();
    _diIFTBizTasks = new TreeMap();

    _defaultReIFTBizTasks = new TreeMap();
    _defaultDiIFTBizTasks = new TreeMap();

    _reIFTBizTasksSeq = new HashMap();
    _diIFTBizTasksSeq = new HashMap();

    // Resetting the flag makes the _loaded-guarded getters parse again on their next call.
    _loaded = false;

  }

  /**
   * Adds each task id that starts with the REJECT_TASKS prefix to the overridable set. Because it
   * is a set, the same id found in several lists is stored once.
   */
  private static void populateOverrideTasks(Collection<Map<Integer, CachedGateTask>> inTasks)
    {
        for (Map<Integer, CachedGateTask> tasksByTranType : inTasks)
        {
          final Collection<CachedGateTask> tranTypeTasks = tasksByTranType.values();
          for (CachedGateTask task : tranTypeTasks)
          {
            // The match is case-sensitive, so an id such as rejectX is not collected.
            if (task.getId().startsWith(REJECT_TASKS))
            {
              _rejectTasksToOverride.add(task.getId());
            }
          }
        }
    }

    /**
     * Returns the set itself, not a copy, so any change a caller makes affects the shared state.
     */
    public static Set<String> getOverridableTasks()
    {
        if (!_loaded)
        {
            populateBizTasks();
        }

        return _rejectTasksToOverride;

    }
    
  /**
   * Looks up the field provider bean by name on every call; nothing is cached here.
   */
  private static RoadConfigurableFormFieldProvider getRoadFormFieldProvider(){
    return (RoadConfigurableFormFieldProvider) Roastery.getBean("roadFormFieldProvider");
  }
/**
 * Clears the loaded task data and reloads the master configuration file
 */
  public void revertToDefault()
  {
    // Unloads first so the reparse fills fresh maps; otherwise loadBizTasks would add to the old
    // ones, and repeated ids would become id#2 entries.
    unloadTestMasterTasks();
    populateBizTasks();
  }

    /**
     * Per-sub-type appointment lists of non-default tasks, keyed by order. They must stay TreeMaps
     * because the getters cast them to TreeMap and the append logic casts their key sets to
     * SortedSet.
     */
    private static Map<Integer, CachedGateTask> _reApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _rmApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _riApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _rcApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _diApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _dmApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _deApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _dcApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _tcApptBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _rbApptBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _dbApptBizTasks = new TreeMap();

    /**
     * Per-sub-type truck-transaction lists of non-default tasks, keyed by order and registered in
     * _tranTypeBizTasks.
     */
    private static Map<Integer, CachedGateTask> _reBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _rmBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _riBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _rcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _diBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _dmBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _deBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _dcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _tcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _ukBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _rbBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _dbBizTasks = new TreeMap();

    /**
     * Non-default tasks of the truck-visit in and out legs and of the appointment truck-visit leg,
     * keyed by order.
     */
    private static Map<Integer, CachedGateTask> _instageBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _appttvBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _outstageBizTasks = new TreeMap();

    /**
     * Index maps from a stage key string or a sub type to the order map loaded for it; an absent
     * key means the XML had no element for it.
     */
    private static Map<String, Map<Integer, CachedGateTask>> _tvTypeBizTasks = new HashMap();
    private static Map<String, Map<Integer, CachedGateTask>> _appttvTypeBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _tranTypeApptBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _tranTypePadvRailBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _tranTypePadvVesBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _tranTypeIFTBizTasks = new HashMap();


    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _tranTypeBizTasks = new HashMap();
    /**
     * Id maps, one per list, keyed by task id, or id#n for repeats. They hold the same task
     * objects as the order maps and are searched by the before attribute and the getTaskById
     * lookups.
     */
    private static Map<String,CachedGateTask> _reApptBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _rmApptBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _riApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _rcApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _diApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _dmApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _deApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _dcApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _tcApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _rbApptBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _dbApptBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _reBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _rmBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _riBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _rcBizTasksSeq = new HashMap();


    private static Map<String,CachedGateTask> _diBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _dmBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _deBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _dcBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _tcBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _ukBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _rbBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _dbBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _instageBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _appttvstageBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _outstageBizTasksSeq = new HashMap();
    /**
     * Index maps from a stage key or sub type to the id map of that list.
     */
    private static Map<String,Map<String,CachedGateTask>> _tvTypeBizTasksSeq = new HashMap();
    private static Map<String,Map<String,CachedGateTask>> _appttvBizTasksSeq = new HashMap();
    private static Map<TranSubTypeEnum,Map<String,CachedGateTask>> _tranTypeBizTasksSeq = new HashMap();
    private static Map<TranSubTypeEnum,Map<String,CachedGateTask>> _tranTypeApptBizTasksSeq = new HashMap();
    private static Map<TranSubTypeEnum,Map<String,CachedGateTask>> _tranTypePadvRailBizTasksSeq = new HashMap();
    private static Map<TranSubTypeEnum,Map<String,CachedGateTask>> _tranTypePadvVesBizTasksSeq = new HashMap();
    private static Map<TranSubTypeEnum,Map<String,CachedGateTask>> _tranTypeIFTBizTasksSeq = new HashMap();


    /**
     * Default tasks of each appointment sub type, keyed by order in the same numbering as the
     * matching non-default map.
     */
    private static Map<Integer, CachedGateTask> _defaultReApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRmApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRiApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRcApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultDiApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultDmApptBizTasks = new TreeMap();
 
    private static Map<Integer, CachedGateTask> _defaultDeApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultDcApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultTcApptBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRbApptBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _defaultDbApptBizTasks = new TreeMap();

    /**
     * Default tasks of each truck-transaction sub type, numbered together with the matching
     * non-default map.
     */
    private static Map<Integer, CachedGateTask> _defaultReBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultrmBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultriBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultrcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultdiBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultdmBizTasks = new TreeMap();
 
    private static Map<Integer, CachedGateTask> _defaultdeBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultdcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaulttcBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultukBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultrbBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _defaultdbBizTasks = new TreeMap();

    /**
     * Index maps from sub type to default-task map, one per section;
     * getDefaultBizTasksByStageAndTranType and getSystemTasks choose among them by stage.
     */
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _defaulttranTypeBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _defaulttranTypeApptBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _defaulttranTypePadvRailBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _defaulttranTypePadvVesBizTasks = new HashMap();
    private static Map<TranSubTypeEnum, Map<Integer, CachedGateTask>> _defaulttranTypeIFTBizTasks = new HashMap();


    /**
     * Default tasks of the truck-visit legs and of the appointment truck-visit leg, keyed by
     * order.
     */
    private static Map<Integer, CachedGateTask> _defaultinstageBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _defaultappttvstageBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultoutstageBizTasks = new TreeMap();

    /**
     * Index maps from a leg key to its default-task map; getSystemTasks reads them when given a
     * leg string.
     */
    private static Map<String, Map<Integer, CachedGateTask>> _defaulttvTypeBizTasks = new HashMap();
    private static Map<String, Map<Integer, CachedGateTask>> _defaultappttvTypeBizTasks = new HashMap();

    //PreadviseRailTasks
    private static Map<Integer, CachedGateTask> _rePadvRailBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _rmPadvRailBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _riPadvRailBizTasks = new TreeMap();
    /**
     * Default and id maps for the three preadvise rail sub types follow the same three-map pattern
     * as the other sections.
     */
    private static Map<Integer, CachedGateTask> _defaultRePadvRailBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRmPadvRailBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRiPadvRailBizTasks = new TreeMap();
    
    private static Map<String,CachedGateTask> _rePadvRailBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _rmPadvRailBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _riPadvRailBizTasksSeq = new HashMap();

    //PreadviseVesTasks
    private static Map<Integer, CachedGateTask> _rePadvVesBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _rmPadvVesBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _riPadvVesBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _defaultRePadvVesBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRmPadvVesBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultRiPadvVesBizTasks = new TreeMap();

    private static Map<String,CachedGateTask> _rePadvVesBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _rmPadvVesBizTasksSeq = new HashMap();

    private static Map<String,CachedGateTask> _riPadvVesBizTasksSeq = new HashMap();
    
    //IFT Tasks
    private static Map<Integer, CachedGateTask> _reIFTBizTasks = new TreeMap();
    private static Map<Integer, CachedGateTask> _diIFTBizTasks = new TreeMap();
    /**
     * Default maps for the two IFT sub types, numbered together with their non-default maps.
     */
    private static Map<Integer, CachedGateTask> _defaultReIFTBizTasks = new TreeMap();

    private static Map<Integer, CachedGateTask> _defaultDiIFTBizTasks = new TreeMap();

    private static Map<String,CachedGateTask> _reIFTBizTasksSeq = new HashMap();
    private static Map<String,CachedGateTask> _diIFTBizTasksSeq = new HashMap();
  
    /**
     * Case-sensitive id prefix that populateOverrideTasks uses to pick out overridable tasks.
     */
    private static final String REJECT_TASKS = "Reject";
    /**
     * True only after a full parse. The getTaskById variants, getSystemTasks, getOverridableTasks
     * and the appointment, preadvise and IFT getters check it, while the other getters test
     * whether their own map is empty.
     */
    private static boolean _loaded;
    /**
     * Filled by populateOverrideTasks during parsing and returned as-is by getOverridableTasks.
     */
    private static Set<String> _rejectTasksToOverride = new HashSet<String>();
    /**
     * Name passed to XmlUtil.load by the no-argument populateBizTasks.
     */
    private static final String MASTER_CONFIGURATION_FILENAME = "GateTasksMasterConfiguration.xml";
}
