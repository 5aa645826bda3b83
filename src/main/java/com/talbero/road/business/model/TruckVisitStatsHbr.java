package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Abstract persistent base for truck visit statistics. Identity comes only from tvstatGkey; every
 * other field is plain mapped state with a public getter and a protected setter.
 */
public abstract class TruckVisitStatsHbr extends HibernatingEntity
    implements Serializable
{


  // 
  // gkey
  //
  private Long        tvstatGkey;

  /**
   * Before the entity is saved this returns null, because the gkey has not been assigned yet.
   */
  @Override
  public Serializable getPrimaryKey()
  {
    return getTvstatGkey();
  }

  // equals and hashCode implemented in terms of primary key

  public boolean equals(Object other)
  {
    if (this == other)  {
      return true;
    }
    Object id = getTvstatGkey();
    // An entity whose gkey is still null equals only itself, since the identity check above is the
    // only path that returns true. Two unsaved instances with the same field values stay unequal.
    if (id == null) {
      return false;
    }
    // The instanceof test admits subclasses, so any two TruckVisitStatsHbr subclass instances with
    // the same gkey compare equal.
    if (!(other instanceof TruckVisitStatsHbr))  {
      return false;
    }
    TruckVisitStatsHbr that = (TruckVisitStatsHbr) other;

    return id.equals(that.getTvstatGkey());
  }

  /**
   * With no gkey this falls back to the identity hash. The hash therefore changes once the gkey is
   * assigned, so an unsaved instance placed in a hash-based set cannot be found there after it is
   * saved.
   */
  public int hashCode()
  {
    Object id = getTvstatGkey();
    return (id == null) ? System.identityHashCode(this) : id.hashCode();
  }

  //
  // tvstatHadTrouble
  //
  private Boolean tvstatHadTrouble;


  //
  // tvstatStart
  //
  private Date        tvstatStart;


  //
  // tvstatEnd
  //
  private Date        tvstatEnd;


  //
  // tvstatTurnTime
  //
  private Long        tvstatTurnTime;


  //
  // tvstatStatus
  //
  private TranStatusEnum tvstatStatus;


  //
  // tvstatTranCount
  //
  private Long        tvstatTranCount;


  //
  // tvstatIsCanceled
  //
  private Boolean tvstatIsCanceled;


  //
  // tvstatDlvFullCount
  //
  private Long        tvstatDlvFullCount;


  //
  // tvstatRcvFullCount
  //
  private Long        tvstatRcvFullCount;


  //
  // tvstatDlvMtyCount
  //
  private Long        tvstatDlvMtyCount;


  //
  // tvstatRcvMtyCount
  //
  private Long        tvstatRcvMtyCount;


  //
  // tvstatDlvChsCount
  //
  private Long        tvstatDlvChsCount;


  //
  // tvstatRcvChsCount
  //
  private Long        tvstatRcvChsCount;


  //
  // tvstatTroubleResolveTime
  //
  private Long        tvstatTroubleResolveTime;


  //
  // tvstatTurnTimeNet
  //
  private Long        tvstatTurnTimeNet;


  //
  // tvstatChanged
  //
  private Date        tvstatChanged;


  //
  // tvstatChanger
  //
  private String      tvstatChanger;


  //
  // tvstatCreated
  //
  private Date        tvstatCreated;


  //
  // tvstatCreator
  //
  private String      tvstatCreator;


  //
  // tvstatGate
  //
  private Gate        tvstatGate;


  //
  // tvstatTruckVisit
  //
  private TruckVisitDetails tvstatTruckVisit;


  //
  // tvstatTruckingCompany
  //
  private TruckingCompany tvstatTruckingCompany;


  //
  // tvstatDriver
  //
  private TruckDriver tvstatDriver;


  //
  // tvstatLineRcv
  //
  private LineOperator tvstatLineRcv;


  //
  // tvstatLineDlv
  //
  private LineOperator tvstatLineDlv;


  //
  // tvstatStages
  //
  private Set         tvstatStages;



  // Getter / Setters



  public Long getTvstatGkey() {
    return tvstatGkey;
  }

  /**
   * Setters are protected, so outside subclasses and this package the fields are read-only. Values
   * change through the subclass or the persistence layer.
   */
  protected void setTvstatGkey(final Long tvstatGkey) {
      this.tvstatGkey = tvstatGkey;
   }


  /**
   * Get the value of tvstatHadTrouble 
   */

  public Boolean getTvstatHadTrouble() {
    return tvstatHadTrouble;
  }


  /**
   * Set the value of tvstatHadTrouble 
   */
  protected void setTvstatHadTrouble(Boolean tvstatHadTrouble) {
    this.tvstatHadTrouble = tvstatHadTrouble;
  }




  /**
   * Get the value of tvstatStart 
   */

  public Date getTvstatStart() {
    return tvstatStart;
  }


  /**
   * Set the value of tvstatStart 
   */
  protected void setTvstatStart(Date tvstatStart) {
    this.tvstatStart = tvstatStart;
  }




  /**
   * Get the value of tvstatEnd 
   */

  public Date getTvstatEnd() {
    return tvstatEnd;
  }


  /**
   * Set the value of tvstatEnd 
   */
  protected void setTvstatEnd(Date tvstatEnd) {
    this.tvstatEnd = tvstatEnd;
  }




  /**
   * Get the value of tvstatTurnTime 
   */

  public Long getTvstatTurnTime() {
    return tvstatTurnTime;
  }


  /**
   * Set the value of tvstatTurnTime 
   */
  protected void setTvstatTurnTime(Long tvstatTurnTime) {
    this.tvstatTurnTime = tvstatTurnTime;
  }



  /**
   * Get the value of tvstatStatus 
   */

  public TranStatusEnum getTvstatStatus() {
    return tvstatStatus;
  }


  /**
   * Set the value of tvstatStatus 
   */
  protected void setTvstatStatus(TranStatusEnum tvstatStatus) {
    this.tvstatStatus = tvstatStatus;
  }



  /**
   * Get the value of tvstatTranCount 
   */

  public Long getTvstatTranCount() {
    return tvstatTranCount;
  }


  /**
   * Set the value of tvstatTranCount 
   */
  protected void setTvstatTranCount(Long tvstatTranCount) {
    this.tvstatTranCount = tvstatTranCount;
  }




  /**
   * Get the value of tvstatIsCanceled 
   */

  public Boolean getTvstatIsCanceled() {
    return tvstatIsCanceled;
  }


  /**
   * Set the value of tvstatIsCanceled 
   */
  protected void setTvstatIsCanceled(Boolean tvstatIsCanceled) {
    this.tvstatIsCanceled = tvstatIsCanceled;
  }




  /**
   * Get the value of tvstatDlvFullCount 
   */

  public Long getTvstatDlvFullCount() {
    return tvstatDlvFullCount;
  }


  /**
   * Set the value of tvstatDlvFullCount 
   */
  protected void setTvstatDlvFullCount(Long tvstatDlvFullCount) {
    this.tvstatDlvFullCount = tvstatDlvFullCount;
  }




  /**
   * Get the value of tvstatRcvFullCount 
   */

  public Long getTvstatRcvFullCount() {
    return tvstatRcvFullCount;
  }


  /**
   * Set the value of tvstatRcvFullCount 
   */
  protected void setTvstatRcvFullCount(Long tvstatRcvFullCount) {
    this.tvstatRcvFullCount = tvstatRcvFullCount;
  }




  /**
   * Get the value of tvstatDlvMtyCount 
   */

  public Long getTvstatDlvMtyCount() {
    return tvstatDlvMtyCount;
  }


  /**
   * Set the value of tvstatDlvMtyCount 
   */
  protected void setTvstatDlvMtyCount(Long tvstatDlvMtyCount) {
    this.tvstatDlvMtyCount = tvstatDlvMtyCount;
  }




  /**
   * Get the value of tvstatRcvMtyCount 
   */

  public Long getTvstatRcvMtyCount() {
    return tvstatRcvMtyCount;
  }


  /**
   * Set the value of tvstatRcvMtyCount 
   */
  protected void setTvstatRcvMtyCount(Long tvstatRcvMtyCount) {
    this.tvstatRcvMtyCount = tvstatRcvMtyCount;
  }




  /**
   * Get the value of tvstatDlvChsCount 
   */

  public Long getTvstatDlvChsCount() {
    return tvstatDlvChsCount;
  }


  /**
   * Set the value of tvstatDlvChsCount 
   */
  protected void setTvstatDlvChsCount(Long tvstatDlvChsCount) {
    this.tvstatDlvChsCount = tvstatDlvChsCount;
  }




  /**
   * Get the value of tvstatRcvChsCount 
   */

  public Long getTvstatRcvChsCount() {
    return tvstatRcvChsCount;
  }


  /**
   * Set the value of tvstatRcvChsCount 
   */
  protected void setTvstatRcvChsCount(Long tvstatRcvChsCount) {
    this.tvstatRcvChsCount = tvstatRcvChsCount;
  }




  /**
   * Get the value of tvstatTroubleResolveTime 
   */

  public Long getTvstatTroubleResolveTime() {
    return tvstatTroubleResolveTime;
  }


  /**
   * Set the value of tvstatTroubleResolveTime 
   */
  protected void setTvstatTroubleResolveTime(Long tvstatTroubleResolveTime) {
    this.tvstatTroubleResolveTime = tvstatTroubleResolveTime;
  }




  /**
   * Get the value of tvstatTurnTimeNet 
   */

  public Long getTvstatTurnTimeNet() {
    return tvstatTurnTimeNet;
  }


  /**
   * Set the value of tvstatTurnTimeNet 
   */
  protected void setTvstatTurnTimeNet(Long tvstatTurnTimeNet) {
    this.tvstatTurnTimeNet = tvstatTurnTimeNet;
  }




  /**
   * Get the value of tvstatChanged 
   */

  public Date getTvstatChanged() {
    return tvstatChanged;
  }


  /**
   * Set the value of tvstatChanged 
   */
  protected void setTvstatChanged(Date tvstatChanged) {
    this.tvstatChanged = tvstatChanged;
  }




  /**
   * Get the value of tvstatChanger 
   */

  public String getTvstatChanger() {
    return tvstatChanger;
  }


  /**
   * Set the value of tvstatChanger 
   */
  protected void setTvstatChanger(String tvstatChanger) {
    this.tvstatChanger = tvstatChanger;
  }




  /**
   * Get the value of tvstatCreated 
   */

  public Date getTvstatCreated() {
    return tvstatCreated;
  }


  /**
   * Set the value of tvstatCreated 
   */
  protected void setTvstatCreated(Date tvstatCreated) {
    this.tvstatCreated = tvstatCreated;
  }




  /**
   * Get the value of tvstatCreator 
   */

  public String getTvstatCreator() {
    return tvstatCreator;
  }


  /**
   * Set the value of tvstatCreator 
   */
  protected void setTvstatCreator(String tvstatCreator) {
    this.tvstatCreator = tvstatCreator;
  }




  /**
   * Get the value of tvstatGate 
   */

  public Gate getTvstatGate() {
    return tvstatGate;
  }


  /**
   * Set the value of tvstatGate 
   */
  protected void setTvstatGate(Gate tvstatGate) {
    this.tvstatGate = tvstatGate;
  }




  /**
   * Get the value of tvstatTruckVisit 
   */

  public TruckVisitDetails getTvstatTruckVisit() {
    return tvstatTruckVisit;
  }


  /**
   * Set the value of tvstatTruckVisit 
   */
  protected void setTvstatTruckVisit(TruckVisitDetails tvstatTruckVisit) {
    this.tvstatTruckVisit = tvstatTruckVisit;
  }




  /**
   * Get the value of tvstatTruckingCompany 
   */

  public TruckingCompany getTvstatTruckingCompany() {
    return tvstatTruckingCompany;
  }


  /**
   * Set the value of tvstatTruckingCompany 
   */
  protected void setTvstatTruckingCompany(TruckingCompany tvstatTruckingCompany) {
    this.tvstatTruckingCompany = tvstatTruckingCompany;
  }




  /**
   * Get the value of tvstatDriver 
   */

  public TruckDriver getTvstatDriver() {
    return tvstatDriver;
  }


  /**
   * Set the value of tvstatDriver 
   */
  protected void setTvstatDriver(TruckDriver tvstatDriver) {
    this.tvstatDriver = tvstatDriver;
  }




  /**
   * Get the value of tvstatLineRcv 
   */

  public LineOperator getTvstatLineRcv() {
    return tvstatLineRcv;
  }


  /**
   * Set the value of tvstatLineRcv 
   */
  protected void setTvstatLineRcv(LineOperator tvstatLineRcv) {
    this.tvstatLineRcv = tvstatLineRcv;
  }




  /**
   * Get the value of tvstatLineDlv 
   */

  public LineOperator getTvstatLineDlv() {
    return tvstatLineDlv;
  }


  /**
   * Set the value of tvstatLineDlv 
   */
  protected void setTvstatLineDlv(LineOperator tvstatLineDlv) {
    this.tvstatLineDlv = tvstatLineDlv;
  }




  /**
   * Get the value of tvstatStages 
   */

  public Set getTvstatStages() {
    // Returns the held set itself, not a copy, so adding or removing stages through it changes
    // this entity's collection directly.
    return tvstatStages;
  }


  /**
   * Set the value of tvstatStages 
   */
  protected void setTvstatStages(Set tvstatStages) {
    // Replaces the whole collection reference; the caller's set becomes the one this entity holds.
    this.tvstatStages = tvstatStages;
  }





}
