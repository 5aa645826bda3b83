// Stand-in for the host platform's com.talbero.argo.TruckVisitDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TruckVisitDocument extends com.talbero.argo.XmlBeanElement {

    public static class TruckVisit extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.TvdtlsAnnouncementsDocument.TvdtlsAnnouncements addNewTvdtlsAnnouncements() { return addChild("tvdtlsAnnouncements", new com.talbero.argo.TvdtlsAnnouncementsDocument.TvdtlsAnnouncements()); }

        public com.talbero.argo.GateLaneType addNewTvdtlsEntryLane() { return addChild("tvdtlsEntryLane", new com.talbero.argo.GateLaneType()); }

        public com.talbero.argo.GateLaneType addNewTvdtlsExchangeLane() { return addChild("tvdtlsExchangeLane", new com.talbero.argo.GateLaneType()); }

        public com.talbero.argo.GateLaneType addNewTvdtlsExitLane() { return addChild("tvdtlsExitLane", new com.talbero.argo.GateLaneType()); }

        public com.talbero.argo.TvdtlsRequiredStagesDocument.TvdtlsRequiredStages addNewTvdtlsRequiredStages() { return addChild("tvdtlsRequiredStages", new com.talbero.argo.TvdtlsRequiredStagesDocument.TvdtlsRequiredStages()); }

        public com.talbero.argo.GateLaneType addNewTvdtlsTroubleLane() { return addChild("tvdtlsTroubleLane", new com.talbero.argo.GateLaneType()); }

        public void setTvdtlsAnnouncements(com.talbero.argo.TvdtlsAnnouncementsDocument.TvdtlsAnnouncements a0) { setAttr("tvdtlsAnnouncements", a0); }

        public void setTvdtlsAppointmentNbr(java.lang.String a0) { setAttr("tvdtlsAppointmentNbr", a0); }

        public void setTvdtlsAppointmentState(java.lang.String a0) { setAttr("tvdtlsAppointmentState", a0); }

        public void setTvdtlsBatNbr(java.lang.String a0) { setAttr("tvdtlsBatNbr", a0); }

        public void setTvdtlsDriverCardId(java.lang.String a0) { setAttr("tvdtlsDriverCardId", a0); }

        public void setTvdtlsDriverLicenseNbr(java.lang.String a0) { setAttr("tvdtlsDriverLicenseNbr", a0); }

        public void setTvdtlsDriverName(java.lang.String a0) { setAttr("tvdtlsDriverName", a0); }

        public void setTvdtlsDuration(java.lang.String a0) { setAttr("tvdtlsDuration", a0); }

        public void setTvdtlsFlexDate01(java.util.Calendar a0) { setAttr("tvdtlsFlexDate01", a0); }

        public void setTvdtlsFlexDate02(java.util.Calendar a0) { setAttr("tvdtlsFlexDate02", a0); }

        public void setTvdtlsFlexString01(java.lang.String a0) { setAttr("tvdtlsFlexString01", a0); }

        public void setTvdtlsFlexString02(java.lang.String a0) { setAttr("tvdtlsFlexString02", a0); }

        public void setTvdtlsFlexString03(java.lang.String a0) { setAttr("tvdtlsFlexString03", a0); }

        public void setTvdtlsFlexString04(java.lang.String a0) { setAttr("tvdtlsFlexString04", a0); }

        public void setTvdtlsFlexString05(java.lang.String a0) { setAttr("tvdtlsFlexString05", a0); }

        public void setTvdtlsFlexString06(java.lang.String a0) { setAttr("tvdtlsFlexString06", a0); }

        public void setTvdtlsFlexString07(java.lang.String a0) { setAttr("tvdtlsFlexString07", a0); }

        public void setTvdtlsFlexString08(java.lang.String a0) { setAttr("tvdtlsFlexString08", a0); }

        public void setTvdtlsGosTvKey(java.lang.Long a0) { setAttr("tvdtlsGosTvKey", a0); }

        public void setTvdtlsLicNbr(java.lang.String a0) { setAttr("tvdtlsLicNbr", a0); }

        public void setTvdtlsNextExchangeAreaId(java.lang.String a0) { setAttr("tvdtlsNextExchangeAreaId", a0); }

        public void setTvdtlsNextStageId(java.lang.String a0) { setAttr("tvdtlsNextStageId", a0); }

        public void setTvdtlsScaleWeight(java.lang.String a0) { setAttr("tvdtlsScaleWeight", a0); }

        public void setTvdtlsTrkCompany(java.lang.String a0) { setAttr("tvdtlsTrkCompany", a0); }

        public void setTvdtlsTrkCompanyName(java.lang.String a0) { setAttr("tvdtlsTrkCompanyName", a0); }

        public void setTvdtlsTrkEndTime(java.lang.Object a0) { setAttr("tvdtlsTrkEndTime", a0); }

        public void setTvdtlsTrkId(java.lang.String a0) { setAttr("tvdtlsTrkId", a0); }

        public void setTvdtlsTrkStartTime(java.lang.Object a0) { setAttr("tvdtlsTrkStartTime", a0); }

        public void setTvdtlsTruckId(java.lang.String a0) { setAttr("tvdtlsTruckId", a0); }

        public void setTvdtlsTvKey(java.lang.Long a0) { setAttr("tvdtlsTvKey", a0); }

        public void setTvdtlsYardCompletionTime(java.lang.Object a0) { setAttr("tvdtlsYardCompletionTime", a0); }
    }
}
