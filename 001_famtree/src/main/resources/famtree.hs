<?xml version="1.0" encoding="UTF-8"?>
<helpset version="2.0">
	<title>Hilfe zu Family Tree</title>
	<maps>
		<homeID>0_intro_html</homeID>
		<mapref location="help/map.jhm"/>
	</maps>
	<view>
		<name>TOC</name>
		<label>Inhalt</label>
		<type>javax.help.TOCView</type>
		<data>help/toc.xml</data>
	</view>
</helpset>
