<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="US-ASCII"/>
	<xsl:param name="member-id"/>
	<xsl:template name="link">
		<xsl:param name="id"/>
		<xsl:for-each select="/familytree/member[@id = $id]">
			<a href="person-{@id}.html"><xsl:value-of select="@nickname"/>&#160;<xsl:value-of select="@name"/></a>
		</xsl:for-each>
	</xsl:template>
	<xsl:template match="/familytree">
		<xsl:for-each select="member[@id = $member-id]">
			<html>
				<head><title><xsl:value-of select="@nickname"/>&#160;<xsl:value-of select="@name"/></title><link rel="stylesheet" href="style.css"/></head>
				<body>
					<h1><xsl:value-of select="title"/>&#160;<xsl:value-of select="@nickname"/>&#160;<xsl:value-of select="@name"/></h1>
					<table>
						<tr><th>Vornamen</th><td><xsl:value-of select="fullname"/></td></tr>
						<tr><th>Geboren</th><td><xsl:value-of select="birth-date"/>&#160;<xsl:value-of select="birth-place"/></td></tr>
						<tr><th>Geburtsname</th><td><xsl:value-of select="birth-name"/></td></tr>
						<tr><th>Gestorben</th><td><xsl:value-of select="death-date"/>&#160;<xsl:value-of select="death-place"/></td></tr>
						<tr><th>Vater</th><td><xsl:call-template name="link"><xsl:with-param name="id" select="father/@id"/></xsl:call-template></td></tr>
						<tr><th>Mutter</th><td><xsl:call-template name="link"><xsl:with-param name="id" select="mother/@id"/></xsl:call-template></td></tr>
						<xsl:for-each select="partner">
							<tr><th>Partner</th><td><xsl:call-template name="link"><xsl:with-param name="id" select="@id"/></xsl:call-template>
								<xsl:if test="@start"> (seit <xsl:value-of select="@start"/>)</xsl:if></td></tr>
							<xsl:for-each select="child">
								<tr><th>Kind</th><td><xsl:call-template name="link"><xsl:with-param name="id" select="@id"/></xsl:call-template></td></tr>
							</xsl:for-each>
						</xsl:for-each>
					</table>
					<p><xsl:value-of select="vitae"/></p>
					<xsl:for-each select="image">
						<div class="image"><img src="images/{@href}" alt="{.}"/><br/><xsl:value-of select="@no"/>&#160;<xsl:value-of select="."/></div>
					</xsl:for-each>
					<p><a href="index.html">Übersicht</a> | <a href="map.html">Bildkarte</a></p>
				</body>
			</html>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
