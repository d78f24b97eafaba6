/*
 * Stand-in for BlueJ (no registry serves BlueJ): the extension API's BlueJ object together with
 * the host's one window. Not part of the extension jar.
 */
package bluej.extensions;

import bluej.extensions.event.PackageEvent;
import bluej.extensions.event.PackageListener;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class BlueJ {
    private final File userConfigDir;
    private final ArrayList menuGenerators = new ArrayList();
    private final ArrayList packageListeners = new ArrayList();
    private final ArrayList projects = new ArrayList();
    private BProject current;

    private final JFrame frame = new JFrame("BlueJ (stand-in)");
    private final DefaultListModel projectNames = new DefaultListModel();
    private final JList projectList = new JList(projectNames);
    private final JMenu toolsMenu = new JMenu("Tools");
    private boolean listing;

    /**
     * The window lists the open projects; the selected one is the current package. The Project
     * menu is left for the host program to fill.
     */
    public BlueJ(File userConfigDir) {
        this.userConfigDir = userConfigDir;
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(new JMenu("Project"));
        menuBar.add(toolsMenu);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(new JScrollPane(projectList));
        frame.setSize(400, 300);
        projectList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                int index = projectList.getSelectedIndex();
                if (!listing && index >= 0) {
                    synchronized (BlueJ.this) {
                        current = (BProject) projects.get(index);
                    }
                }
            }
        });
        toolsMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent event) {
                fillToolsMenu();
            }
            public void menuDeselected(MenuEvent event) {}
            public void menuCanceled(MenuEvent event) {}
        });
    }

    /** Each time the Tools menu opens it holds what every generator gives for the current package. */
    private void fillToolsMenu() {
        toolsMenu.removeAll();
        BPackage currentPackage = getCurrentPackage();
        for (int i = 0; i < menuGenerators.size(); i++) {
            MenuGenerator generator = (MenuGenerator) menuGenerators.get(i);
            JMenuItem item = generator.getToolsMenuItem(currentPackage);
            if (item != null) {
                toolsMenu.add(item);
                generator.notifyPostToolsMenu(currentPackage, item);
            }
        }
    }

    public File getUserConfigDir() {
        return userConfigDir;
    }

    /**
     * Each call adds one more generator to a list shared by all extensions; in BlueJ a call
     * replaces that extension's generator and null removes it.
     */
    public void setMenuGenerator(MenuGenerator generator) {
        menuGenerators.add(generator);
    }

    public void addPackageListener(PackageListener listener) {
        packageListeners.add(listener);
    }

    public Frame getCurrentFrame() {
        return frame;
    }

    /** Opens the folder as a project with one package and makes it current; null if no folder. */
    public BProject openProject(File dir) {
        if (!dir.isDirectory()) {
            return null;
        }
        BProject project = new BProject(this, dir);
        synchronized (this) {
            projects.add(project);
            current = project;
        }
        showProjects();
        PackageEvent event = new PackageEvent(project.packages[0]);
        for (int i = 0; i < packageListeners.size(); i++) {
            ((PackageListener) packageListeners.get(i)).packageOpened(event);
        }
        return project;
    }

    /** Called by BProject.close: listeners hear packageClosing, then the project is dropped. */
    void closing(BProject project) {
        PackageEvent event = new PackageEvent(project.packages[0]);
        for (int i = 0; i < packageListeners.size(); i++) {
            ((PackageListener) packageListeners.get(i)).packageClosing(event);
        }
        synchronized (this) {
            projects.remove(project);
            if (current == project) {
                current = projects.isEmpty() ? null : (BProject) projects.get(projects.size() - 1);
            }
        }
        showProjects();
    }

    public synchronized BProject[] getOpenProjects() {
        return (BProject[]) projects.toArray(new BProject[projects.size()]);
    }

    public synchronized BPackage getCurrentPackage() {
        return current == null ? null : current.packages[0];
    }

    private void showProjects() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                BProject[] open = getOpenProjects();
                BProject selected;
                synchronized (BlueJ.this) {
                    selected = current;
                }
                listing = true;
                projectNames.clear();
                for (int i = 0; i < open.length; i++) {
                    projectNames.addElement(open[i].dirName());
                    if (open[i] == selected) {
                        projectList.setSelectedIndex(i);
                    }
                }
                listing = false;
            }
        });
    }
}
