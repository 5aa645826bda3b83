// Stand-in for the host platform's com.talbero.argo.TvdtlsAnnouncementsDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TvdtlsAnnouncementsDocument {

    public static class TvdtlsAnnouncements {

        public com.talbero.argo.TvdtlsAnnouncementDocument.TvdtlsAnnouncement addNewTvdtlsAnnouncement() { return null; }
    }
}
