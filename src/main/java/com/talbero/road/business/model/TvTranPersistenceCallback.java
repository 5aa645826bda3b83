package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.apihandler.TruckGatePosition;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Base class designed to manage truck visit transactions within the scope of a
 * single database transaction.
 * <p/>
 * This class contains key details used to define and execute database operations
 * against a TruckVisitDetails record. Once an implementation has run the
 * doInTransactionWithBizViolation() method, certain details of the visit and
 * transaction are available for access by the calling method.
 * <p/>
 * Exceptions raised during the transaction are registered with the message collector
 * and flagged through hasFatalError(), so callers should check for them after execution.
 */
public abstract class TvTranPersistenceCallback extends CarinaPersistenceCallback {

  /**
   * No visit is loaded yet; doInTransaction loads it by this key, and the override flag stays at
   * its default of FALSE.
   */
  public TvTranPersistenceCallback(Long inTvdtlsGkey) {
    _tranChanges = new FieldChanges();
    _nonTranChanges = new FieldChanges();
    _printRequestList = new PrintRequestList();
    _tvGkey = inTvdtlsGkey;
  }

  public TvTranPersistenceCallback(Long inTvdtlsGkey, Long inScanGkey, Boolean inOverrideTvTaskErrors) {
    _tranChanges = new FieldChanges();
    _nonTranChanges = new FieldChanges();
    _printRequestList = new PrintRequestList();
    _tvGkey = inTvdtlsGkey;
    _overrideTvTaskErrors = inOverrideTvTaskErrors;
    _scanGkey = inScanGkey;
  }

  public TvTranPersistenceCallback(Long inTvdtlsGkey, Boolean inOverrideTvTaskErrors) {
    _tranChanges = new FieldChanges();
    _nonTranChanges = new FieldChanges();
    _printRequestList = new PrintRequestList();
    _tvGkey = inTvdtlsGkey;
    _overrideTvTaskErrors = inOverrideTvTaskErrors;
  }

  public TvTranPersistenceCallback(TruckVisitDetails inTvdtls) {
    _tranChanges = new FieldChanges();
    _nonTranChanges = new FieldChanges();
    _printRequestList = new PrintRequestList();
    setTvdtls(inTvdtls);
  }

  public TvTranPersistenceCallback(Long inTvdtlsGkey, TruckGatePosition inTrkGatePos) {
    // Delegating leaves the scan key null, so no scan set is loaded.
    this(inTvdtlsGkey);
    this._trkGatePos = inTrkGatePos;
  }

  public TvTranPersistenceCallback(Long inTvdtlsGkey, TruckGatePosition inTrkGatePos, Boolean inOverrideTvTaskErrors) {
    this(inTvdtlsGkey);
    this._trkGatePos = inTrkGatePos;
    this._overrideTvTaskErrors = inOverrideTvTaskErrors;
  }

  /**
   * Getter for property _ok
   *
   * @return Value of property _ok
   */
  public boolean isOk() {
    return _ok;
  }

  /**
   * Getter for property _tranChanges
   *
   * @return Value of property _tranChanges
   */
  public FieldChanges getTranChanges() {
    return _tranChanges;
  }

  /**
   * Getter for property _nonTranChanges
   *
   * @return Value of property _nonTranChanges
   */
  public FieldChanges getNonTranChanges() {
    return _nonTranChanges;
  }

  /**
   * Getter for property _tranGkey
   *
   * @return Value of property _tranGkey
   */
  public Long getTranGkey() {
    return _tranGkey;
  }

