// Stand-in for the host platform's com.talbero.argo.TvdtlsAnnouncementDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TvdtlsAnnouncementDocument {

    public static class TvdtlsAnnouncement {

        public void setSubject(java.lang.Object a0) {}

        public void setText(java.lang.Object a0) {}
    }
}
