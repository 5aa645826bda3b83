// Stand-in for the host platform's com.talbero.argo.TrkTransactionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TrkTransactionDocument {

    public static class TrkTransaction {

        public com.talbero.argo.MessagesDocument.Messages addNewMessages() { return null; }

        public com.talbero.argo.TranBlItemDocument.TranBlItem addNewTranBlItem() { return null; }

        public com.talbero.argo.TranCargoLotDocument.TranCargoLot addNewTranCargoLot() { return null; }

        public com.talbero.argo.TranCarrierVisitDocument.TranCarrierVisit addNewTranCarrierVisit() { return null; }

        public com.talbero.argo.TranChsAccDamageDocument.TranChsAccDamage addNewTranChsAccDamage() { return null; }

        public com.talbero.argo.TranChsDmgDocument.TranChsDmg addNewTranChsDmg() { return null; }

        public com.talbero.argo.TranChsPositionDocument.TranChsPosition addNewTranChsPosition() { return null; }

        public com.talbero.argo.TranCommodityDocument.TranCommodity addNewTranCommodity() { return null; }

        public com.talbero.argo.TranComplexDocument.TranComplex addNewTranComplex() { return null; }

        public com.talbero.argo.TranCrgDmgDocument.TranCrgDmg addNewTranCrgDmg() { return null; }

        public com.talbero.argo.TranCtrAccDamageDocument.TranCtrAccDamage addNewTranCtrAccDamage() { return null; }

        public com.talbero.argo.TranCtrDmgDocument.TranCtrDmg addNewTranCtrDmg() { return null; }

        public com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator addNewTranCtrOperator() { return null; }

        public com.talbero.argo.TranCtrPositionDocument.TranCtrPosition addNewTranCtrPosition() { return null; }

        public com.talbero.argo.TranDischargePoint1Document.TranDischargePoint1 addNewTranDischargePoint1() { return null; }

        public com.talbero.argo.TranDischargePoint2Document.TranDischargePoint2 addNewTranDischargePoint2() { return null; }

        public com.talbero.argo.TranEqoDocument.TranEqo addNewTranEqo() { return null; }

        public com.talbero.argo.TranEqoItemDocument.TranEqoItem addNewTranEqoItem() { return null; }

        public com.talbero.argo.GateLaneType addNewTranExchangeLane() { return null; }

        public com.talbero.argo.TranFacilityDocument.TranFacility addNewTranFacility() { return null; }

        public com.talbero.argo.TranHazardDocument.TranHazard addNewTranHazard() { return null; }

        public com.talbero.argo.TranLoadPointDocument.TranLoadPoint addNewTranLoadPoint() { return null; }

        public com.talbero.argo.TranOperatorDocument.TranOperator addNewTranOperator() { return null; }

        public com.talbero.argo.TranRequiredStagesDocument.TranRequiredStages addNewTranRequiredStages() { return null; }

        public com.talbero.argo.TranUnitDocument.TranUnit addNewTranUnit() { return null; }

        public com.talbero.argo.TranUnitBlsDocument.TranUnitBls addNewTranUnitBls() { return null; }

        public com.talbero.argo.TrkTransactionDocument.TrkTransaction.TrkTransactionBundle addNewTrkTransactionBundle() { return null; }

        public com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator getTranCtrOperator() { return null; }

        public void setTranNbr(java.lang.String a0) {}

        public void setTranTruckerFriendlySubType(java.lang.String a0) {}

        public void setTranCtrTruckPosition(java.lang.String a0) {}

        public void setTranCtrDoorDirection(java.lang.String a0) {}

        public void setTranAppointmentNbr(java.lang.String a0) {}

        public void setTranAppointmentState(java.lang.String a0) {}

        public void setTranBLItemYardPos(java.lang.String a0) {}

        public void setTranBlItemQtyMoved(java.lang.String a0) {}

        public void setTranBlNbr(java.lang.String a0) {}

        public void setTranCancelCode(java.lang.String a0) {}

        public void setTranCargoServiceOrderItem(java.lang.String a0) {}

        public void setTranCargoServiceOrderNbr(java.lang.String a0) {}

        public void setTranChanged(java.lang.String a0) {}

        public void setTranChanger(java.lang.String a0) {}

        public void setTranChsAccFuelLevel(java.lang.String a0) {}

        public void setTranChsAccNbr(java.lang.String a0) {}

        public void setTranChsAccTareWeight(java.lang.String a0) {}

        public void setTranChsAccTypeId(java.lang.String a0) {}

        public void setTranChsIsDamaged(java.lang.String a0) {}

        public void setTranChsIsOwners(java.lang.String a0) {}

        public void setTranChsLicenseNbr(java.lang.String a0) {}

        public void setTranChsNbr(java.lang.String a0) {}

        public void setTranChsNbrAssigned(java.lang.String a0) {}

        public void setTranChsOwnerId(java.lang.String a0) {}

        public void setTranChsSafeWeight(java.lang.String a0) {}

        public void setTranChsTareWeight(java.lang.String a0) {}

        public void setTranChsTypeId(java.lang.String a0) {}

        public void setTranChsunitGkey(java.lang.String a0) {}

        public void setTranCo2Required(java.lang.String a0) {}

        public void setTranCommodityCode(java.lang.String a0) {}

        public void setTranCommodityDescription(java.lang.String a0) {}

        public void setTranConsignee(java.lang.String a0) {}

        public void setTranConsigneeId(java.lang.String a0) {}

        public void setTranConsigneeName(java.lang.String a0) {}

        public void setTranCreated(java.lang.String a0) {}

        public void setTranCreator(java.lang.String a0) {}

        public void setTranCscDate(java.lang.String a0) {}

        public void setTranCtrAccFuelLevel(java.lang.String a0) {}

        public void setTranCtrAccNbr(java.lang.String a0) {}

        public void setTranCtrAccTareWeight(java.lang.String a0) {}

        public void setTranCtrAccTypeId(java.lang.String a0) {}

        public void setTranCtrConditionId(java.lang.Object a0) {}

        public void setTranCtrFreightKind(java.lang.String a0) {}

        public void setTranCtrGrossWeight(java.lang.String a0) {}

        public void setTranCtrIsDamaged(java.lang.String a0) {}

        public void setTranCtrIsSealed(java.lang.String a0) {}

        public void setTranCtrMnrStatusId(java.lang.Object a0) {}

        public void setTranCtrNbr(java.lang.String a0) {}

        public void setTranCtrNbrAssigned(java.lang.String a0) {}

        public void setTranCtrNetWeight(java.lang.String a0) {}

        public void setTranCtrOperator(com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator a0) {}

        public void setTranCtrOwnerId(java.lang.String a0) {}

        public void setTranCtrSafeWeight(java.lang.String a0) {}

        public void setTranCtrTareWeight(java.lang.String a0) {}

        public void setTranCtrTicketPosId(java.lang.String a0) {}

        public void setTranCtrTypeId(java.lang.String a0) {}

        public void setTranCtrVGMEntity(java.lang.String a0) {}

        public void setTranCtrVGMWeight(java.lang.String a0) {}

        public void setTranCtrunitGkey(java.lang.String a0) {}

        public void setTranDestination(java.lang.String a0) {}

        public void setTranDischargePoint1(com.talbero.argo.TranDischargePoint1Document.TranDischargePoint1 a0) {}

        public void setTranDischargePoint2(com.talbero.argo.TranDischargePoint2Document.TranDischargePoint2 a0) {}

        public void setTranEndTime(java.lang.Object a0) {}

        public void setTranEqGradeId(java.lang.String a0) {}

        public void setTranEqftrId(java.lang.String a0) {}

        public void setTranEqoAccTypeId(java.lang.String a0) {}

        public void setTranEqoEqHeight(java.lang.String a0) {}

        public void setTranEqoEqIsoGroup(java.lang.String a0) {}

        public void setTranEqoEqLength(java.lang.String a0) {}

        public void setTranEqoNbr(java.lang.String a0) {}

        public void setTranExchangeAreaId(java.lang.String a0) {}

        public void setTranExportReleaseNbr(java.lang.String a0) {}

        public void setTranFlexDate01(java.util.Calendar a0) {}

        public void setTranFlexDate02(java.util.Calendar a0) {}

        public void setTranFlexDate03(java.util.Calendar a0) {}

        public void setTranFlexDate04(java.util.Calendar a0) {}

        public void setTranFlexString01(java.lang.String a0) {}

        public void setTranFlexString02(java.lang.String a0) {}

        public void setTranFlexString03(java.lang.String a0) {}

        public void setTranFlexString04(java.lang.String a0) {}

        public void setTranFlexString05(java.lang.String a0) {}

        public void setTranFlexString06(java.lang.String a0) {}

        public void setTranFlexString07(java.lang.String a0) {}

        public void setTranFlexString08(java.lang.String a0) {}

        public void setTranGradeId(java.lang.String a0) {}

        public void setTranGroupId(java.lang.String a0) {}

        public void setTranHadTrouble(java.lang.String a0) {}

        public void setTranHandled(java.lang.String a0) {}

        public void setTranHazardCodes(java.lang.String a0) {}

        public void setTranHumidityRequired(java.lang.String a0) {}

        public void setTranIdoId(java.lang.String a0) {}

        public void setTranImportReleaseNbr(java.lang.String a0) {}

        public void setTranIsHazard(java.lang.String a0) {}

        public void setTranIsOog(java.lang.String a0) {}

        public void setTranIsPlacarded(java.lang.String a0) {}

        public void setTranIsPlacardedOk(java.lang.String a0) {}

        public void setTranIsXrayRequired(java.lang.String a0) {}

        public void setTranLineId(java.lang.String a0) {}

        public void setTranLoadPoint(com.talbero.argo.TranLoadPointDocument.TranLoadPoint a0) {}

        public void setTranMaterial(java.lang.String a0) {}

        public void setTranMilitaryTcn(java.lang.String a0) {}

        public void setTranMilitaryVNbr(java.lang.String a0) {}

        public void setTranNextStageId(java.lang.String a0) {}

        public void setTranNotes(java.lang.String a0) {}

        public void setTranO2Required(java.lang.String a0) {}

        public void setTranOogBack(java.lang.String a0) {}

        public void setTranOogFront(java.lang.String a0) {}

        public void setTranOogLeft(java.lang.String a0) {}

        public void setTranOogRight(java.lang.String a0) {}

        public void setTranOogTop(java.lang.String a0) {}

        public void setTranOrigin(java.lang.String a0) {}

        public void setTranPinNbr(java.lang.String a0) {}

        public void setTranScAgent(java.lang.String a0) {}

        public void setTranScaleWeight(java.lang.String a0) {}

        public void setTranSealNbr1(java.lang.String a0) {}

        public void setTranSealNbr2(java.lang.String a0) {}

        public void setTranSealNbr3(java.lang.String a0) {}

        public void setTranSealNbr4(java.lang.String a0) {}

        public void setTranSeqNbr(java.lang.Integer a0) {}

        public void setTranShandId(java.lang.String a0) {}

        public void setTranShandId2(java.lang.String a0) {}

        public void setTranShandId3(java.lang.String a0) {}

        public void setTranShipper(java.lang.String a0) {}

        public void setTranShipperId(java.lang.String a0) {}

        public void setTranShipperName(java.lang.String a0) {}

        public void setTranStageId(java.lang.String a0) {}

        public void setTranStartTime(java.lang.Object a0) {}

        public void setTranStatus(java.lang.String a0) {}

        public void setTranSubType(java.lang.String a0) {}

        public void setTranTankRails(java.lang.String a0) {}

        public void setTranTempMax(java.lang.String a0) {}

        public void setTranTempMin(java.lang.String a0) {}

        public void setTranTempObserved(java.lang.String a0) {}

        public void setTranTempRequired(java.lang.String a0) {}

        public void setTranTempSetting(java.lang.String a0) {}

        public void setTranTerminalId(java.lang.String a0) {}

        public void setTranTradeId(java.lang.String a0) {}

        public void setTranTrkcId(java.lang.String a0) {}

        public void setTranTrouble(java.lang.String a0) {}

        public void setTranTroubleStatus(java.lang.String a0) {}

        public void setTranTruckTareWeight(java.lang.String a0) {}

        public void setTranUfvFlexDate01(java.util.Calendar a0) {}

        public void setTranUfvFlexDate02(java.util.Calendar a0) {}

        public void setTranUfvFlexDate03(java.util.Calendar a0) {}

        public void setTranUfvFlexDate04(java.util.Calendar a0) {}

        public void setTranUfvFlexString01(java.lang.String a0) {}

        public void setTranUfvFlexString02(java.lang.String a0) {}

        public void setTranUfvFlexString03(java.lang.String a0) {}

        public void setTranUfvFlexString04(java.lang.String a0) {}

        public void setTranUfvFlexString05(java.lang.String a0) {}

        public void setTranUfvFlexString06(java.lang.String a0) {}

        public void setTranUfvFlexString07(java.lang.String a0) {}

        public void setTranUfvFlexString08(java.lang.String a0) {}

        public void setTranUfvFlexString09(java.lang.String a0) {}

        public void setTranUfvFlexString10(java.lang.String a0) {}

        public void setTranUnitCategory(java.lang.String a0) {}

        public void setTranUnitFlexString01(java.lang.String a0) {}

        public void setTranUnitFlexString02(java.lang.String a0) {}

        public void setTranUnitFlexString03(java.lang.String a0) {}

        public void setTranUnitFlexString04(java.lang.String a0) {}

        public void setTranUnitFlexString05(java.lang.String a0) {}

        public void setTranUnitFlexString06(java.lang.String a0) {}

        public void setTranUnitFlexString07(java.lang.String a0) {}

        public void setTranUnitFlexString08(java.lang.String a0) {}

        public void setTranUnitFlexString09(java.lang.String a0) {}

        public void setTranUnitFlexString10(java.lang.String a0) {}

        public void setTranUnitFlexString11(java.lang.String a0) {}

        public void setTranUnitFlexString12(java.lang.String a0) {}

        public void setTranUnitFlexString13(java.lang.String a0) {}

        public void setTranUnitFlexString14(java.lang.String a0) {}

        public void setTranUnitFlexString15(java.lang.String a0) {}

        public void setTranVentRequired(java.lang.String a0) {}

        public void setTranVentSetting(java.lang.String a0) {}

        public void setTranVentUnits(java.lang.String a0) {}

        public static class TrkTransactionBundle {

            public com.talbero.argo.TranCtrDmgDocument.TranCtrDmg addNewTranCtrDmg() { return null; }

            public com.talbero.argo.TranUnitDocument.TranUnit addNewTranUnit() { return null; }

            public void setTranBundleEquipType(java.lang.String a0) {}
        }
    }
}
