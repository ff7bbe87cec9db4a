<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="US-ASCII"/>
	<xsl:template match="/familytree">
		<html>
			<head><title><xsl:value-of select="@id"/></title><link rel="stylesheet" href="style.css"/></head>
			<body>
				<h1>Stammbaum <xsl:value-of select="@id"/></h1>
				<p><a href="map.html">Bildkarte des Stammbaums</a></p>
				<ul>
					<xsl:for-each select="member">
						<xsl:sort select="@name"/>
						<li><a href="person-{@id}.html"><xsl:value-of select="@nickname"/>&#160;<xsl:value-of select="@name"/></a>
							<xsl:if test="birth-date != ''"> (* <xsl:value-of select="birth-date"/>)</xsl:if></li>
					</xsl:for-each>
				</ul>
				<p class="author"><xsl:value-of select="author"/>, <xsl:value-of select="version"/></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
