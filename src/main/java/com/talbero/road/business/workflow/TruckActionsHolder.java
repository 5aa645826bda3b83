/*
 * Collects truck action keys for a truck visit and for each of its transactions, plus one overall
 * outcome action for the visit and one for each transaction. Actions arrive one at a time through
 * the add methods, or in bulk from a workflow context. In the bulk case the context's current
 * action becomes the overall outcome and all of its actions join the matching set. The action sets
 * only grow, and adding a key already present changes nothing. replaceTranGkey moves a
 * transaction's entries to a new key, and the getters return copies, so callers cannot alter the
 * stored sets.
 */
package com.talbero.road.business.workflow;

import com.talbero.road.business.model.TruckAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TruckActionsHolder {

    public TruckActionsHolder() {
        // _tvActions is created where it is declared and the two maps are created here, so every
        // instance starts with empty, non-null collections.
        _tranActions = new HashMap<Long, Set<Long>>();
        _overallTranActions = new HashMap<Long, Long>();
    }
 
    public void addTruckVisitAction(Long inTrkactGkey) {
        if (inTrkactGkey != null) {
            _tvActions.add(inTrkactGkey);
        }
    }
 
    public void addTruckVisitAction(TruckAction inTrkact) {
        if (inTrkact != null) {
            _tvActions.add(inTrkact.getTrkactGkey());
        }
    }
 
    public void addTranAction(Long inTranGkey, TruckAction inTrkact) {
        if (inTrkact != null) {
            // A null action is ignored, but a null tran gkey is accepted and kept under the
            // HashMap's null key; the set is created on first use, so adding 7, 7, 8 to tran 5
            // leaves {5: {7, 8}}.
            Set<Long> actions = _tranActions.get(inTranGkey);
            if (actions == null) {
                actions = new HashSet<Long>();
                _tranActions.put(inTranGkey, actions);
            }
            actions.add(inTrkact.getTrkactGkey());
        }
    }
 
    public void addTranAction(Long inTranGkey, Long inTrkactGkey) {
        if (inTrkactGkey != null) {
            Set<Long> actions = _tranActions.get(inTranGkey);
            if (actions == null) {
                actions = new HashSet<Long>();
                _tranActions.put(inTranGkey, actions);
            }
            actions.add(inTrkactGkey);
        }
    }
 
    public Set<Long> getTvActions() {
        // Returns a fresh copy, so the caller's changes never reach the holder.
        Set<Long> actions = new HashSet<Long>();
        actions.addAll(_tvActions);
        return actions;
    }
 
    public Set<Long> getTranActions(Long inTranGkey) {
        // An unknown tran gkey gives an empty set rather than null.
        Set<Long> actions = new HashSet<Long>();
        if (_tranActions.get(inTranGkey) != null) {
            actions.addAll(_tranActions.get(inTranGkey));
        }
        return actions;
    }
 
    public static void setActionsFromWorkflowContext(
            @Nullable TruckActionsHolder inActions,
            @NotNull TransactionAndVisitHolder inWfCtx) {
        // A null holder is allowed and simply skipped.
        if (inActions != null) {
            inActions.setActionsFromWorkflowContext(inWfCtx);
        }
    }
 
    // Set the Starting and Recorded Actions based on a Workflow Context
    // record outcome.
    public void setActionsFromWorkflowContext(TransactionAndVisitHolder inWfCtx) {

        // If there is a Transaction, add to the Transaction level action. Otherwise add it to the Visit Level action.
        if (inWfCtx.hasTransaction()) {
            // Nothing is recorded unless the context has a current truck action; when it does, the
            // overall action is replaced while the action set only gains entries.
            if (inWfCtx.getTruckAction() != null) {
 
                // Since Transaction Workflow is Completed, Set the Transaction to the outcome
                setOverallTranAction(inWfCtx.getTran().getTranGkey(), inWfCtx.getTruckAction());
 
                // Load the Tran's Actions
                for (TruckAction trkact : inWfCtx.getAllTruckActions()) {
                    addTranAction(inWfCtx.getTran().getTranGkey(), trkact);
                }
            }
 
        } else {
            if (inWfCtx.getTruckAction() != null) {

                // Since Visit Workflow is Completed, Set the Visit to the outcome
                setOverallTvAction(inWfCtx.getTruckAction());
 
                // Load the Visits's Actions
                for (TruckAction trkact : inWfCtx.getAllTruckActions()) {
                    addTruckVisitAction(trkact);
                }
            }
        }
    }
 
    // This method replaces the tran gkey with a new one, for the specified sets.
    public void replaceTranGkey(Long inTranGkey1, Long inTranGkey2) {
 
        // We only make sense changing the Key if the new value is different
        if (inTranGkey2 != null && !(inTranGkey2.equals(inTranGkey1))) {
            // The old key's entries overwrite any already under the new key, e.g. replacing 5 with
            // 9 turns {5: {7, 8}} into {9: {7, 8}}; a null or unchanged new key leaves everything
            // as it was.
            if (_overallTranActions.containsKey(inTranGkey1)) {
                _overallTranActions.put(inTranGkey2, _overallTranActions.get(inTranGkey1));
                _overallTranActions.remove(inTranGkey1);
            }
 
            if (_tranActions.containsKey(inTranGkey1)) {
                _tranActions.put(inTranGkey2, _tranActions.get(inTranGkey1));
                _tranActions.remove(inTranGkey1);
            }
        }
    }
    public Long getOverallTvAction() {
        return _overallTvAction;
    }
 
    public void setOverallTvAction(TruckAction inTrkact) {
        _overallTvAction = (inTrkact != null) ? inTrkact.getTrkactGkey() : null;
    }
 
    public void setOverallTvAction(Long inTrkactGkey) {
        _overallTvAction = inTrkactGkey;
    }
 
    public Long getOverallTranAction(Long inTranGkey) {
        return _overallTranActions.get(inTranGkey);
    }
 
    public void setOverallTranAction(Long inTranGkey, TruckAction inTrkact) {
        // A null action still stores an entry, so the tran gkey is present with a null overall
        // action.
        Long overallTranAction = (inTrkact != null) ? inTrkact.getTrkactGkey() : null;
        _overallTranActions.put(inTranGkey, overallTranAction);
    }

    public void setOverallTranAction(Long inTranGkey, Long inTrkactGkey) {
        _overallTranActions.put(inTranGkey, inTrkactGkey);
    }
private Long _overallTvAction;
    private Map<Long, Long> _overallTranActions;
    private Map<Long, Set<Long>> _tranActions;
    private Set<Long> _tvActions = new HashSet<Long>();

}
