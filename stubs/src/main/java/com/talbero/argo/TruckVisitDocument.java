// Stand-in for the host platform's com.talbero.argo.TruckVisitDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TruckVisitDocument {

    public static class TruckVisit {

        public com.talbero.argo.TvdtlsAnnouncementsDocument.TvdtlsAnnouncements addNewTvdtlsAnnouncements() { return null; }

        public com.talbero.argo.GateLaneType addNewTvdtlsEntryLane() { return null; }

        public com.talbero.argo.GateLaneType addNewTvdtlsExchangeLane() { return null; }

        public com.talbero.argo.GateLaneType addNewTvdtlsExitLane() { return null; }

        public com.talbero.argo.TvdtlsRequiredStagesDocument.TvdtlsRequiredStages addNewTvdtlsRequiredStages() { return null; }

        public com.talbero.argo.GateLaneType addNewTvdtlsTroubleLane() { return null; }

        public void setTvdtlsAnnouncements(com.talbero.argo.TvdtlsAnnouncementsDocument.TvdtlsAnnouncements a0) {}

        public void setTvdtlsAppointmentNbr(java.lang.String a0) {}

        public void setTvdtlsAppointmentState(java.lang.String a0) {}

        public void setTvdtlsBatNbr(java.lang.String a0) {}

        public void setTvdtlsDriverCardId(java.lang.String a0) {}

        public void setTvdtlsDriverLicenseNbr(java.lang.String a0) {}

        public void setTvdtlsDriverName(java.lang.String a0) {}

        public void setTvdtlsDuration(java.lang.String a0) {}

        public void setTvdtlsFlexDate01(java.util.Calendar a0) {}

        public void setTvdtlsFlexDate02(java.util.Calendar a0) {}

        public void setTvdtlsFlexString01(java.lang.String a0) {}

        public void setTvdtlsFlexString02(java.lang.String a0) {}

        public void setTvdtlsFlexString03(java.lang.String a0) {}

        public void setTvdtlsFlexString04(java.lang.String a0) {}

        public void setTvdtlsFlexString05(java.lang.String a0) {}

        public void setTvdtlsFlexString06(java.lang.String a0) {}

        public void setTvdtlsFlexString07(java.lang.String a0) {}

        public void setTvdtlsFlexString08(java.lang.String a0) {}

        public void setTvdtlsGosTvKey(java.lang.Long a0) {}

        public void setTvdtlsLicNbr(java.lang.String a0) {}

        public void setTvdtlsNextExchangeAreaId(java.lang.String a0) {}

        public void setTvdtlsNextStageId(java.lang.String a0) {}

        public void setTvdtlsScaleWeight(java.lang.String a0) {}

        public void setTvdtlsTrkCompany(java.lang.String a0) {}

        public void setTvdtlsTrkCompanyName(java.lang.String a0) {}

        public void setTvdtlsTrkEndTime(java.lang.Object a0) {}

        public void setTvdtlsTrkId(java.lang.String a0) {}

        public void setTvdtlsTrkStartTime(java.lang.Object a0) {}

        public void setTvdtlsTruckId(java.lang.String a0) {}

        public void setTvdtlsTvKey(java.lang.Long a0) {}

        public void setTvdtlsYardCompletionTime(java.lang.Object a0) {}
    }
}
