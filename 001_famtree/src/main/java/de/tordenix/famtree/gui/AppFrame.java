/*
 * Builds and drives the main window of the family tree editor. It creates every Action once and
 * shares those objects between the menu bar, the two context popups and the zoom popup in the
 * status line. The actions call back into this frame, which holds the state they work on: the
 * current FamilyTreeModel, the selected members, the modified flag and an undo stack of
 * deep-copied model snapshots. A model change flows through visualizeModel, which rebuilds the
 * TreeLayoutManager, refreshes the status line and repaints the DrawPanel. notifyModelStateChanged
 * and notifyMemberStateChanged then enable or disable actions depending on whether a model is open
 * and how many members are selected.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.actions.AboutAction;
import de.tordenix.famtree.actions.AdjustDimensionsAction;
import de.tordenix.famtree.actions.CenterAction;
import de.tordenix.famtree.actions.CloseAction;
import de.tordenix.famtree.actions.DeleteAction;
import de.tordenix.famtree.actions.DeleteMemberAction;
import de.tordenix.famtree.actions.EditMemberAction;
import de.tordenix.famtree.actions.EditRelationAction;
import de.tordenix.famtree.actions.ExitAction;
import de.tordenix.famtree.actions.ExportAction;
import de.tordenix.famtree.actions.ExportImageAction;
import de.tordenix.famtree.actions.ExportMemberAction;
import de.tordenix.famtree.actions.ExportXmlToHtmlAction;
import de.tordenix.famtree.actions.HelpAction;
import de.tordenix.famtree.actions.ImportAction;
import de.tordenix.famtree.actions.LayoutAction;
import de.tordenix.famtree.actions.ListAction;
import de.tordenix.famtree.actions.NewAction;
import de.tordenix.famtree.actions.NewMemberAction;
import de.tordenix.famtree.actions.OpenAction;
import de.tordenix.famtree.actions.OptionsAction;
import de.tordenix.famtree.actions.PrintAction;
import de.tordenix.famtree.actions.RasterAction;
import de.tordenix.famtree.actions.RedoAction;
import de.tordenix.famtree.actions.RestoreAction;
import de.tordenix.famtree.actions.SaveAction;
import de.tordenix.famtree.actions.SelectAllAction;
import de.tordenix.famtree.actions.UndoAction;
import de.tordenix.famtree.actions.ZoomAction;
import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.persist.db.Options;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.RasterInfo;
import de.tordenix.famtree.utils.UndoStack;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Die Haupt-Gui-Klasse.<br>
 * Erzeugt alle Buttons, Menüs, etc.<br>
 * und ist Control-Listener für diese
 * 
 */
