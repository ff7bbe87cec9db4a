/*
 * Builds HTML image-map pages from a template. For each map file the template lists that exists,
 * it writes an image of the current tree, copies a temporary HTML file line by line into the final
 * map file while substituting the image name and a generated list of area elements, and then
 * deletes the temporary file. createMapArea takes member positions and sizes from the
 * application's layouter.
 */
package de.tordenix.famtree.persist.file;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.gui.GuiMember;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.templates.Template;
import de.tordenix.famtree.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ImageMapWriter
{

	private static Logger logger = Log.getLogger(ImageMapWriter.class); 
	private AppFrame application;
	private Template template;
	private File projectDir;
	
	public ImageMapWriter(AppFrame appl, Template template, File projectDir)
	{
		super();
		this.application = appl;
		this.template = template;
		this.projectDir = projectDir;
	}
	
	public void start()
	{
		// Without an application, a template and a project directory, nothing is written.
		if(application == null || template == null || projectDir == null) return;
		String projectDirname = projectDir.getAbsolutePath() + Global.FILESEP;
		
		// get parameters from template
		String imageFormat 		= template.getMapImageFormat();
		String replaceArea 		= template.getMapReplaceArea();
		String replaceImageSrc 	= template.getMapReplaceImageSrc();
		
		for(File file : template.getMapFiles())
		{
			logger.debug("Bearbeite \""+file+"\"");
			if(file.exists())
			{
				// write final image
				String imgFilename = template.getRelativeBase(file);
				// The three files share the map file's relative base under the project directory:
				// base "tree/index" with format "PNG" gives ".../tree/index.png".
				imgFilename = projectDirname + imgFilename + "." + imageFormat.toLowerCase();
				logger.debug("IMAGEMAP: "+imgFilename);
				File imgFile = new File(imgFilename);
				File imgDir = imgFile.getParentFile();
				// Subdirectories of the base are created before the image is written into them.
				if(imgDir != null) imgDir.mkdirs();
				ImageWriter.writeImage(application, imageFormat, imgFile);
			
				// read temporary file
				String tmpFilename = template.getRelativeBase(file);
				tmpFilename = projectDirname + tmpFilename + ".$temporary$";
				logger.debug("HTML-TMP: "+tmpFilename);
				File tmpFile = new File(tmpFilename);
				
				// write map
				
				String outFilename = template.getRelativeBase(file);
				outFilename = projectDirname + outFilename + template.getMapFileExtension();
				logger.debug("HTML-MAP: "+outFilename);
				File outFile = new File(outFilename);
				// ISO-8859-1 reicht jedes Byte unverändert weiter, die Seite behält die Kodierung ihres Stylesheets
				try (FileInputStream inputStream = new FileInputStream(tmpFile);
						BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
						FileOutputStream outputStream = new FileOutputStream(outFile);
						PrintWriter outputWriter = new PrintWriter(new OutputStreamWriter(outputStream, "ISO-8859-1")))
				{
					String line;
					while((line = inputReader.readLine()) != null)
					{
						if(line.indexOf(replaceImageSrc) >= 0)
						{
							// The image and the output page share one directory, so the bare
							// lowercased file name is enough as the source.
							line = line.replace(replaceImageSrc, imgFile.getName().toLowerCase());
						}
						if(line.indexOf(replaceArea) >= 0)
						{
							// The area list is rebuilt for every line that holds the placeholder.
							String area = createMapArea();
							line = line.replace(replaceArea, area);
						}
						outputWriter.println(line);
					}
					outputWriter.flush();
					outputStream.close();
					outputWriter.close();
					inputReader.close();
					inputStream.close();
				}
				catch(Exception e)
				{
					logger.error(e.toString());
					JOptionPane.showMessageDialog(application, e.toString(), "Dateifehler", JOptionPane.ERROR_MESSAGE);
				}
				
				// delete temporary file
				tmpFile.delete();
			}
		}
	}
			
	/**
	 * Emits one rect area per laid-out member, with corners at its position and its position plus
	 * its size: a member at (100,40) of size 70x48 gives "100,40,170,88". The href is the
	 * template's link with its id placeholder replaced by the member id.
	 */
	private String createMapArea()
	{
		String areaHref 			= template.getMapAreaHref();
		String areaHrefReplId		= template.getMapAreaHrefReplaceId();

		StringBuilder builder = new StringBuilder();
		GuiMember[] guiMembers = application.getLayouter().getGuiMembers();
		Member member;
		for(GuiMember gm : guiMembers)
		{
			member = gm.getMember();
			builder.append("<area shape=\"rect\" coords=\"");
				builder.append(member.getGuiX()+",");
				builder.append(member.getGuiY()+",");
				builder.append((member.getGuiX()+gm.getWidth())+",");
				builder.append(member.getGuiY()+gm.getHeight());
			builder.append("\" href=\"");
			builder.append(areaHref.replace(areaHrefReplId, member.getId()+""));
			builder.append("\">");
			builder.append(Global.LINESEP);
		}
		return builder.toString();
	}
}
