<?xml version="1.0" encoding="UTF-8"?>
<!--
  The default layout of a printed gate document: Document.transformData loads it from the class path
  (RoadBizUtil.convertXMLFileToString) when the document's type has no layout of its own, and hands it
  with the document's data to the print service. The plainest layout: the document's data as it is.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
    <xsl:template match="/">
        <xsl:copy-of select="."/>
    </xsl:template>
</xsl:stylesheet>