public class AppFrame extends JFrame implements ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Padding placed around every status label text, and used alone as the blank placeholder when
	 * a label has nothing to show.
	 */
	private static final String SIX_BLANC = "      ";

	/** Logging */
	private static Logger logger = Log.getLogger(AppFrame.class);

	/**
	 * Each Action field is assigned once in defineActions and never replaced. The same object goes
	 * into the menu bar and the popups, so one setEnabled call greys out every place it appears.
	 */
	private Action aboutAction;

	private Action adjustDimensionsAction;

	private Action centerAction;

	private Action closeAction;

	private Action deleteAction;

	private Action deleteMemberAction;

	private Action editMemberAction;

	private Action editRelationAction;

	private Action exitAction;

	private Action exportFamTreeXMLAction;

	private Action exportGedcomAction;

	private Action exportImageAction;

	private Action exportMemberXMLAction;

	private Action exportXML2HTMLAction;

	private Action helpAction;

	private Action importFamTreeXMLAction;

	private Action importGedcomAction;

	private Action layoutAction;

	private Action licenseAction;

	private Action listAction;

	private Action newAction;

	private Action newMemberAction;

	private Action openAction;

	private Action optionsAction;

	private Action printAction;

	private Action rasterAction;

	private Action redoAction;

	private Action restoreAction;

	private Action saveAction;

	private Action saveAsAction;

	private Action selectAllAction;

	private Action undoAction;

	private Action zoom10Action;

	private Action zoom25Action;

	private Action zoom50Action;

	private Action zoom75Action;

	private Action zoom100Action;

	/**
	 * Built with factor 0f, which setScale treats as fit-the-whole-tree-into-the-window rather
	 * than as a real zoom level.
	 */
	private Action zoomAllAction;

	/**
	 * Returned by getBackgroundPopup and getMemberPopup; the two menus hold the same Action
	 * objects as the menu bar, so they share its enabled states.
	 */
	private JPopupMenu backgroundPopup;

	private JPopupMenu memberPopup;

	private JMenu exportSubmenu;

	private JMenu importSubmenu;

	private JMenu zoomSubmenu;

	/**
	 * These view toggles are initialised in createMenuBar, read back through the isShow getters,
	 * and report changes to itemStateChanged because this frame is their ItemListener.
	 */
	private JCheckBoxMenuItem cbShowActiveRelation;

	private JCheckBoxMenuItem cbShowStateLine;

	private JCheckBoxMenuItem cbShowCompleteness;

	private JCheckBoxMenuItem cbShowMemberImage;

	private DrawPanel drawPanel;

	private JPanel stateLine;

	private JScrollPane scroller;

	private JLabel statusMessage;

	private JLabel statusModified;

	private JLabel statusRaster;

	private JLabel statusXY;

	private JLabel statusZoom;

	/**
	 * Only written by setModified, which also updates the status label, so the flag and the
	 * displayed text stay in step.
	 */
	private boolean modified = false;

	/**
	 * True after setScale(0) and false after any positive scale; while true, every window resize
	 * recomputes the fitting scale.
	 */
	private boolean autozoom = false;

	/**
	 * Starts from the CURRENT_DIR option or an output folder under the user home, and can be
	 * changed through setCurrentDirectory.
	 */
	private String currentDirectory;

	private FamilyTreeModel model = null;

	/**
	 * Rebuilt on every visualizeModel call. It stays null while no model is open or when the
	 * layout threw a FamilyTreeException, so callers of getLayouter must handle null.
	 */
	private TreeLayoutManager layouter = null;

	/**
	 * Holds deep copies of the model, pushed by backupModel. It is created in initUndoStack, which
	 * must run after defineActions because it enables the undo and redo actions.
	 */
	private UndoStack undoStack;

	/**
	 * Current selection. getSelectedMembers hands out this live set, so callers that change it
	 * directly must call notifyMemberStateChanged themselves to refresh the member actions.
	 */
	private HashSet<Member> selectedMembers = new HashSet<Member>();

	/**
	 * Persistent settings store; it supplies window size, view toggles, undo depth and the
	 * recently opened tree.
	 */
	private Options options = null;

	/**
	 * Erzeuge das Hauptfenster. Definiert alle Actions, Menüs,
	 * Button, Statuszeile, ScrollPane, DrawPane
	 */
	public AppFrame() {
		super("Family Tree");

		logger.info("Starting Family Tree 3.1 (Build 565)");
		logger.info(String.format("Runtime: %s %s"
				, System.getProperty("java.runtime.name")
				, System.getProperty("java.runtime.version")));
		logger.info(String.format("OS Info: %s %s"
				, System.getProperty("os.name")
				, System.getProperty("os.version")));
		logger.info(String.format("UserDir: %s"
				, System.getProperty("user.dir")));

		// The options store is opened first because the current directory, the menu checkboxes,
		// the state line and the window size all read from it further down.
		options = new Options("org.hsqldb.jdbcDriver"
				, Global.JDBC_URL
				, "sa"
				, "");

		currentDirectory = options.get("CURRENT_DIR", Global.USERHOME + Global.FILESEP + "output");
		setBackground(Skin.BG_MAIN_WORKPANE);
		// The frame icon comes from the same images folder as all other icons; see getURL4Gif.
		javax.swing.ImageIcon ii = new javax.swing.ImageIcon(getURL4Gif("tree"));
		setIconImage(ii.getImage());

		// Actions must exist before the menu bar, the popups and the state line are built, since
		// all of them add these action objects.
		defineActions();
		setJMenuBar(createMenuBar());

		createBackgroundPopup();
		createMemberPopup();

		JPanel main = new JPanel();
		main.setBackground(Skin.BG_MAIN_WORKPANE);
		main.setLayout(new BorderLayout(0, 0));
		// DrawPanel receives this frame so it can call back into the frame's model, selection and
		// status methods.
		drawPanel = new DrawPanel(this);
		scroller = new JScrollPane(drawPanel);
		scroller.setBackground(Skin.BG_MAIN_WORKPANE);
		main.add(scroller, BorderLayout.CENTER);
		stateLine = createStateLine();
		// The state line starts visible or hidden from the same SHOW_STATE option that set the
		// checkbox in createMenuBar, so the panel and the checkbox agree.
		stateLine.setVisible(options.getBoolean("SHOW_STATE"));
		main.add(stateLine, BorderLayout.SOUTH);
		setContentPane(main);

		setLookAndFeel();
		// Starts at 100 percent. A scale of 0 here would ask layouter for the tree size while
		// layouter is still null.
		setScale(1f);

		// Closing is handed to the listener below instead of Swing, so the window-close button
		// runs exitAction with a null event, the same as the Beenden menu entry.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitAction.actionPerformed(null);
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// In fit-all mode the scale depends on the content pane size, so it is recomputed
				// on every resize.
				if (autozoom) {
					setScale(0f);
				}
				// The raster is only rebuilt when it is shown and has a positive spacing; a
				// spacing of 0 means no raster.
				if (getRasterInfo().isVisible() && getRasterInfo().getValue() > 0) {
					getDrawPanel().resetRaster();
					getDrawPanel().repaint();
				}
			}
		});
		
		// Set up after defineActions because it enables the undo and redo actions.
		initUndoStack();
		// Reopens the last tree only when RECENT_FLAG is set and a non-empty RECENT_TREE name is
		// stored. This runs last so that the menus, panels and undo stack exist when the tree is
		// opened.
		if (options.getBoolean("RECENT_FLAG")) {
			String treename = options.get("RECENT_TREE");
			if (!"".equals(treename)) {
				((OpenAction) openAction).doOpen(treename);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// Showing or hiding the state line changes the space left for the drawing, so the model is
		// visualised again. isModified() is passed through so the modified flag is not changed by
		// this view switch.
		if (event.getSource() == cbShowStateLine) {
			stateLine.setVisible(cbShowStateLine.isSelected());
			visualizeModel(isModified());
		} else if (event.getSource() == cbShowActiveRelation
				|| event.getSource() == cbShowCompleteness
				|| event.getSource() == cbShowMemberImage) {
			visualizeModel(isModified());
		}
		// Unlike the other view toggles, the photo setting is stored in the tree itself, so
		// switching it marks the model as modified.
		if (event.getSource() == cbShowMemberImage) {
			model.getTree().setShowMemberImage(cbShowMemberImage.isSelected());
			setModified(true);
		}
	}

	/**
	 * Führe das Layout mit dem aktuellen Model neu aus.<br>
	 * Stellt alles dar.
	 * 
	 * @param modified - Modell geändert?
	 */
	public void visualizeModel(boolean modified) {
		// Reset first, so that layouter is null when no model is open or when the layout below
		// fails.
		layouter = null;
		// With no model, the status fields are blanked and the zoom returns to 100 percent. The
		// fit-all mode is not used here because it needs a layouter.
		if (model == null) {
			statusMessage.setText(SIX_BLANC);
			statusModified.setText(SIX_BLANC);
			statusRaster.setText(SIX_BLANC);
			statusXY.setText(SIX_BLANC);
			setScale(1f);

		} else {
			try {
				// The layout manager is created from this frame, so the model must already be set
				// through setModel before this call.
				layouter = new TreeLayoutManager(this);
				setStatus(String.valueOf(model.getMember().length) + " Personen"); //$NON-NLS-1$
				setRasterStatus(model.getRasterInfo());
				// Shows the scale DrawPanel already uses; for example, a scale of 0.75 is
				// displayed as 75%.
				setZoom((int) (drawPanel.getScale() * 100f));
			} catch (FamilyTreeException e) {
				// A layout failure is reported in the status line and logged; the rest of the
				// method still runs, with layouter left null.
				String s = "FATAL: Can't do the layout correctly - check model integrity!"; //$NON-NLS-1$
				setStatus(s);
				logger.fatal(s + e.toString());
			}
		}
		// Every call sets the modified flag to the argument, so callers that only refresh the view
		// pass isModified() to keep the current value.
		setModified(modified);
		getDrawPanel().repaint();
		getDrawPanel().revalidate();
		scroller.revalidate();
	}

	private void defineActions() {
		// Shared placeholder icon for entries without a picture of their own.
		javax.swing.ImageIcon noIcon = new javax.swing.ImageIcon(getURL4Gif("null")); //$NON-NLS-1$

		helpAction = new HelpAction(this, "Hilfe", new javax.swing.ImageIcon(getURL4Gif("help"))); //$NON-NLS-1$
		licenseAction = new HelpAction(this, "Lizenz", new javax.swing.ImageIcon(getURL4Gif("license"))
				, "0_7_licence_html"); //$NON-NLS-1$ //$NON-NLS-2$
		aboutAction = new AboutAction(this, "Info...", noIcon); //$NON-NLS-1$
		printAction = new PrintAction(this, "Drucken...", new javax.swing.ImageIcon(getURL4Gif("print"))); //$NON-NLS-1$
		exitAction = new ExitAction(this, "Beenden", new javax.swing.ImageIcon(getURL4Gif("exit"))); //$NON-NLS-1$

		listAction = new ListAction(this, "Personensuche...", new javax.swing.ImageIcon(getURL4Gif("list"))); //$NON-NLS-1$
		newAction = new NewAction(this, "Neu", new javax.swing.ImageIcon(getURL4Gif("new"))); //$NON-NLS-1$
		openAction = new OpenAction(this, "Öffnen...", new javax.swing.ImageIcon(getURL4Gif("open"))); //$NON-NLS-1$
		closeAction = new CloseAction(this, "Schließen", new javax.swing.ImageIcon(getURL4Gif("close"))); //$NON-NLS-1$
		saveAction = new SaveAction(this, "Speichern", new javax.swing.ImageIcon(getURL4Gif("save"))); //$NON-NLS-1$
		// Same class as saveAction; the extra true argument is the only difference in construction
		// between the two.
		saveAsAction = new SaveAction(this, true, "Speichern unter...", noIcon); //$NON-NLS-1$
		deleteAction = new DeleteAction(this, "Löschen...", new javax.swing.ImageIcon(getURL4Gif("delete"))); //$NON-NLS-1$

		exportXML2HTMLAction = new ExportXmlToHtmlAction(this, "HTML Projekt", null);
		exportFamTreeXMLAction = new ExportAction(ExportAction.Type.FAMTREE, this, "FamTree XML", null);
		exportGedcomAction = new ExportAction(ExportAction.Type.GEDCOM, this, "GEDCOM 5.5", null);
		exportImageAction = new ExportImageAction(this, "Grafik", null);

		importFamTreeXMLAction = new ImportAction(ImportAction.Type.FAMTREE, this, "FamTree XML", null);
		importGedcomAction = new ImportAction(ImportAction.Type.GEDCOM, this, "GEDCOM 5.5", null);

		newMemberAction = new NewMemberAction(this, "Neue Person...", new javax.swing.ImageIcon(getURL4Gif("newM"))); //$NON-NLS-1$
		deleteMemberAction = new DeleteMemberAction(this, "Löschen", new javax.swing.ImageIcon(getURL4Gif("delete"))); //$NON-NLS-1$
		editMemberAction = new EditMemberAction(this, "Bearbeiten...", new javax.swing.ImageIcon(getURL4Gif("editM"))); //$NON-NLS-1$
		editRelationAction = new EditRelationAction(this, "Verbindungen...", new javax.swing.ImageIcon(getURL4Gif("editR"))); //$NON-NLS-1$
		exportMemberXMLAction = new ExportMemberAction(this, "Exportiere Person", new javax.swing.ImageIcon(getURL4Gif("export"))); //$NON-NLS-1$
		centerAction = new CenterAction(this, "Zentriere Person", new javax.swing.ImageIcon(getURL4Gif("center"))); //$NON-NLS-1$
		selectAllAction = new SelectAllAction(this, "Alles markieren", noIcon); //$NON-NLS-1$
		layoutAction = new LayoutAction(this, "Auto Layout", noIcon); //$NON-NLS-1$

		undoAction = new UndoAction(this, "Rückgängig", new javax.swing.ImageIcon(getURL4Gif("undo"))); //$NON-NLS-1$
		redoAction = new RedoAction(this, "Wiederholen", new javax.swing.ImageIcon(getURL4Gif("redo"))); //$NON-NLS-1$

		rasterAction = new RasterAction(this, "Raster...", new javax.swing.ImageIcon(getURL4Gif("raster"))); //$NON-NLS-1$
		adjustDimensionsAction = new AdjustDimensionsAction(this, "Größe & Abstände...", new javax.swing.ImageIcon(
				getURL4Gif("scale"))); //$NON-NLS-1$
		restoreAction = new RestoreAction(this, "Wiederherstellen...", noIcon); //$NON-NLS-1$
		optionsAction = new OptionsAction(this, "Optionen...", noIcon); //$NON-NLS-1$

		// Each zoom action carries the scale factor as a fraction of 100 percent; for example,
		// .25f is shown as 25%.
		zoom10Action = new ZoomAction(this, "  10%", .1f, noIcon); //$NON-NLS-1$
		zoom25Action = new ZoomAction(this, "  25%", .25f, noIcon); //$NON-NLS-1$
		zoom50Action = new ZoomAction(this, "  50%", .5f, noIcon); //$NON-NLS-1$
		zoom75Action = new ZoomAction(this, "  75%", .75f, noIcon); //$NON-NLS-1$
		zoom100Action = new ZoomAction(this, "100%", 1f, noIcon); //$NON-NLS-1$
		zoomAllAction = new ZoomAction(this, "Alles", 0f, noIcon); //$NON-NLS-1$
	}

	/**
	 * Hole URL auf eine Grafik.
	 * 
	 * @return URL der Grafik
	 */
	public java.net.URL getURL4Gif(String gif) {
		try {
			// A relative resource name is resolved against this class's package, so the icons must
			// sit in an images folder beside AppFrame. getResource returns null when the file is
			// missing, and ImageIcon then shows no picture.
			return getClass().getResource("images/" + gif + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Erzeuge die Menüzeile.
	 * Zu fast allen Menüs gehören Aktions.<br>
	 * Bitte beachten, dass einige Menüs nur
	 * bei erzeugen notwendig sind. Später werden sie
	 * als variable Instanzen erneut benutzt.
	 * 
	 * @return Menubar für App
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menubar = new JMenuBar();
		menubar.setBackground(java.awt.SystemColor.menu);

		// The menus are built in bar order: Datei, Bearbeiten, Ansicht, Extras, Hilfe. Each item
		// takes its text and icon from its Action; only the mnemonic and shortcut are set here.
		JMenu aMenu = new JMenu("Datei"); //$NON-NLS-1$
		aMenu.setForeground(java.awt.SystemColor.menuText);
		aMenu.setMnemonic('D');
		menubar.add(aMenu);
		JMenuItem item = aMenu.add(newAction);
		item.setMnemonic('N');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		item = aMenu.add(openAction);
		item.setMnemonic('Ö');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		item = aMenu.add(closeAction);
		item.setMnemonic('c');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		aMenu.addSeparator();
		item = aMenu.add(saveAction);
		item.setMnemonic('S');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		item = aMenu.add(saveAsAction);
		item.setMnemonic('u');
		aMenu.addSeparator();
		item = aMenu.add(deleteAction);
		item.setMnemonic('L');
		// Ctrl+Delete runs deleteAction, while plain Delete in the Bearbeiten menu runs
		// deleteMemberAction, so the two shortcuts must stay different.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
		aMenu.addSeparator();
		item = aMenu.add(printAction);
		item.setMnemonic('D');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));

		aMenu.addSeparator();
		importSubmenu = new JMenu("Import"); //$NON-NLS-1$
		importSubmenu.setIcon(new javax.swing.ImageIcon(getURL4Gif("import"))); //$NON-NLS-1$
		importSubmenu.setMnemonic('I');
		item = importSubmenu.add(importFamTreeXMLAction);
		item.setMnemonic('F');
		item = importSubmenu.add(importGedcomAction);
		item.setMnemonic('G');
		aMenu.add(importSubmenu);

		exportSubmenu = new JMenu("Export"); //$NON-NLS-1$
		exportSubmenu.setIcon(new javax.swing.ImageIcon(getURL4Gif("export"))); //$NON-NLS-1$
		exportSubmenu.setMnemonic('E');
		// Export starts disabled because no model is open yet; notifyModelStateChanged enables it
		// once a model is set.
		exportSubmenu.setEnabled(false);
		item = exportSubmenu.add(exportXML2HTMLAction);
		item.setMnemonic('H');
		item = exportSubmenu.add(exportFamTreeXMLAction);
		item.setMnemonic('F');
		item = exportSubmenu.add(exportGedcomAction);
		item.setMnemonic('G');
		item = exportSubmenu.add(exportImageAction);
		item.setMnemonic('r');
		aMenu.add(exportSubmenu);

		aMenu.addSeparator();
		item = aMenu.add(exitAction);
		item.setMnemonic('B');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));

		aMenu = new JMenu("Bearbeiten"); //$NON-NLS-1$
		aMenu.setForeground(java.awt.SystemColor.menuText);
		aMenu.setMnemonic('B');
		menubar.add(aMenu);
		item = aMenu.add(undoAction);
		item.setMnemonic('R');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		item = aMenu.add(redoAction);
		item.setMnemonic('W');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		aMenu.addSeparator();
		item = aMenu.add(newMemberAction);
		item.setMnemonic('N');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		item = aMenu.add(deleteMemberAction);
		item.setMnemonic('L');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		aMenu.addSeparator();
		item = aMenu.add(selectAllAction);
		item.setMnemonic('A');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		aMenu.addSeparator();
		item = aMenu.add(editMemberAction);
		item.setMnemonic('B');
		item = aMenu.add(editRelationAction);
		item.setMnemonic('V');
		aMenu.addSeparator();
		item = aMenu.add(layoutAction);
		item.setMnemonic('L');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
		aMenu.addSeparator();
		item = aMenu.add(listAction);
		item.setMnemonic('P');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));

		aMenu = new JMenu("Ansicht"); //$NON-NLS-1$
		aMenu.setForeground(java.awt.SystemColor.menuText);
		aMenu.setMnemonic('A');
		menubar.add(aMenu);
		// Each checkbox starts from its stored option, except the photo toggle below, which takes
		// its state from the open tree.
		cbShowStateLine = new JCheckBoxMenuItem("Statuszeile"); //$NON-NLS-1$
		cbShowStateLine.setMnemonic('S');
		cbShowStateLine.setState(options.getBoolean("SHOW_STATE")); //$NON-NLS-1$
		cbShowStateLine.addItemListener(this);
		aMenu.add(cbShowStateLine);
		cbShowActiveRelation = new JCheckBoxMenuItem("Aktive Verbindungen markieren"); //$NON-NLS-1$
		cbShowActiveRelation.setMnemonic('A');
		cbShowActiveRelation.setState(options.getBoolean("SHOW_RELATIONS")); //$NON-NLS-1$
		cbShowActiveRelation.addItemListener(this);
		aMenu.add(cbShowActiveRelation);
		cbShowCompleteness = new JCheckBoxMenuItem("Vollständigkeit der Daten"); //$NON-NLS-1$
		cbShowCompleteness.setMnemonic('V');
		cbShowCompleteness.setState(options.getBoolean("SHOW_COMPLETE")); //$NON-NLS-1$
		cbShowCompleteness.addItemListener(this);
		aMenu.add(cbShowCompleteness);
		cbShowMemberImage = new JCheckBoxMenuItem("Fotos anzeigen"); //$NON-NLS-1$
		cbShowMemberImage.setMnemonic('F');
		// Disabled until a model exists, because itemStateChanged writes this toggle into
		// model.getTree().
		cbShowMemberImage.setEnabled(false);
		cbShowMemberImage.addItemListener(this);
		aMenu.add(cbShowMemberImage);
		aMenu.addSeparator();
		item = aMenu.add(centerAction);
		item.setMnemonic('Z');
		aMenu.addSeparator();
		item = aMenu.add(adjustDimensionsAction);
		item.setMnemonic('G');
		item = aMenu.add(rasterAction);
		item.setMnemonic('R');
		// These are the same zoom actions that the state line's zoom popup uses.
		zoomSubmenu = new JMenu("Zoom"); //$NON-NLS-1$
		zoomSubmenu.setIcon(new javax.swing.ImageIcon(getURL4Gif("zoom"))); //$NON-NLS-1$
		zoomSubmenu.setMnemonic('Z');
		item = zoomSubmenu.add(zoom10Action);
		item = zoomSubmenu.add(zoom25Action);
		item = zoomSubmenu.add(zoom50Action);
		item = zoomSubmenu.add(zoom75Action);
		item = zoomSubmenu.add(zoom100Action);
		item = zoomSubmenu.add(zoomAllAction);
		aMenu.add(zoomSubmenu);

		aMenu = new JMenu("Extras"); //$NON-NLS-1$
		aMenu.setForeground(java.awt.SystemColor.menuText);
		aMenu.setMnemonic('E');
		menubar.add(aMenu);
		item = aMenu.add(restoreAction);
		item.setMnemonic('W');
		aMenu.addSeparator();
		item = aMenu.add(optionsAction);
		item.setMnemonic('O');

		aMenu = new JMenu("Hilfe"); //$NON-NLS-1$
		aMenu.setForeground(java.awt.SystemColor.menuText);
		aMenu.setMnemonic('H');
		menubar.add(aMenu);
		item = aMenu.add(helpAction);
		item.setMnemonic('H');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		item = aMenu.add(licenseAction);
		item.setMnemonic('L');
		aMenu.addSeparator();
		item = aMenu.add(aboutAction);
		item.setMnemonic('I');
		return menubar;
	}

	/**
	 * Menüelemente für Popup-Menü
	 * im Hintergrund
	 */
	private void createBackgroundPopup() {
		// Shown for clicks on empty drawing area; it offers only tree-level and create actions.
		backgroundPopup = new JPopupMenu();
		backgroundPopup.add(newMemberAction);
		backgroundPopup.addSeparator();
		backgroundPopup.add(newAction);
		backgroundPopup.add(openAction);
		backgroundPopup.add(closeAction);
		backgroundPopup.addSeparator();
		backgroundPopup.add(selectAllAction);
		backgroundPopup.addSeparator();
		backgroundPopup.add(saveAction);
		backgroundPopup.add(saveAsAction);
	}

	/**
	 * Popup-Menü für ausgwählte Member
	 */
	private void createMemberPopup() {
		// Shown for members; its entries are enabled by notifyMemberStateChanged according to the
		// selection size.
		memberPopup = new JPopupMenu();
		memberPopup.add(editMemberAction);
		memberPopup.add(editRelationAction);
		memberPopup.addSeparator();
		memberPopup.add(centerAction);
		memberPopup.add(exportMemberXMLAction);
		memberPopup.addSeparator();
		memberPopup.add(deleteMemberAction);
	}

	/**
	 * Statuszeile mit allem, was erforderlich oder praktisch ist.<br>
	 * Einige Infos per Icon, manche per <panel> Texte.
	 * 
	 * @return Statuszeile
	 */
	private JPanel createStateLine() {
		// Five sunken panels are laid out left to right: message, mouse coordinates, raster,
		// modified state and zoom. The message panel gets horizontal glue, so it takes up the
		// remaining width.
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		JPanel msg = new JPanel(); // Status-Messages
		msg.setForeground(java.awt.SystemColor.menuText);
		msg.setBackground(java.awt.SystemColor.menu);
		msg.setLayout(new BoxLayout(msg, BoxLayout.X_AXIS));
		msg.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel kxy = new JPanel(); // Mauskoordinaten
		kxy.setForeground(java.awt.SystemColor.menuText);
		kxy.setBackground(java.awt.SystemColor.menu);
		kxy.setLayout(new BoxLayout(kxy, BoxLayout.X_AXIS));
		kxy.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel ras = new JPanel(); // Raster
		ras.setForeground(java.awt.SystemColor.menuText);
		ras.setBackground(java.awt.SystemColor.menu);
		ras.setLayout(new BoxLayout(ras, BoxLayout.X_AXIS));
		ras.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel mod = new JPanel(); // Bereit, geändert
		mod.setForeground(java.awt.SystemColor.menuText);
		mod.setBackground(java.awt.SystemColor.menu);
		mod.setLayout(new BoxLayout(mod, BoxLayout.X_AXIS));
		mod.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel zom = new JPanel(); // Zoom
		zom.setForeground(java.awt.SystemColor.menuText);
		zom.setBackground(java.awt.SystemColor.menu);
		zom.setLayout(new BoxLayout(zom, BoxLayout.X_AXIS));
		zom.setBorder(BorderFactory.createLoweredBevelBorder());

		// Content Anzeige fuer Statuszeile
		statusMessage = new JLabel(SIX_BLANC);
		statusMessage.setForeground(java.awt.SystemColor.menuText);
		msg.add(statusMessage);
		msg.add(Box.createHorizontalGlue());
		// The labels are stored in fields so that setStatus, setXY, setRasterStatus, setModified
		// and setZoom can update them later.
		statusXY = new JLabel(SIX_BLANC);
		statusXY.setForeground(java.awt.SystemColor.menuText);
		kxy.add(statusXY);
		statusRaster = new JLabel(SIX_BLANC);
		statusRaster.setForeground(java.awt.SystemColor.menuText);
		ras.add(statusRaster);
		statusModified = new JLabel(SIX_BLANC);
		statusModified.setForeground(java.awt.SystemColor.menuText);
		mod.add(statusModified);
		statusZoom = new JLabel(SIX_BLANC);
		statusZoom.setForeground(java.awt.SystemColor.menuText);
		zom.add(statusZoom);
		// A separate popup holds the same zoom actions as the Zoom submenu, so both stay
		// consistent when actions are enabled or disabled.
		final JPopupMenu zoomPopup = new JPopupMenu(); // Zoom Popup
		zoomPopup.add(zoom10Action);
		zoomPopup.add(zoom25Action);
		zoomPopup.add(zoom50Action);
		zoomPopup.add(zoom75Action);
		zoomPopup.add(zoom100Action);
		zoomPopup.add(zoomAllAction);
		JButton zoomButton = new JButton(new javax.swing.ImageIcon(getURL4Gif("down"))); //$NON-NLS-1$
		// The small preferred size keeps the arrow button about the height of the status text.
		zoomButton.setPreferredSize(new Dimension(13, 10));
		zoomButton.setToolTipText("Vergrößerungsstufe ändern"); //$NON-NLS-1$
		zom.add(zoomButton);
		zom.add(new JLabel(SIX_BLANC));
		zoomButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				// Negative offsets of the popup's own width and height place its bottom-right
				// corner at the button's top-left corner, so the menu opens upward and to the
				// left, inside the window.
				zoomPopup.show(evt.getComponent(),-(int)zoomPopup.getPreferredSize().getWidth()
						,-(int)zoomPopup.getPreferredSize().getHeight());
			}
		});

		p.add(msg);
		p.add(kxy);
		p.add(ras);
		p.add(mod);
		p.add(zom);
		return p;
	}

	/**
	 * Statusmeldung zeigen
	 * 
	 * @param msg - einzutragender String
	 */
	public void setStatus(String msg) {
		// Pads the message on both sides; for example, a message of 12 Personen is shown with six
		// blanks before and after it.
		statusMessage.setText(SIX_BLANC + msg + SIX_BLANC);
	}

	/**
	 * Raster in Statuszeile eintragen
	 * 
	 * @param rasterInfo - einzutragender Rasterwert
	 */
	private void setRasterStatus(RasterInfo rasterInfo) {
		String text;

		// The prefix FR is used when align is set and R when it is not. For example, align true
		// with value 20 gives FR:20.
		if (rasterInfo.isAlign()) {
			text = "FR:";
		} else {
			text = "R:";
		}
		if (rasterInfo.getValue() > 0) {
			text += rasterInfo.getValue();
		} else {
			// Any value of 0 or less replaces the whole text, including the FR prefix, with R:-/-.
			text = "R:-/-";
		}
		statusRaster.setText(SIX_BLANC + text + SIX_BLANC);
	}

	/**
	 * Setze die Scale der Kontrolle für die Dialoge.
	 * Ist diese auf 0 gesetzt zeigt das ctrl alle
	 * Member zusammen in der sichtbaren Fenstergröße.
	 * Ist sie auf einem Wert >0, so wird die Anzeige
	 * entsprechend skaliert.<br>
	 * tatsaechliche Fenstergröße- 16 bzw. 27 Pixel,
	 * wenn Anzeige der Statuszeile aktiviert wurde!<br>
	 * fenstergröße ringsum fuer Rahmen, etc.
	 * 
	 * @param scale - e [0, 0.1, ... 1, ...]
	 */
	public void setScale(float scale) {
		// A scale of 0 switches on fit-all mode; any other value turns it off again.
		autozoom = (scale == 0);
		if (autozoom) {
			// Needs a non-null layouter, so fit-all mode only works after visualizeModel has laid
			// out a model.
			Dimension modelDim = layouter.getPreferredPanelDimension();
			int korrX = 16;
			// Pixels subtracted from the content pane for borders and scrollbars, more when the
			// state line takes space at the bottom.
			int korrY = isShowStateLine() ? 27 : 16;
			float facX = ((float) getContentPane().getSize().width - korrX) / modelDim.width;
			float facY = ((float) getContentPane().getSize().height - korrY) / modelDim.height;
			// The smaller factor wins, so the whole tree fits in both directions. Example: a 1024
			// x 768 pane with the state line shown and a tree of 2000 x 1000 gives facX =
			// 1008/2000 = 0.504 and facY = 741/1000 = 0.741. The scale becomes 0.504, shown as
			// 50%.
			scale = Math.min(facX, facY);
		}
		// The cast truncates, so 0.504 is shown as 50 and not rounded.
		setZoom((int) (100 * scale));
		drawPanel.setScale(scale);
	}

	public float getScale() {
		return drawPanel.getScale();
	}

	/**
	 * Zoom-Level in Statuszeile eintragen
	 * 
	 * @param zoomLevel
	 */
	public void setZoom(int zoomLevel) {
		// The zoom label uses three trailing blanks instead of SIX_BLANC, which keeps it narrower
		// than the other labels.
		statusZoom.setText(SIX_BLANC + zoomLevel + "%   ");
	}

	/**
	 * Koordinaten in Statuszeile eintragen
	 */
	public void setXY(Point at) {
		// Shows the point as x : y, for example 120 : 45.
		statusXY.setText(SIX_BLANC + at.x + " : " + at.y + SIX_BLANC);
	}

	/**
	 * Modified (Änderung) in Statuszeile tragen und
	 * das eigene Flag (modified) entsprechend auf z.B. true
	 * setzen, wenn modified = "modified".<br>
	 * {@link #isModified()} wuerde dann true liefern
	 * 
	 * @param modified - boolean
	 */
	public void setModified(boolean modified) {
		// Writes modified or unmodified into the status line and stores the same value in the flag
		// that isModified returns.
		statusModified.setText(SIX_BLANC + (modified ? "" : "un") + "modified" + SIX_BLANC);
		this.modified = modified;
	}

	/**
	 * Interne Flag über Änderung am Modell
	 * 
	 * @return true wenn das Modell geändert wurde
	 */
	public boolean isModified() {
		return this.modified;
	}

	private void setLookAndFeel() {
		// pack lets Swing compute the component sizes first; setSize then overrides the packed
		// size with the stored window size, 1024 x 768 by default.
		pack();
		int width = options.getInt("WINDOW_WIDTH", 1024); //$NON-NLS-1$
		int height = options.getInt("WINDOW_HEIGHT", 768); //$NON-NLS-1$
		setSize(width, height);
		doLayout();
	}

	/**
	 * Notify if any change of model exists.<br>
	 * Call notifyMemberStateChanged to enable or disable all
	 * member-specific menu entries
	 * and buttons.
	 */
	public void notifyModelStateChanged() {
		// Member actions are refreshed first, then the actions that depend only on whether a model
		// is open.
		notifyMemberStateChanged();
		closeAction.setEnabled(model != null);
		// Restore and delete are enabled only while no tree is open, the reverse of the other
		// entries.
		restoreAction.setEnabled(model == null);
		deleteAction.setEnabled(model == null);
		exportSubmenu.setEnabled(model != null);
		newMemberAction.setEnabled(model != null);
		rasterAction.setEnabled(model != null);
		adjustDimensionsAction.setEnabled(model != null);
		saveAction.setEnabled(model != null);
		saveAsAction.setEnabled(model != null);
		listAction.setEnabled(model != null);
		printAction.setEnabled(model != null);
		selectAllAction.setEnabled(model != null);
		layoutAction.setEnabled(model != null);
		cbShowMemberImage.setEnabled(model != null);
		// Copies the tree's photo setting into the checkbox. A real state change fires
		// itemStateChanged, which writes the value back into the tree and marks the model
		// modified.
		if (model != null) {
			cbShowMemberImage.setState(model.getTree().isShowMemberImage());
		}
	}

	/**
	 * Enable or disable all member-specific menu entries
	 * and buttons depending on the current selection.
	 */
	public void notifyMemberStateChanged() {
		// Editing, relations and centring need exactly one selected member; delete works on any
		// non-empty selection.
		editMemberAction.setEnabled(isSingleMemberSelected());
		deleteMemberAction.setEnabled(getSelectedMembers().size() > 0);
		editRelationAction.setEnabled(isSingleMemberSelected());
		centerAction.setEnabled(isSingleMemberSelected());
		
	}

	/**
	 * Setze Modell
	 * 
	 * @param model - der Baum an sich
	 */
	public void setModel(FamilyTreeModel model) {
		// Only stores the reference. Callers must then call visualizeModel and
		// notifyModelStateChanged for the view and the actions to follow.
		this.model = model;
	}

	public FamilyTreeModel getModel() {
		return this.model;
	}

	/**
	 * Bei jeder Aenderung am Model Backup
	 * in Stack eintragen.
	 */
	public void backupModel() {
		// A deep copy is pushed, so later edits to the live model cannot change the stored
		// snapshot. The undo and redo actions are then enabled according to what the stack now
		// allows.
		undoStack.push(FamilyTreeModel.deepCopy(model));
		undoAction.setEnabled(undoStack.isUndoPossible());
		redoAction.setEnabled(undoStack.isRedoPossible());
	}

	public void undo() {
		// The snapshot is copied again before use, so editing the restored model leaves the stack
		// entry intact for further undo and redo steps.
		resetModel(FamilyTreeModel.deepCopy((FamilyTreeModel) undoStack.getUndoElement()));
	}

	public void redo() {
		resetModel(FamilyTreeModel.deepCopy((FamilyTreeModel) undoStack.getRedoElement()));
	}

	private void resetModel(FamilyTreeModel lastModel) {
		// The actions are refreshed even when no element came back, so a stack at its limit
		// disables the matching button.
		undoAction.setEnabled(undoStack.isUndoPossible());
		redoAction.setEnabled(undoStack.isRedoPossible());
		// A null snapshot means there was nothing to restore, and the current model stays
		// untouched. Otherwise the snapshot replaces the model, is marked modified, and the
		// selection is cleared because it refers to members of the old model.
		if (lastModel != null) {
			setModel(lastModel);
			visualizeModel(true);
			resetSelectedMembers();
			notifyMemberStateChanged();
		}
	}

	/**
	 * Initialisiere Undo-Stack
	 */
	public void initUndoStack() {
		// The capacity is the UNDOSTACK_SIZE option plus one, with a default option of 20, so the
		// capacity is 21. Calling this again discards all earlier history.
		undoStack = new UndoStack(options.getInt("UNDOSTACK_SIZE", 20) + 1);
		undoAction.setEnabled(undoStack.isUndoPossible());
		redoAction.setEnabled(undoStack.isRedoPossible());
	}

	/**
	 * Fenstergroesse des Undo-Stacks aendern.
	 */
	public void resizeUndoStack(int size) {
		// Keeps the existing stack and only changes its size. Unlike initUndoStack, it does not
		// refresh the undo or redo actions.
		undoStack.resize(size);
		logger.debug(undoStack.toString());
	}

	public DrawPanel getDrawPanel() {
		return drawPanel;
	}

	/**
	 * Ermittle die aktuelle Position des Scrollers
	 * 
	 * @return aktuelle Position
	 */
	public Point getScrollPosition() {
		// Returns the top-left corner of the visible part of the drawing panel, in panel
		// coordinates.
		return scroller.getViewport().getViewPosition();
	}

	/**
	 * Setze die Scroll-Position
	 * 
	 * @param pos - Verschiebung
	 */
	public void setScrollPosition(Point pos) {
		scroller.getViewport().setViewPosition(pos);
	}

	public Action getSaveAction() {
		return saveAction;
	}

	public Action getLayoutAction() {
		return layoutAction;
	}

	public Action getUndoAction() {
		return undoAction;
	}

	/**
	 * Nur genau ein Member ausgewählt?
	 * 
	 * @return true, wenn genau ein Member ausgewählt ist
	 */
	public boolean isSingleMemberSelected() {
		// A HashSet holds no duplicates, so a size of one means exactly one distinct member is
		// selected.
		if (selectedMembers.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Hole das ausgewählte Element, wenn genau ein
	 * Element ausgewählt wurde.
	 * 
	 * @return Member oder Null.
	 */
	public Member getSingleSelectedMember() {
		if (isSingleMemberSelected()) {
			// With exactly one element, the first element the iterator returns is that member. In
			// every other case the method returns null.
			Iterator<Member> it = selectedMembers.iterator();
			if (it.hasNext()) {
				return it.next();
			}
		}
		return null;
	}

	public HashSet<Member> getSelectedMembers() {
		// Returns the live set and not a copy, so changes made by the caller alter the frame's
		// selection.
		return selectedMembers;
	}

	/**
	 * Adds the given Member as selected.
	 * 
	 * @param member - Hinzuzufuegende Member
	 * @return erfolgreich?
	 */
	public boolean addSelectedMember(Member member) {
		// Returns false when the member was already selected, because HashSet.add does not add
		// duplicates.
		boolean ret = selectedMembers.add(member);
		logger.debug("Selected Member: " + selectedMembers.toString());
		return ret;
	}

	/**
	 * Entfernt das uebergebene Member aus der
	 * Liste der ausgewählten Member.
	 * 
	 * @param member - Zu löschendes Mitglied
	 */
	public void removeSelectedMember(Member member) {
		// Does nothing if the member is not selected; the member actions are not refreshed here.
		selectedMembers.remove(member);
	}

	/**
	 * Saeubere die Liste der ausgewählten Member.
	 */
	public void resetSelectedMembers() {
		selectedMembers.clear();
	}

	public RasterInfo getRasterInfo() {
		if (model != null) {
			return model.getRasterInfo();
		} else {
			// Without a model, a new RasterInfo with value 0 and both flags false is created on
			// each call. The resize listener therefore skips the raster step.
			return new RasterInfo(0, false, false);
		}
	}

	public void setRasterInfo(RasterInfo rasterInfo) {
		// Only an open model with a different raster setting is changed and backed up. The backup
		// runs after applyRasterInfo, so the snapshot already contains the new raster.
		if (model != null && !rasterInfo.equals(model.getRasterInfo())) {
			logger.debug("Change Raster to: " + rasterInfo.getValue() + " " + rasterInfo.isAlign() + " " + rasterInfo.isVisible());
			applyRasterInfo(rasterInfo);
			backupModel();
		}
		// The status line is updated even when nothing in the model changed, so it always shows
		// the value passed in.
		setRasterStatus(rasterInfo);
	}

	public void applyRasterInfo(RasterInfo rasterInfo) {
		// Requires an open model; setRasterInfo only calls it when one is set. The new raster is
		// stored in the model, the panel's cached raster is dropped, and the model is redrawn and
		// marked modified.
		model.setRasterInfo(rasterInfo);
		getDrawPanel().resetRaster();
		visualizeModel(true);
	}
	
	public TreeLayoutManager getLayouter() {
		// Null while no model is open or after a failed layout; see visualizeModel.
		return this.layouter;
	}
	
	public Options getOptions() {
		return this.options;
	}

	public boolean isShowActiveRelation() {
		// The view getters read the checkboxes directly, so they always reflect the current menu
		// state.
		return cbShowActiveRelation.isSelected();
	}

	public boolean isShowStateLine() {
		return cbShowStateLine.isSelected();
	}

	public boolean isShowCompleteness() {
		return cbShowCompleteness.isSelected();
	}

	public boolean isShowMemberImage() {
		return cbShowMemberImage.isSelected();
	}

	public String getCurrentDirectory() {
		// Folder offered to open and save dialogs; it starts from the CURRENT_DIR option.
		return currentDirectory;
	}

	/**
	 * @param currentDirectory Path to open/save
	 */
	public void setCurrentDirectory(String currentDirectory) {
		// Only changes this field; it does not write the path back into the options store.
		this.currentDirectory = currentDirectory;
	}

	public JPopupMenu getBackgroundPopup() {
		return backgroundPopup;
	}

	public JPopupMenu getMemberPopup() {
		return memberPopup;
	}

	public Action getEditMemberAction() {
		return editMemberAction;
	}
}