  /**
   * Collects visit and transaction details into the field changes after the transaction body has run
   */
  private void postTransactionSubmit() {
    // Nothing is recorded without a visit, and _activeTranKeys then stays null. The linked set
    // keeps the order in which the visit returned its active transactions and drops repeated keys.
    if (_tvdtls != null) {
      _tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, _tvdtls.getCvdGkey());
      _activeTranKeys = new LinkedHashSet<Long>();
      for (Iterator it = _tvdtls.getActiveTransactions().iterator(); it.hasNext(); ) {
        TruckTransaction tran = (TruckTransaction) it.next();
        _activeTranKeys.add(tran.getTranGkey());
      }
      // _tranGkey and the transaction fields are only set when the body assigned _tran; otherwise
      // they keep their previous values.
      if (_tran != null) {
        _tranGkey = _tran.getTranGkey();
        _tranChanges.setFieldChange(RoadField.TRAN_GKEY, _tran.getTranGkey());
        _tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, _tran.getTranSubType());
        _tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, _tran.getTranStageId());
        // The carrier visit is left out when absent, while the truck action below is recorded
        // explicitly as null.
        if (_tran.getTranCarrierVisit() != null) {
          _tranChanges.setFieldChange(RoadField.TRAN_CARRIER_VISIT, _tran.getTranCarrierVisit().getCvGkey());
        }
        _tranChanges.setFieldChange(RoadField.TRAN_STATUS, _tran.getTranStatus());
        _tranChanges.setFieldChange(
                RoadField.TRAN_TRUCK_ACTION,
                _tran.getTranTruckAction() != null ? _tran.getTranTruckAction().getTrkactGkey() : null);
        _tranTruckActionId = _tran.getTruckActionId();
        _ctrInspectionGkey = _tran.getCtrInspectionGkey();
        _chsInspectionGkey = _tran.getChsInspectionGkey();
        // Hazard and damage flags are added only when true, so a reader must treat a missing
        // change as false.
        if (_tran.isHazardous()) {
          _tranChanges.setFieldChange(RoadField.TRAN_IS_HAZARD, _tran.getTranIsHazard());
        }
        if (_tran.getTranCtrIsDamaged()) {
          _tranChanges.setFieldChange(RoadField.TRAN_CTR_IS_DAMAGED, _tran.getTranCtrIsDamaged());
        }
        if (_tran.getTranChsIsDamaged()) {
          _tranChanges.setFieldChange(RoadField.TRAN_CHS_IS_DAMAGED, _tran.getTranChsIsDamaged());
        }
      }
    }
  }

  /**
   * Stores key associated detils of an instance of TruckvisitDetails
   *
   * @param inTvdtls
   */
  protected void setTvdtls(TruckVisitDetails inTvdtls) {
    // The override flag is pushed onto the visit here, so it must already hold its final value.
    // The constructors that take a gkey defer this call to doInTransaction, after the flag is set.
    // The visit constructor uses the field default of FALSE.
    this._tvdtls = inTvdtls;
    if (_tvdtls != null) {
      _tvdtls.setOverrideErrors(_overrideTvTaskErrors);
    }
    this._truckLicenseNbr = _tvdtls != null ? _tvdtls.getTvdtlsTruckLicenseNbr() : null;
    this._chassisTeu = _tvdtls != null ? _tvdtls.getChassisTeu() : null;
    this._batNbr = _tvdtls != null ? _tvdtls.getTvdtlsBatNbr() : null;
    Gate gate = _tvdtls != null ? _tvdtls.getTvdtlsGate() : null;
    this._gateId = gate != null ? gate.getGateId() : null;
  }

  /**
   * Getter for property _activeTranKeys.
   *
   * @return Value of property _activeTranKeys.
   */
  public Set<Long> getActiveTransactionKeys() {
    return _activeTranKeys;
  }

  /**
   * Enclose the call to the overriden doInTransactionWithBizViolation() method.
   * Use the opportunity to "refresh" various values to ensure that any changes made
   * as a result of the transaction are returned to the calling client.
   * <p/>
   * Note that this is not final to allow potential overriding method.
   */
  protected void doInTransaction() {
    MessageCollector mc = MessageCollectorUtils.getMessageCollector();
    try {
      if (_tvdtls == null) {
        // If no visit was supplied, it is loaded by _tvGkey and refreshed so the body works on
        // database state rather than on whatever the session already held. A null result still
        // goes through setTvdtls, which clears the cached plate, chassis TEU, BAT number and gate
        // id.
        TruckVisitDetails tvdtls = (TruckVisitDetails) getHibernateApi().load(TruckVisitDetails.class, _tvGkey);
        if (tvdtls != null) {
          getHibernateApi().refresh(tvdtls);
        }
        setTvdtls(tvdtls);
      }
      // A scan key given at construction is resolved here on every run through setScanSet, which
      // also keeps _scanGkey in step with the loaded set.
      if (_scanGkey != null) {
        setScanSet(ScanSet.get(_scanGkey));
      }
      // Refresh the gate of the gate position and its gate yards
      if (_trkGatePos != null && _trkGatePos.getGate() != null) {
        getHibernateApi().refresh(_trkGatePos.getGate());
        if (_trkGatePos.getGate().getGateYards() != null) {
          for (GateYard gateYard : (Set<GateYard>) _trkGatePos.getGate().getGateYards()) {
            getHibernateApi().refresh(gateYard);
          }
        }
      }
      // Everything after this call reads the visit as the body left it, so any visit the subclass
      // set through setTvdtls wins over the one loaded above.
      doInTransactionWithBizViolation();
      if (_tvdtls != null) {
        // _tvGkey is replaced with the key of the visit actually used, so getTvdtlsGkey reflects a
        // visit swapped in by the body.
        _tvGkey = _tvdtls.getCvdGkey();
        // This overwrites any value the body stored through setVisitFailureAction whenever a visit
        // is present.
        _tvdtlsTruckActionId = _tvdtls.getTruckActionId();
        _tvdtlsTruckId = _tvdtls.getTvdtlsTruckId();
        _trkcGkey = _tvdtls.getTvdtlsTrkCompany() != null ? _tvdtls.getTvdtlsTrkCompany().getBzuGkey() : null;
        // The driver fields are only assigned when the visit has a driver, so otherwise they keep
        // their earlier values, which are null on a first run.
        if (_tvdtls.getTvdtlsDriver() != null) {
          _driverLicenseNbr = _tvdtls.getTvdtlsDriver().getDriverLicenseNbr();
          _driverCardId = _tvdtls.getTvdtlsDriver().getDriverCardId();
          _driverName = _tvdtls.getTvdtlsDriver().getDriverName();
        }
      }
    } catch (BizViolation bve) {
      mc.registerExceptions(bve);
      _hasFatalError = true;
      LOGGER.error(ExceptionUtils.getStackTrace(bve));
    } catch (Exception e) {
      mc.registerExceptions(e);
      _hasFatalError = true;
      LOGGER.error(ExceptionUtils.getStackTrace(e));
    }
    // The flush, postTransactionSubmit and storeIdsForReload each have their own try so that they
    // still run after the body failed and so that one failure does not skip the next. A failed
    // flush is registered, logged and, like the other steps, sets _hasFatalError.
    try {
      getHibernateApi().flush();
    } catch (Exception e) {
      mc.registerExceptions(e);
      _hasFatalError = true;
      LOGGER.error(ExceptionUtils.getStackTrace(e));
    }
    try {
      postTransactionSubmit();
    } catch (Exception e) {
      mc.registerExceptions(e);
      _hasFatalError = true;
      LOGGER.error(ExceptionUtils.getStackTrace(e));
    }
    try {
      storeIdsForReload();
    } catch (Exception e) {
      mc.registerExceptions(e);
      _hasFatalError = true;
      LOGGER.error(ExceptionUtils.getStackTrace(e));
    }
  }

  public String getVisitTruckActionId() {
    return _tvdtlsTruckActionId;
  }

  public Long getTvdtlsGkey() {
    return _tvGkey;
  }

  /**
   * Gettter for property _scanGkey.
   *
   * @return Value of property _scanGkey.
   */
  public Long getScanGkey() {
    return _scanGkey;
  }

  /**
   * Setter for property _scanSet.
   *
   * @param inScanSet New value of property _scanSet.
   */
  protected void setScanSet(ScanSet inScanSet) {
    // Passing null clears both the set and its key.
    this._scanSet = inScanSet;
    this._scanGkey = inScanSet != null ? inScanSet.getScanGkey() : null;
  }

  /**
   * Getter for the id of _scanSet.
   */
  protected Long getScanSetId() {
    return _scanSet != null ? _scanSet.getScanSetId() : null;
  }

  /**
   * Evaluates the ScanSet associated with this payload to determine if an error occurred.
   *
   * @return true if the ScanSet has an error
   */
  public boolean scanSetHasError() {
    return _scanSet != null && _scanSet.hasError();
  }

  /**
   * Getter for property _tvdtlsTruckId.
   *
   * @return Value of property _tvdtlsTruckId.
   */
  public String getTruckId() {
    return _tvdtlsTruckId;
  }

  /**
   * Getter for property _trkcGkey.
   *
   * @return Value of property _trkcGkey.
   */
  public Long getTruckingCompanyGkey() {
    return _trkcGkey;
  }

  /**
   * Getter for property _driverCardId.
   *
   * @return Value of property _driverCardId.
   */
  public String getTruckDriverCardId() {
    return _driverCardId;
  }

  /**
   * Getter for property _driverName.
   *
   * @return Value of property _driverName.
   */
  public String getTruckDriverName() {
    return _driverName;
  }

  /**
   * Getter for property _driverLicenseNbr.
   *
   * @return Value of property _driverLicenseNbr.
   */
  public String getTruckDriverLicenseNbr() {
    return _driverLicenseNbr;
  }

  /**
   * Looks up the TruckAction for _tranTruckActionId
   *
   * @return the TruckAction of the transaction
   */
  public TruckAction getTranTruckAction() {
    // The action is looked up again on every call and is not cached.
    return TruckAction.findById(_tranTruckActionId);
  }

  /**
   * Getter for property _tranTruckActionId.
   *
   * @return Value of property _tranTruckActionId.
   */
  public String getTranTruckActionId() {
    return _tranTruckActionId;
  }

  /**
   * Setter for the property _tranTruckActionId.
   *
   * @param inTrkactId Value of property _tranTruckActionId.
   */

  public void setTranTruckActionId(String inTrkactId) {
    this._tranTruckActionId = inTrkactId;
  }

  /**
   * Return the current TruckGatePosition
   *
   * @return TruckGatePosition
   */
  public TruckGatePosition getTruckGatePosition() {
    return _trkGatePos;
  }

  /**
   * Return the TruckLicenseNbr the event was performed using
   *
   * @return the truck license number
   */
  public String getTruckLicenseNbr() {
    return _truckLicenseNbr;
  }

  /**
   * Getter for _chassisTeu.
   *
   * @return _chassisTeu.
   */
  public Integer getChassisTeu() {
    return _chassisTeu;
  }

  /**
   * Returns the batNbr of the TruckVisitDetails
   *
   * @return batNbr
   */
  public String getBatNbr() {
    return _batNbr;
  }

  /**
   * Returns the print request list maintained by the callback
   *
   * @return the print request list
   */
  public PrintRequestList getPrintRequestList() {
    return _printRequestList;
  }

  /**
   * Setter for the truck action final handling restults
   *
   * @param inTruckAction action whose id becomes _tvdtlsTruckActionId.
   */
  protected void setVisitFailureAction(TruckAction inTruckAction) {
    this._tvdtlsTruckActionId = inTruckAction != null ? inTruckAction.getTrkactId() : null;
  }

  /**
   * Add the key of a ScanContainer that was not expected
   *
   * @param inScanContainer
   */
  protected void addUnexpectedContainerScan(ScanContainer inScanContainer) {
    // The set ignores a key that is already present; inScanContainer must not be null.
    _unexpectedContainerScans.add(inScanContainer.getScanctrGkey());
  }

  /**
   * Getter for _unexpectedContainerScans.
   *
   * @return Set of keys of unexpected ScanContainers
   */
  public Set<Long> getUnexpectedContainersScanned() {
    return _unexpectedContainerScans;
  }

  /**
   * All implementing classes must provide an implementation of this method required for
   * operation in the context of a database transaction
   * <p/>
   * Exceptions thrown here are caught by doInTransaction(), registered with the
   * message collector and flagged as a fatal error.
   *
   * @throws BizViolation
   */
  protected abstract void doInTransactionWithBizViolation() throws BizViolation;


  /**
   * Return the Gkey of the CtrInspection of the transaction
   *
   * @return the container inspection gkey
   */
  public Long getCtrInspectionGkey() {
    return _ctrInspectionGkey;
  }

  public Long getChsInspectionGkey() {
    return _chsInspectionGkey;
  }

  /**
   * A point id is only overwritten when the transaction has that point, so an id found earlier
   * survives a missing point.
   */
  private void storeIdsForReload() {
    if (_tran != null) {
      if (_tran.getTranLoadPoint() != null) {
        _polId = _tran.getTranLoadPoint().getPointId();
      }
      if (_tran.getTranDischargePoint1() != null) {
        _pod1Id = _tran.getTranDischargePoint1().getPointId();
      }
      if (_tran.getTranDischargePoint2() != null) {
        _pod2Id = _tran.getTranDischargePoint2().getPointId();
      }
      if (_tran.getTranDischargePoint3() != null) {
        _pod3Id = _tran.getTranDischargePoint3().getPointId();
      }
    }
  }

  public String getTranLoadPointId() {
    return _polId;
  }

  public String getTranDischargePoint1Id() {
    return _pod1Id;
  }

  public String getTranDischargePoint2Id() {
    return _pod2Id;
  }

  public String getTranDischargePoint3Id() {
    return _pod3Id;
  }

  /**
   * Tracks if fatal errors occurred during the callback that were possibly trapped
   */
  public boolean hasFatalError() {
    return _hasFatalError;
  }

  public void setTruckActionsHolder(TruckActionsHolder inTruckActions) {
    _truckActionsHolder = inTruckActions;
  }

  public TruckActionsHolder getTruckActionsHolder() {
    return _truckActionsHolder;
  }

  /**
   * Lets callers raise or clear the flag outside doInTransaction, which only ever sets it to true.
   */
  public void setFatalError(boolean inIsFatalError) {
    _hasFatalError = inIsFatalError;
  }

  /*------------------------------------------------------------
   * Data Members
   *------------------------------------------------------------*/

  // common pass-thru references (valid in subclasses).
  protected final RoadManager _roadmgr = (RoadManager) Roastery.getBean("roadManager");

  // transient status 
  protected FieldChanges _tranChanges;
  protected FieldChanges _nonTranChanges;
  protected Long _tranGkey;

  // callback state information
  protected TruckVisitDetails _tvdtls;
  protected Long _tvGkey;
  protected ScanSet _scanSet;
  protected Long _scanGkey;
  protected Boolean _overrideTvTaskErrors = Boolean.FALSE;

  // decorated truck visit details
  private String _tvdtlsTruckId;
  private Long _trkcGkey;
  private String _driverCardId;
  private String _driverName;
  private String _driverLicenseNbr;
  private Integer _chassisTeu;
  private Set<Long> _activeTranKeys;
  private Set<Long> _unexpectedContainerScans = new HashSet<Long>();
  private String _tvdtlsTruckActionId;
  private String _tranTruckActionId;
  private TruckActionsHolder _truckActionsHolder;
  protected String _truckLicenseNbr;
  protected String _batNbr;
  protected String _gateId;

  /** This stores the current GatePosition in the Truck processing flow **/
  protected TruckGatePosition _trkGatePos;

  // maintains producded printer requests
  private PrintRequestList _printRequestList;

  // processing results 
  protected TruckTransaction _tran;
  /**
   * This flag starts as true and is left to subclasses to change.
   */
  protected boolean _ok = true;
  private boolean _hasFatalError;

  // Transaction container inspection ctrInspection gKey.
  private Long _ctrInspectionGkey;

  // Transaction chasis inspection gKey.
  private Long _chsInspectionGkey;

  // Extracted payload details for use in various refresh actions
  private String _polId;
  private String _pod1Id;
  private String _pod2Id;
  private String _pod3Id;

  private static final Logger LOGGER = Logger.getLogger(TvTranPersistenceCallback.class);

}
