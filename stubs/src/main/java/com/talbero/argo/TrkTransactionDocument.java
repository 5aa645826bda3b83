// Stand-in for the host platform's com.talbero.argo.TrkTransactionDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TrkTransactionDocument extends com.talbero.argo.XmlBeanElement {

    public static class TrkTransaction extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.MessagesDocument.Messages addNewMessages() { return addChild("messages", new com.talbero.argo.MessagesDocument.Messages()); }

        public com.talbero.argo.TranBlItemDocument.TranBlItem addNewTranBlItem() { return addChild("tranBlItem", new com.talbero.argo.TranBlItemDocument.TranBlItem()); }

        public com.talbero.argo.TranCargoLotDocument.TranCargoLot addNewTranCargoLot() { return addChild("tranCargoLot", new com.talbero.argo.TranCargoLotDocument.TranCargoLot()); }

        public com.talbero.argo.TranCarrierVisitDocument.TranCarrierVisit addNewTranCarrierVisit() { return addChild("tranCarrierVisit", new com.talbero.argo.TranCarrierVisitDocument.TranCarrierVisit()); }

        public com.talbero.argo.TranChsAccDamageDocument.TranChsAccDamage addNewTranChsAccDamage() { return addChild("tranChsAccDamage", new com.talbero.argo.TranChsAccDamageDocument.TranChsAccDamage()); }

        public com.talbero.argo.TranChsDmgDocument.TranChsDmg addNewTranChsDmg() { return addChild("tranChsDmg", new com.talbero.argo.TranChsDmgDocument.TranChsDmg()); }

        public com.talbero.argo.TranChsPositionDocument.TranChsPosition addNewTranChsPosition() { return addChild("tranChsPosition", new com.talbero.argo.TranChsPositionDocument.TranChsPosition()); }

        public com.talbero.argo.TranCommodityDocument.TranCommodity addNewTranCommodity() { return addChild("tranCommodity", new com.talbero.argo.TranCommodityDocument.TranCommodity()); }

        public com.talbero.argo.TranComplexDocument.TranComplex addNewTranComplex() { return addChild("tranComplex", new com.talbero.argo.TranComplexDocument.TranComplex()); }

        public com.talbero.argo.TranCrgDmgDocument.TranCrgDmg addNewTranCrgDmg() { return addChild("tranCrgDmg", new com.talbero.argo.TranCrgDmgDocument.TranCrgDmg()); }

        public com.talbero.argo.TranCtrAccDamageDocument.TranCtrAccDamage addNewTranCtrAccDamage() { return addChild("tranCtrAccDamage", new com.talbero.argo.TranCtrAccDamageDocument.TranCtrAccDamage()); }

        public com.talbero.argo.TranCtrDmgDocument.TranCtrDmg addNewTranCtrDmg() { return addChild("tranCtrDmg", new com.talbero.argo.TranCtrDmgDocument.TranCtrDmg()); }

        public com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator addNewTranCtrOperator() { return addChild("tranCtrOperator", new com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator()); }

        public com.talbero.argo.TranCtrPositionDocument.TranCtrPosition addNewTranCtrPosition() { return addChild("tranCtrPosition", new com.talbero.argo.TranCtrPositionDocument.TranCtrPosition()); }

        public com.talbero.argo.TranDischargePoint1Document.TranDischargePoint1 addNewTranDischargePoint1() { return addChild("tranDischargePoint1", new com.talbero.argo.TranDischargePoint1Document.TranDischargePoint1()); }

        public com.talbero.argo.TranDischargePoint2Document.TranDischargePoint2 addNewTranDischargePoint2() { return addChild("tranDischargePoint2", new com.talbero.argo.TranDischargePoint2Document.TranDischargePoint2()); }

        public com.talbero.argo.TranEqoDocument.TranEqo addNewTranEqo() { return addChild("tranEqo", new com.talbero.argo.TranEqoDocument.TranEqo()); }

        public com.talbero.argo.TranEqoItemDocument.TranEqoItem addNewTranEqoItem() { return addChild("tranEqoItem", new com.talbero.argo.TranEqoItemDocument.TranEqoItem()); }

        public com.talbero.argo.GateLaneType addNewTranExchangeLane() { return addChild("tranExchangeLane", new com.talbero.argo.GateLaneType()); }

        public com.talbero.argo.TranFacilityDocument.TranFacility addNewTranFacility() { return addChild("tranFacility", new com.talbero.argo.TranFacilityDocument.TranFacility()); }

        public com.talbero.argo.TranHazardDocument.TranHazard addNewTranHazard() { return addChild("tranHazard", new com.talbero.argo.TranHazardDocument.TranHazard()); }

        public com.talbero.argo.TranLoadPointDocument.TranLoadPoint addNewTranLoadPoint() { return addChild("tranLoadPoint", new com.talbero.argo.TranLoadPointDocument.TranLoadPoint()); }

        public com.talbero.argo.TranOperatorDocument.TranOperator addNewTranOperator() { return addChild("tranOperator", new com.talbero.argo.TranOperatorDocument.TranOperator()); }

        public com.talbero.argo.TranRequiredStagesDocument.TranRequiredStages addNewTranRequiredStages() { return addChild("tranRequiredStages", new com.talbero.argo.TranRequiredStagesDocument.TranRequiredStages()); }

        public com.talbero.argo.TranUnitDocument.TranUnit addNewTranUnit() { return addChild("tranUnit", new com.talbero.argo.TranUnitDocument.TranUnit()); }

        public com.talbero.argo.TranUnitBlsDocument.TranUnitBls addNewTranUnitBls() { return addChild("tranUnitBls", new com.talbero.argo.TranUnitBlsDocument.TranUnitBls()); }

        public com.talbero.argo.TrkTransactionDocument.TrkTransaction.TrkTransactionBundle addNewTrkTransactionBundle() { return addChild("trkTransactionBundle", new com.talbero.argo.TrkTransactionDocument.TrkTransaction.TrkTransactionBundle()); }

        public com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator getTranCtrOperator() { return child("tranCtrOperator"); }

        public void setTranNbr(java.lang.String a0) { setAttr("tranNbr", a0); }

        public void setTranTruckerFriendlySubType(java.lang.String a0) { setAttr("tranTruckerFriendlySubType", a0); }

        public void setTranCtrTruckPosition(java.lang.String a0) { setAttr("tranCtrTruckPosition", a0); }

        public void setTranCtrDoorDirection(java.lang.String a0) { setAttr("tranCtrDoorDirection", a0); }

        public void setTranAppointmentNbr(java.lang.String a0) { setAttr("tranAppointmentNbr", a0); }

        public void setTranAppointmentState(java.lang.String a0) { setAttr("tranAppointmentState", a0); }

        public void setTranBLItemYardPos(java.lang.String a0) { setAttr("tranBLItemYardPos", a0); }

        public void setTranBlItemQtyMoved(java.lang.String a0) { setAttr("tranBlItemQtyMoved", a0); }

        public void setTranBlNbr(java.lang.String a0) { setAttr("tranBlNbr", a0); }

        public void setTranCancelCode(java.lang.String a0) { setAttr("tranCancelCode", a0); }

        public void setTranCargoServiceOrderItem(java.lang.String a0) { setAttr("tranCargoServiceOrderItem", a0); }

        public void setTranCargoServiceOrderNbr(java.lang.String a0) { setAttr("tranCargoServiceOrderNbr", a0); }

        public void setTranChanged(java.lang.String a0) { setAttr("tranChanged", a0); }

        public void setTranChanger(java.lang.String a0) { setAttr("tranChanger", a0); }

        public void setTranChsAccFuelLevel(java.lang.String a0) { setAttr("tranChsAccFuelLevel", a0); }

        public void setTranChsAccNbr(java.lang.String a0) { setAttr("tranChsAccNbr", a0); }

        public void setTranChsAccTareWeight(java.lang.String a0) { setAttr("tranChsAccTareWeight", a0); }

        public void setTranChsAccTypeId(java.lang.String a0) { setAttr("tranChsAccTypeId", a0); }

        public void setTranChsIsDamaged(java.lang.String a0) { setAttr("tranChsIsDamaged", a0); }

        public void setTranChsIsOwners(java.lang.String a0) { setAttr("tranChsIsOwners", a0); }

        public void setTranChsLicenseNbr(java.lang.String a0) { setAttr("tranChsLicenseNbr", a0); }

        public void setTranChsNbr(java.lang.String a0) { setAttr("tranChsNbr", a0); }

        public void setTranChsNbrAssigned(java.lang.String a0) { setAttr("tranChsNbrAssigned", a0); }

        public void setTranChsOwnerId(java.lang.String a0) { setAttr("tranChsOwnerId", a0); }

        public void setTranChsSafeWeight(java.lang.String a0) { setAttr("tranChsSafeWeight", a0); }

        public void setTranChsTareWeight(java.lang.String a0) { setAttr("tranChsTareWeight", a0); }

        public void setTranChsTypeId(java.lang.String a0) { setAttr("tranChsTypeId", a0); }

        public void setTranChsunitGkey(java.lang.String a0) { setAttr("tranChsunitGkey", a0); }

        public void setTranCo2Required(java.lang.String a0) { setAttr("tranCo2Required", a0); }

        public void setTranCommodityCode(java.lang.String a0) { setAttr("tranCommodityCode", a0); }

        public void setTranCommodityDescription(java.lang.String a0) { setAttr("tranCommodityDescription", a0); }

        public void setTranConsignee(java.lang.String a0) { setAttr("tranConsignee", a0); }

        public void setTranConsigneeId(java.lang.String a0) { setAttr("tranConsigneeId", a0); }

        public void setTranConsigneeName(java.lang.String a0) { setAttr("tranConsigneeName", a0); }

        public void setTranCreated(java.lang.String a0) { setAttr("tranCreated", a0); }

        public void setTranCreator(java.lang.String a0) { setAttr("tranCreator", a0); }

        public void setTranCscDate(java.lang.String a0) { setAttr("tranCscDate", a0); }

        public void setTranCtrAccFuelLevel(java.lang.String a0) { setAttr("tranCtrAccFuelLevel", a0); }

        public void setTranCtrAccNbr(java.lang.String a0) { setAttr("tranCtrAccNbr", a0); }

        public void setTranCtrAccTareWeight(java.lang.String a0) { setAttr("tranCtrAccTareWeight", a0); }

        public void setTranCtrAccTypeId(java.lang.String a0) { setAttr("tranCtrAccTypeId", a0); }

        public void setTranCtrConditionId(java.lang.Object a0) { setAttr("tranCtrConditionId", a0); }

        public void setTranCtrFreightKind(java.lang.String a0) { setAttr("tranCtrFreightKind", a0); }

        public void setTranCtrGrossWeight(java.lang.String a0) { setAttr("tranCtrGrossWeight", a0); }

        public void setTranCtrIsDamaged(java.lang.String a0) { setAttr("tranCtrIsDamaged", a0); }

        public void setTranCtrIsSealed(java.lang.String a0) { setAttr("tranCtrIsSealed", a0); }

        public void setTranCtrMnrStatusId(java.lang.Object a0) { setAttr("tranCtrMnrStatusId", a0); }

        public void setTranCtrNbr(java.lang.String a0) { setAttr("tranCtrNbr", a0); }

        public void setTranCtrNbrAssigned(java.lang.String a0) { setAttr("tranCtrNbrAssigned", a0); }

        public void setTranCtrNetWeight(java.lang.String a0) { setAttr("tranCtrNetWeight", a0); }

        public void setTranCtrOperator(com.talbero.argo.TranCtrOperatorDocument.TranCtrOperator a0) { setAttr("tranCtrOperator", a0); }

        public void setTranCtrOwnerId(java.lang.String a0) { setAttr("tranCtrOwnerId", a0); }

        public void setTranCtrSafeWeight(java.lang.String a0) { setAttr("tranCtrSafeWeight", a0); }

        public void setTranCtrTareWeight(java.lang.String a0) { setAttr("tranCtrTareWeight", a0); }

        public void setTranCtrTicketPosId(java.lang.String a0) { setAttr("tranCtrTicketPosId", a0); }

        public void setTranCtrTypeId(java.lang.String a0) { setAttr("tranCtrTypeId", a0); }

        public void setTranCtrVGMEntity(java.lang.String a0) { setAttr("tranCtrVGMEntity", a0); }

        public void setTranCtrVGMWeight(java.lang.String a0) { setAttr("tranCtrVGMWeight", a0); }

        public void setTranCtrunitGkey(java.lang.String a0) { setAttr("tranCtrunitGkey", a0); }

        public void setTranDestination(java.lang.String a0) { setAttr("tranDestination", a0); }

        public void setTranDischargePoint1(com.talbero.argo.TranDischargePoint1Document.TranDischargePoint1 a0) { setAttr("tranDischargePoint1", a0); }

        public void setTranDischargePoint2(com.talbero.argo.TranDischargePoint2Document.TranDischargePoint2 a0) { setAttr("tranDischargePoint2", a0); }

        public void setTranEndTime(java.lang.Object a0) { setAttr("tranEndTime", a0); }

        public void setTranEqGradeId(java.lang.String a0) { setAttr("tranEqGradeId", a0); }

        public void setTranEqftrId(java.lang.String a0) { setAttr("tranEqftrId", a0); }

        public void setTranEqoAccTypeId(java.lang.String a0) { setAttr("tranEqoAccTypeId", a0); }

        public void setTranEqoEqHeight(java.lang.String a0) { setAttr("tranEqoEqHeight", a0); }

        public void setTranEqoEqIsoGroup(java.lang.String a0) { setAttr("tranEqoEqIsoGroup", a0); }

        public void setTranEqoEqLength(java.lang.String a0) { setAttr("tranEqoEqLength", a0); }

        public void setTranEqoNbr(java.lang.String a0) { setAttr("tranEqoNbr", a0); }

        public void setTranExchangeAreaId(java.lang.String a0) { setAttr("tranExchangeAreaId", a0); }

        public void setTranExportReleaseNbr(java.lang.String a0) { setAttr("tranExportReleaseNbr", a0); }

        public void setTranFlexDate01(java.util.Calendar a0) { setAttr("tranFlexDate01", a0); }

        public void setTranFlexDate02(java.util.Calendar a0) { setAttr("tranFlexDate02", a0); }

        public void setTranFlexDate03(java.util.Calendar a0) { setAttr("tranFlexDate03", a0); }

        public void setTranFlexDate04(java.util.Calendar a0) { setAttr("tranFlexDate04", a0); }

        public void setTranFlexString01(java.lang.String a0) { setAttr("tranFlexString01", a0); }

        public void setTranFlexString02(java.lang.String a0) { setAttr("tranFlexString02", a0); }

        public void setTranFlexString03(java.lang.String a0) { setAttr("tranFlexString03", a0); }

        public void setTranFlexString04(java.lang.String a0) { setAttr("tranFlexString04", a0); }

        public void setTranFlexString05(java.lang.String a0) { setAttr("tranFlexString05", a0); }

        public void setTranFlexString06(java.lang.String a0) { setAttr("tranFlexString06", a0); }

        public void setTranFlexString07(java.lang.String a0) { setAttr("tranFlexString07", a0); }

        public void setTranFlexString08(java.lang.String a0) { setAttr("tranFlexString08", a0); }

        public void setTranGradeId(java.lang.String a0) { setAttr("tranGradeId", a0); }

        public void setTranGroupId(java.lang.String a0) { setAttr("tranGroupId", a0); }

        public void setTranHadTrouble(java.lang.String a0) { setAttr("tranHadTrouble", a0); }

        public void setTranHandled(java.lang.String a0) { setAttr("tranHandled", a0); }

        public void setTranHazardCodes(java.lang.String a0) { setAttr("tranHazardCodes", a0); }

        public void setTranHumidityRequired(java.lang.String a0) { setAttr("tranHumidityRequired", a0); }

        public void setTranIdoId(java.lang.String a0) { setAttr("tranIdoId", a0); }

        public void setTranImportReleaseNbr(java.lang.String a0) { setAttr("tranImportReleaseNbr", a0); }

        public void setTranIsHazard(java.lang.String a0) { setAttr("tranIsHazard", a0); }

        public void setTranIsOog(java.lang.String a0) { setAttr("tranIsOog", a0); }

        public void setTranIsPlacarded(java.lang.String a0) { setAttr("tranIsPlacarded", a0); }

        public void setTranIsPlacardedOk(java.lang.String a0) { setAttr("tranIsPlacardedOk", a0); }

        public void setTranIsXrayRequired(java.lang.String a0) { setAttr("tranIsXrayRequired", a0); }

        public void setTranLineId(java.lang.String a0) { setAttr("tranLineId", a0); }

        public void setTranLoadPoint(com.talbero.argo.TranLoadPointDocument.TranLoadPoint a0) { setAttr("tranLoadPoint", a0); }

        public void setTranMaterial(java.lang.String a0) { setAttr("tranMaterial", a0); }

        public void setTranMilitaryTcn(java.lang.String a0) { setAttr("tranMilitaryTcn", a0); }

        public void setTranMilitaryVNbr(java.lang.String a0) { setAttr("tranMilitaryVNbr", a0); }

        public void setTranNextStageId(java.lang.String a0) { setAttr("tranNextStageId", a0); }

        public void setTranNotes(java.lang.String a0) { setAttr("tranNotes", a0); }

        public void setTranO2Required(java.lang.String a0) { setAttr("tranO2Required", a0); }

        public void setTranOogBack(java.lang.String a0) { setAttr("tranOogBack", a0); }

        public void setTranOogFront(java.lang.String a0) { setAttr("tranOogFront", a0); }

        public void setTranOogLeft(java.lang.String a0) { setAttr("tranOogLeft", a0); }

        public void setTranOogRight(java.lang.String a0) { setAttr("tranOogRight", a0); }

        public void setTranOogTop(java.lang.String a0) { setAttr("tranOogTop", a0); }

        public void setTranOrigin(java.lang.String a0) { setAttr("tranOrigin", a0); }

        public void setTranPinNbr(java.lang.String a0) { setAttr("tranPinNbr", a0); }

        public void setTranScAgent(java.lang.String a0) { setAttr("tranScAgent", a0); }

        public void setTranScaleWeight(java.lang.String a0) { setAttr("tranScaleWeight", a0); }

        public void setTranSealNbr1(java.lang.String a0) { setAttr("tranSealNbr1", a0); }

        public void setTranSealNbr2(java.lang.String a0) { setAttr("tranSealNbr2", a0); }

        public void setTranSealNbr3(java.lang.String a0) { setAttr("tranSealNbr3", a0); }

        public void setTranSealNbr4(java.lang.String a0) { setAttr("tranSealNbr4", a0); }

        public void setTranSeqNbr(java.lang.Integer a0) { setAttr("tranSeqNbr", a0); }

        public void setTranShandId(java.lang.String a0) { setAttr("tranShandId", a0); }

        public void setTranShandId2(java.lang.String a0) { setAttr("tranShandId2", a0); }

        public void setTranShandId3(java.lang.String a0) { setAttr("tranShandId3", a0); }

        public void setTranShipper(java.lang.String a0) { setAttr("tranShipper", a0); }

        public void setTranShipperId(java.lang.String a0) { setAttr("tranShipperId", a0); }

        public void setTranShipperName(java.lang.String a0) { setAttr("tranShipperName", a0); }

        public void setTranStageId(java.lang.String a0) { setAttr("tranStageId", a0); }

        public void setTranStartTime(java.lang.Object a0) { setAttr("tranStartTime", a0); }

        public void setTranStatus(java.lang.String a0) { setAttr("tranStatus", a0); }

        public void setTranSubType(java.lang.String a0) { setAttr("tranSubType", a0); }

        public void setTranTankRails(java.lang.String a0) { setAttr("tranTankRails", a0); }

        public void setTranTempMax(java.lang.String a0) { setAttr("tranTempMax", a0); }

        public void setTranTempMin(java.lang.String a0) { setAttr("tranTempMin", a0); }

        public void setTranTempObserved(java.lang.String a0) { setAttr("tranTempObserved", a0); }

        public void setTranTempRequired(java.lang.String a0) { setAttr("tranTempRequired", a0); }

        public void setTranTempSetting(java.lang.String a0) { setAttr("tranTempSetting", a0); }

        public void setTranTerminalId(java.lang.String a0) { setAttr("tranTerminalId", a0); }

        public void setTranTradeId(java.lang.String a0) { setAttr("tranTradeId", a0); }

        public void setTranTrkcId(java.lang.String a0) { setAttr("tranTrkcId", a0); }

        public void setTranTrouble(java.lang.String a0) { setAttr("tranTrouble", a0); }

        public void setTranTroubleStatus(java.lang.String a0) { setAttr("tranTroubleStatus", a0); }

        public void setTranTruckTareWeight(java.lang.String a0) { setAttr("tranTruckTareWeight", a0); }

        public void setTranUfvFlexDate01(java.util.Calendar a0) { setAttr("tranUfvFlexDate01", a0); }

        public void setTranUfvFlexDate02(java.util.Calendar a0) { setAttr("tranUfvFlexDate02", a0); }

        public void setTranUfvFlexDate03(java.util.Calendar a0) { setAttr("tranUfvFlexDate03", a0); }

        public void setTranUfvFlexDate04(java.util.Calendar a0) { setAttr("tranUfvFlexDate04", a0); }

        public void setTranUfvFlexString01(java.lang.String a0) { setAttr("tranUfvFlexString01", a0); }

        public void setTranUfvFlexString02(java.lang.String a0) { setAttr("tranUfvFlexString02", a0); }

        public void setTranUfvFlexString03(java.lang.String a0) { setAttr("tranUfvFlexString03", a0); }

        public void setTranUfvFlexString04(java.lang.String a0) { setAttr("tranUfvFlexString04", a0); }

        public void setTranUfvFlexString05(java.lang.String a0) { setAttr("tranUfvFlexString05", a0); }

        public void setTranUfvFlexString06(java.lang.String a0) { setAttr("tranUfvFlexString06", a0); }

        public void setTranUfvFlexString07(java.lang.String a0) { setAttr("tranUfvFlexString07", a0); }

        public void setTranUfvFlexString08(java.lang.String a0) { setAttr("tranUfvFlexString08", a0); }

        public void setTranUfvFlexString09(java.lang.String a0) { setAttr("tranUfvFlexString09", a0); }

        public void setTranUfvFlexString10(java.lang.String a0) { setAttr("tranUfvFlexString10", a0); }

        public void setTranUnitCategory(java.lang.String a0) { setAttr("tranUnitCategory", a0); }

        public void setTranUnitFlexString01(java.lang.String a0) { setAttr("tranUnitFlexString01", a0); }

        public void setTranUnitFlexString02(java.lang.String a0) { setAttr("tranUnitFlexString02", a0); }

        public void setTranUnitFlexString03(java.lang.String a0) { setAttr("tranUnitFlexString03", a0); }

        public void setTranUnitFlexString04(java.lang.String a0) { setAttr("tranUnitFlexString04", a0); }

        public void setTranUnitFlexString05(java.lang.String a0) { setAttr("tranUnitFlexString05", a0); }

        public void setTranUnitFlexString06(java.lang.String a0) { setAttr("tranUnitFlexString06", a0); }

        public void setTranUnitFlexString07(java.lang.String a0) { setAttr("tranUnitFlexString07", a0); }

        public void setTranUnitFlexString08(java.lang.String a0) { setAttr("tranUnitFlexString08", a0); }

        public void setTranUnitFlexString09(java.lang.String a0) { setAttr("tranUnitFlexString09", a0); }

        public void setTranUnitFlexString10(java.lang.String a0) { setAttr("tranUnitFlexString10", a0); }

        public void setTranUnitFlexString11(java.lang.String a0) { setAttr("tranUnitFlexString11", a0); }

        public void setTranUnitFlexString12(java.lang.String a0) { setAttr("tranUnitFlexString12", a0); }

        public void setTranUnitFlexString13(java.lang.String a0) { setAttr("tranUnitFlexString13", a0); }

        public void setTranUnitFlexString14(java.lang.String a0) { setAttr("tranUnitFlexString14", a0); }

        public void setTranUnitFlexString15(java.lang.String a0) { setAttr("tranUnitFlexString15", a0); }

        public void setTranVentRequired(java.lang.String a0) { setAttr("tranVentRequired", a0); }

        public void setTranVentSetting(java.lang.String a0) { setAttr("tranVentSetting", a0); }

        public void setTranVentUnits(java.lang.String a0) { setAttr("tranVentUnits", a0); }

        public static class TrkTransactionBundle extends com.talbero.argo.XmlBeanElement {

            public com.talbero.argo.TranCtrDmgDocument.TranCtrDmg addNewTranCtrDmg() { return addChild("tranCtrDmg", new com.talbero.argo.TranCtrDmgDocument.TranCtrDmg()); }

            public com.talbero.argo.TranUnitDocument.TranUnit addNewTranUnit() { return addChild("tranUnit", new com.talbero.argo.TranUnitDocument.TranUnit()); }

            public void setTranBundleEquipType(java.lang.String a0) { setAttr("tranBundleEquipType", a0); }
        }
    }
}
