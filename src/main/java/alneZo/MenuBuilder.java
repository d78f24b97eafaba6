/*
 * Builds the extension's Tools menu entry: a submenu titled with the extension name and the
 * configured server name, holding actions to open a project, import a file, save one or several
 * projects and open an example. The constructor reads the configuration from the shared
 * ExtensionInformation instance and creates each action once. Every menu that getToolsMenuItem
 * builds reuses those same action objects. Each item gets a mnemonic and an Alt accelerator on the
 * same key, and separators split the items into open/import, save and example groups.
 */
package alneZo;

import bluej.extensions.BPackage;
import bluej.extensions.BlueJ;
import bluej.extensions.MenuGenerator;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * File menu for AlneZo.
 * 
 * This class handles the extensions menu for the AlneZo system.
 */

class MenuBuilder extends MenuGenerator {

	BlueJ bluej;

	ConfigInfo extCfg;

	public static final String EXTNAME = "Remote File Manager";

	private SaveSingleProject aSaveCurrProject;

	private SaveMultipleProjects aSaveMultProjects;

	private OpenProject aOpenProject;

	private OpenExample aOpenExample;

	private ImportSingleFile aImportSingleFile;

	MenuBuilder() {
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		// If getConfig throws IllegalStateException, only the stack trace is printed and extCfg
		// stays null.
		try {
			extCfg = extNfo.getConfig();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// The open, import and example actions set their own labels from the configuration in
		// their constructors.
		aSaveCurrProject = new SaveSingleProject();
		aSaveMultProjects = new SaveMultipleProjects();
		aOpenProject = new OpenProject();
		aOpenExample = new OpenExample();
		aImportSingleFile = new ImportSingleFile();
	}

	/**
	 * Handle all the Menu additions to the BlueJ menu bar.
	 */
	public JMenuItem getToolsMenuItem(BPackage aPackage) {

		// With a server name of "srv", the title reads "Remote File Manager (srv) ", including the
		// trailing space.
		JMenu serverMenu = new JMenu(EXTNAME + " (" + extCfg.getServerName()
				+ ") ");
		JMenuItem openProject = new JMenuItem(aOpenProject);
		openProject.setMnemonic(KeyEvent.VK_O);
		openProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.ALT_MASK));
		serverMenu.add(openProject);

		JMenuItem importFile = new JMenuItem(aImportSingleFile);
		importFile.setMnemonic(KeyEvent.VK_I);
		importFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.ALT_MASK));
		serverMenu.add(importFile);

		serverMenu.add(new JSeparator());

		JMenuItem saveCurrProject = new JMenuItem(aSaveCurrProject);
		saveCurrProject.setMnemonic(KeyEvent.VK_S);
		saveCurrProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.ALT_MASK));
		serverMenu.add(saveCurrProject);

		JMenuItem saveMultProjects = new JMenuItem(aSaveMultProjects);
		saveMultProjects.setMnemonic(KeyEvent.VK_M);
		saveMultProjects.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				InputEvent.ALT_MASK));
		serverMenu.add(saveMultProjects);

		serverMenu.add(new JSeparator());

		JMenuItem openExample = new JMenuItem(aOpenExample);
		openExample.setMnemonic(KeyEvent.VK_E);
		openExample.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.ALT_MASK));
		serverMenu.add(openExample);

		return serverMenu;
	}

	/**
	 * Called after the Tools menu item is shown; only logs the event.
	 */
	public void notifyPostToolsMenu(BPackage bp, JMenuItem jmi) {
		System.out.println("Post on Tools menu");
	}
}
