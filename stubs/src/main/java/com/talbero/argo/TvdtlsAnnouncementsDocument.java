// Stand-in for the host platform's com.talbero.argo.TvdtlsAnnouncementsDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TvdtlsAnnouncementsDocument extends com.talbero.argo.XmlBeanElement {

    public static class TvdtlsAnnouncements extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.TvdtlsAnnouncementDocument.TvdtlsAnnouncement addNewTvdtlsAnnouncement() { return addChild("tvdtlsAnnouncement", new com.talbero.argo.TvdtlsAnnouncementDocument.TvdtlsAnnouncement()); }
    }
}
