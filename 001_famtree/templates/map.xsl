<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="US-ASCII"/>
	<xsl:template match="/familytree">
		<html>
			<head><title><xsl:value-of select="@id"/></title><link rel="stylesheet" href="style.css"/></head>
			<body>
				<h1>Stammbaum <xsl:value-of select="@id"/></h1>
				<p><a href="index.html">Übersicht</a></p>
				<img src="@IMAGE@" usemap="#stammbaum" alt="Stammbaum"/>
				<map name="stammbaum">
@AREAS@
				</map>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
