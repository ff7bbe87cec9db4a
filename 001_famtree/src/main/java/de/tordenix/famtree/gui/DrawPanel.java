package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.Member;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Draw panel of the canvas. All lines and rectangles will be draw in this panel and we are listening for the mouse 
 * clicks.
 */
public class DrawPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set while dragging and read on release to choose between ending a move, ending a rectangle
	 * selection, or handling a plain click.
	 */
	private boolean                movingMember       = false;
	private boolean                openingRectangle   = false;
	/** width of the raster area */
	private int                    rasteredWidth      = 0;
	/** height of the raster area */
	private int                    rasteredHeight     = 0;
	
	private AppFrame               application;
	private IClickListener         clickListener      = null;
	private Point                  lastEventAt;
	private Point                  rectangleStartAt   = new Point(0, 0);
	private Point                  rectangleEndAt     = new Point(0, 0);
	private BufferedImage          bgTile;
	/**
	 * Width 0 gives the thinnest line the device supports, with dashes of 2.5.
	 */
	private Stroke                 dashedStroke       = new BasicStroke(0, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 2.5f }, 0);
	/** aktueller Skalierungsfaktor (1.0 entspricht 100% bzw. keiner Skalierung) */
	private float                  scale              = 1.0f;
	
	
	/**
	 * 
	 * @param appl application object for later actions
	 */
	public DrawPanel(AppFrame appl) {
		// Initialization
		this.application = appl;
		setBackground(Skin.BG_MAIN_WORKPANE);
		
		// Create and add new mouse listener
		addMouseListener(new MouseAdapter() {
			
			/**
			 * Bei einem einfachen Klick mit der <b>linken</b> Maustaste wird das unter der Maus liegende Member
			 * selektiert, d.h. die vorherige Selektion wird aufgehoben. Ein Doppel-Klick öffnet das Edit-Panel
			 * für das selektierte Member.
			 */
			public void mousePressed(MouseEvent evt) {
				// Rewrites the event in place into unscaled coordinates; member lookups below
				// depend on this.
				scaleMouseEvent(evt);
				movingMember     = false;
				openingRectangle = false;
				// A registered click listener takes over presses completely, and releases are then
				// ignored.
				if (clickListener != null) {
					clickListener.consumeClick(evt);
				} else {
					// Erkennen, ob ein Member selektiert werden soll bzw. (für Rectangle-Select) nicht:
					if (evt.getButton() == MouseEvent.BUTTON1) {
						// default reaction is: just select the clicked member
						if (application.getLayouter() != null) {
							Member actMem = getMember(evt);
							if (actMem != null) {
								// Pressing an already selected member keeps the selection so a
								// drag moves all selected members; ctrl-adding happens on release.
								if (!ctrlPressed(evt) && !application.getSelectedMembers().contains(actMem)) {
									// Gegensatz zum nachfolgenden Fall: Es wurde auf ein bisher nicht selektiertes Member ge-
									// klickt.
									application.resetSelectedMembers();
									application.addSelectedMember(actMem);
									repaint();
								}
							} else {
								// A selection rectangle starts only when the press hits no member.
								rectangleStartAt = new Point(evt.getX(), evt.getY());
							}
						}
						
						// evtl. Edit-Panel für selektiertes Member:
						if ((application.getSingleSelectedMember() != null) && (evt.getClickCount() == 2)) {
							Member actMem = getMember(evt);
							application.resetSelectedMembers();
							application.addSelectedMember(actMem);
							repaint();
							application.getEditMemberAction().actionPerformed(null);
						}
					}
				}
			}
			
			public void mouseReleased(MouseEvent evt) {
				// Rohdaten zwischenspeichern:
				int originalX = evt.getX();
				int originalY = evt.getY();
				
				scaleMouseEvent(evt);
				
				if (clickListener == null) {
					if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
						lastEventAt = evt.getPoint();
	
						if (application.getLayouter() != null) {
							Member actMem = getMember(evt);
							// A right click replaces the selection with the member under the
							// cursor. The popup shown then depends on getSingleSelectedMember().
							application.resetSelectedMembers();
							application.addSelectedMember(actMem);
							repaint();
						}
						
						if (application.getSingleSelectedMember() == null) {
							application.getBackgroundPopup().show(evt.getComponent(), originalX, originalY);
						} else {
							application.getMemberPopup().show(evt.getComponent(), originalX, originalY);
						}
					} else if (evt.getButton() == MouseEvent.BUTTON1) {
						if (application.getLayouter() != null) {
							if (movingMember) {
								// Normalized before backupModel, so the backup holds the
								// normalized coordinates.
								application.getLayouter().normalizeTree(0, 0);
								movingMember = false;
								application.backupModel();
							} else if (openingRectangle) {
								application.getLayouter().selectInRectangle(rectangleStartAt, rectangleEndAt);
								openingRectangle = false;
								repaint();
							} else {
								// Ggf. selektiertes Member erweitern:
								Member actMem = getMember(evt);
								if (actMem != null) {
									if (ctrlPressed(evt)) {
										application.addSelectedMember(actMem);
										repaint();
									}
								} else {
									if (!ctrlPressed(evt)) {
										application.resetSelectedMembers();
										repaint();
									}
								}
							}
						}
					}
					// Runs after every release while no click listener is set.
					application.notifyMemberStateChanged();
				}
			}
			
			private boolean ctrlPressed(MouseEvent evt) {
				if ((evt.getModifiers() & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK) return true;
				else                                                                     return false;
			}
			
			private Member getMember(MouseEvent evt) {
				return application.getLayouter().getMember(evt.getPoint());
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				scaleMouseEvent(evt);
				if (application.getLayouter() != null) {
					// With a selection a drag moves members; without one it spans the selection
					// rectangle.
					if (application.getSelectedMembers().size() > 0) {
						if (application.getLayouter().moveMember(application.getSelectedMembers(), evt.getPoint())) {
							movingMember = true;
							application.setModified(true);
							// Dann noch das Member zeichnen:
							repaint();
						}
					} else {
						rectangleEndAt = new Point(evt.getX(), evt.getY());
						openingRectangle = true;
						repaint();
					}
				}
			}
		});
	}
	
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		super.paintComponent(g2);
		// Applied before the raster and the tree are drawn, so everything is drawn in model
		// coordinates.
		g2.scale(scale, scale);
		if (application.getRasterInfo().isVisible() && application.getRasterInfo().getValue() > 0)
			drawRaster(g2, application.getRasterInfo().getValue());
		if (application.getLayouter() != null) application.getLayouter().draw(g2);
		if (openingRectangle) drawSelectionRectangle(g2);
	}
	
	private void drawSelectionRectangle(Graphics2D g) {
		g.setStroke(dashedStroke);
		g.setColor(Skin.RECTANGLE_BORDER);
		int x = Math.min(rectangleStartAt.x, rectangleEndAt.x);
		int y = Math.min(rectangleStartAt.y, rectangleEndAt.y);
		int w = Math.abs(rectangleEndAt.x - rectangleStartAt.x);
		int h = Math.abs(rectangleEndAt.y - rectangleStartAt.y);
		g.drawRect(x, y, w, h);
	}
	
	/**
	 * 
	 * @param g
	 * @param raster raster value (i.d.R. aus <code>InfoStrip.getValue()</code>)  
	 */
	private void drawRaster(Graphics2D g, int raster) {
		int wFrame;
		int hFrame;
		int wModel;
		int hModel;
		
		// Computed once and cached until resetRaster; dividing by scale keeps the visible frame
		// covered at the current zoom.
		if ((rasteredWidth == 0) || (rasteredHeight == 0)) {
			// Größe der zu rasternden Fläche aus Frame- und Modell-Größe bestimmen:
			wFrame = (int)(application.getSize().width  / scale);
			hFrame = (int)(application.getSize().height / scale);
			Dimension modelDim = (application.getLayouter() != null) ? application.getLayouter().getPreferredPanelDimension() : new Dimension();
			wModel = (int)(modelDim.width  / scale);
			hModel = (int)(modelDim.height / scale);
			rasteredWidth  = Math.max(wFrame, wModel);
			rasteredHeight = Math.max(hFrame, hModel);
		}
		
		// The tile keeps the raster size it was built with; a new raster value takes effect only
		// after resetRaster.
		if (bgTile == null) {
			bgTile = new BufferedImage(raster, raster, BufferedImage.TYPE_INT_RGB);
			Graphics bgg = bgTile.createGraphics();
			bgg.setColor(Skin.BG_MAIN_WORKPANE);
			bgg.fillRect(0, 0, bgTile.getWidth(), bgTile.getHeight());
			((Graphics2D)bgg).setStroke(dashedStroke);
			bgg.setColor(Skin.BG_RASTER);
			// Lines on the last pixel row and column, so tiled copies form a grid with spacing
			// raster.
			bgg.drawLine(raster - 1,      0, raster - 1, raster - 1);
			bgg.drawLine(        0, raster - 1, raster - 1, raster - 1);
			bgg.dispose();
		}
		for (int x = 0; x < rasteredWidth; x += raster)
			for (int y = 0; y < rasteredHeight; y += raster) g.drawImage(bgTile, x, y, this);
	}
	
	public void resetRaster() {
		rasteredWidth = 0;
		rasteredHeight = 0;
		bgTile = null;
	}
	
	
	public void setClickListener(IClickListener listener) {
		clickListener = listener;
	}
	
	/**
	 * Clears the current listener whatever argument is passed.
	 */
	public void removeClickListener(IClickListener listener) {
		clickListener = null;
	}
	
	public Point getLastEventAt() {
		return lastEventAt;
	}
	
	/**
	 * Setzte den aktuellen Skalierungsfaktor. Die Skalierung wird dabei im {@link #paintComponent(Graphics)}
	 * durchgeführt.
	 * 
	 * @param scale neuer Skalierungsfaktor (1.0f entspricht 100% bzw. keiner Skalierung)
	 */
	public void setScale(float scale) {
		// Equal values do nothing. A change drops the raster cache because its size depends on
		// scale.
		if (this.scale != scale) {
			this.scale = scale;
			resetRaster();
			repaint();
		}
	}

	public float getScale() {
		return scale;
	}
	
	/**
	 * Wandelt die übergebenen absoluten Mauskoordinaten in skalierte um.
	 * @param evt
	 */
	private void scaleMouseEvent(MouseEvent evt) {
		// Shifts by the difference so the coordinates become x / scale, truncated. Example: scale
		// 2.0 and x 300 shift by -150 to 150.
		evt.translatePoint((int)((evt.getX() / scale) - evt.getX()), (int)((evt.getY() / scale) - evt.getY()));
	}
}
