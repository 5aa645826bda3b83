/*
 * Builds cargo fixtures (line operator, vessel visit, bills of lading, BL items, cargo lots and
 * cargo service orders) for road web tests, then creates truck transactions at the ingate stage
 * against them. Methods that touch persistence wrap their work in startHibernateAtYard1111 and
 * endHibernate. The ingate transaction methods read the BL, item and order arrays by index, so
 * createCargoUnloadTestData or createCargoLoadTestData must run first. Every array is used from
 * index 1; slot 0 is never written.
 */
package com.talbero.road.web;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.AbstractTruckLoadUnloadCargoTestCase;
import com.talbero.road.business.TestGateConfigHandler;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;

import org.apache.commons.lang.StringUtils;

public class CargoWebTestData extends AbstractTruckLoadUnloadCargoTestCase {

	private static final String PREFIX = "WCF";

	public CargoWebTestData(String inString) {
		    super(inString);
	}

	/**
	 * Removes data left under inTestKey and then creates the gate that includeTranTasks
	 * configures.
	 */
	public CargoWebTestData(Long inTestKey) throws Exception {
		super("");
		cleanUp(inTestKey);
		createGate();
	}

    protected String getPrefix() {
        return PREFIX;
    }

	/**
	 * Builds export BLs with ids inTestId+i (for example "T1"+1 gives "T11"). Item and lot slots
	 * are indexed by j alone, so each BL overwrites the previous one's entries. With inBlCount 2
	 * and inBLItemCount 3, slots 1 to 3 hold the items of _bl[2]. Counts above 9 overrun the
	 * ten-slot arrays.
	 */
	public void createCargoUnloadTestData(String inTestId, int inBlCount, int inBLItemCount){
		startHibernateAtYard1111();

		_line = getLineOperator(inTestId);
		_carrierVisit = getVesselVisitDetails(_line, inTestId);

		for(int i = 1; i <= inBlCount; i++){
			_bl[i] = this.getExportBL(inTestId+i, _line, _carrierVisit);
			for(int j = 1; j <= inBLItemCount; j++){
				_blItem[j] = this.getNonBulkBLItem(_bl[i], inTestId+j, 25.0);
				CargoLot lot = createDefaultCargoLot(_blItem[j]);
				_lotId[j] = lot.getLotId();
			}
		}
		endHibernate();
	}

	/**
	 * Builds import BLs whose items are manifested and unloaded to yard positions "F0"+j+"A", for
	 * example F01A. Service order i is paired with _cargoLots[i], so inDOCount above inBLItemCount
	 * pairs an order with a lot slot that is still null.
	 */
	public void createCargoLoadTestData(String inTestId, int inBlCount, int inBLItemCount, int inDOCount){
		startHibernateAtYard1111();

		_line = getLineOperator(inTestId);
		getVesselVisitDetails(_line,inTestId);
        _carrierVisit = getVesselVisitDetails(_line, inTestId);

		for(int i = 1; i <= inBlCount; i++){
			_bl[i] = this.getImportBL(inTestId+i, _line,_carrierVisit);
			for(int j = 1; j <= inBLItemCount; j++){
				_blItem[j] = this.getNonBulkBLItem(_bl[i], inTestId+j, 25.0);
				_cargoLots[j] = this.manifestAndUnloadToYard(_blItem[j], inTestId,"F0"+j+"A", 25.0);
			}
		}
		for(int i = 1; i <= inDOCount; i++){
			_cso[i] = this.getCargoServiceOrder(inTestId);
			_csoi[i] = this.getCargoServiceOrderItemByCargoLot(_cso[i], _cargoLots[i]);
		}
		endHibernate();
	}


	public Long createTruckVisitAtIngateStage(String inTestId) {
		return super.createTruckVisitAtIngateStage(inTestId);
	}
	public void createRBTransactionAtIngateStage(int inBLIndex,int inBLItemIndex, Double inQuantity) {
		// The count is incremented before storing, so gkeys fill _tranGkey from index 1. With five
		// slots, at most four transactions fit per instance.
		_tranCount++;
		_tranGkey[_tranCount] = super.createRBTransactionAtIngateStage(_bl[inBLIndex].getBlGkey(),_blItem[inBLItemIndex].getBlitemGkey(),inQuantity);
	}

	public void createRBTransactionAtIngateStage(int inBLIndex,int inBLItemIndex, Double inQuantity,Boolean inIsDirect) {
		_tranCount++;
		_tranGkey[_tranCount] = super.createRBTransactionAtIngateStage(_bl[inBLIndex].getBlGkey(),_blItem[inBLItemIndex].getBlitemGkey(),inQuantity, inIsDirect);
	}

	public void createDBTransactionAtIngateStage(int inBLIndex,int inBLItemIndex, int inDOIndex, int inDOItemIndex) {
		_tranCount++;
        // Passes null as the final argument of the base method.
        _tranGkey[_tranCount] = super.createDBTransactionAtIngateStageWithDOAndBL(_bl[inBLIndex].getBlGkey(), _blItem[inBLItemIndex].getBlitemGkey(), _cso[inDOIndex].getSrvoGkey(), _csoi[inDOItemIndex].getCrgsoiGkey(), null);
	}

	public void createDBTransactionAtIngateStage(int inBLIndex,int inBLItemIndex, int inDOIndex, int inDOItemIndex,Boolean inIsDirect) {
		_tranCount++;
        _tranGkey[_tranCount] = super.createDBTransactionAtIngateStageWithDOAndBL(_bl[inBLIndex].getBlGkey(), _blItem[inBLItemIndex].getBlitemGkey(), _cso[inDOIndex].getSrvoGkey(), _csoi[inDOItemIndex].getCrgsoiGkey(), null,inIsDirect);
	}

	/**
	 * inTasks is a comma-separated list of task names. StringUtils.split treats adjacent commas as
	 * one separator and returns no empty tokens.
	 */
	public void includeTranTasks(String inStage, TranSubTypeEnum inTranSubType, String inTasks ){
		startHibernateAtYard1111();
		String[] tasks = StringUtils.split(inTasks,',');
		TestGateConfigHandler gch = TestGateConfigHandler.getTestGateConfigHandler(_gate,inStage,inTranSubType);
		gch.includeTasksForTran(tasks);
		endHibernate();
	}

	public void prepareToUnloadAtYardStage(){
		includeTranTasksForYardStage(TranSubTypeEnum.RB, "UnloadBreakBulkCargoFromTruck");
	}

	public void proceedTruckToNextStage(){
		proceedToNextStage();
	}

	public LineOperator getLineOperator(){ return _line;}

	public CarrierVisit getCarrierVisit(){ return _carrierVisit;  }

    public BillOfLading getBl(){ return _bl[1];}

    public BillOfLading getBl(int inIndex){
        // Index 0, negative indexes and indexes of 10 or more return null instead of throwing.
        if(inIndex > 0 && _bl.length > inIndex){
            return _bl[inIndex];
        }
        return null;
    }

    public BlItem getBlItem(int inIndex){
        if(inIndex > 0 && _blItem.length > inIndex){
            return _blItem[inIndex];
        }
        return null;
    }

	public BlItem getBlItem(){ return _blItem[1];}

	public CargoLot getCargoLot(){ return _cargoLots[1];}

    public String getLotId(int inIndex){
        if(inIndex > 0 && _lotId.length > inIndex){
            return _lotId[inIndex];
        }
        return null;
    }

	/**
	 * Unlike the getters above, there is no range check. Only indexes 1 to _tranCount hold a gkey.
	 */
	public Long getTransactionGkey(int inIndex){
		return _tranGkey[inIndex];
	}

	/**
	 * Loads the transaction in its own session and returns its unit id, which is the cargo lot id
	 * for these transactions.
	 */
	public String getLotIdForTransaction(int inIndex){
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,_tranGkey[inIndex]);
		assertNotNull(tran);
		String lotId =tran.getTranUnitId();
		endHibernate();
		return lotId;
	}

    /**
     * Number of transactions created so far; it is also the last filled index of _tranGkey.
     */
    private int _tranCount = 0;
	private Long[] _tranGkey = new Long[5];
	private LineOperator _line;
	private CarrierVisit _carrierVisit;
	/**
	 * The arrays below hold fixtures at indexes 1 to 9, filled by the two create methods.
	 */
	private BillOfLading[] _bl = new BillOfLading[10];
	private BlItem[] _blItem = new BlItem[10];
	private String[] _lotId = new String[10];
	private CargoLot[] _cargoLots = new CargoLot[10];
	private CargoServiceOrder[] _cso = new CargoServiceOrder[10];
	private CargoServiceOrderItem[] _csoi = new CargoServiceOrderItem[10];
}
