/*
 * Stand-in for the BlueJ program (no registry serves BlueJ): it loads the extension jars from
 * <user.home>/.bluej/extensions and shows the one window. Not part of the extension jar.
 */
package bluej;

import bluej.extensions.BPackage;
import bluej.extensions.BlueJ;
import bluej.extensions.Extension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.jar.JarFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class Main {
    private final BlueJ bluej;
    private final ArrayList extensions = new ArrayList();

    /** Folders given on the command line are opened at start. */
    public static void main(String[] args) throws Exception {
        Main host = new Main(new File(System.getProperty("user.home"), ".bluej"));
        for (int i = 0; i < args.length; i++) {
            host.bluej.openProject(new File(args[i]).getAbsoluteFile());
        }
        host.bluej.getCurrentFrame().setVisible(true);
    }

    Main(File configDir) throws Exception {
        bluej = new BlueJ(configDir);
        // Only jars in the config folder's extensions folder are loaded, while BlueJ also loads
        // extensions from the lib/extensions folder of its installation.
        File[] jars = new File(configDir, "extensions").listFiles();
        for (int i = 0; jars != null && i < jars.length; i++) {
            if (jars[i].getName().endsWith(".jar")) {
                loadExtension(jars[i]);
            }
        }
        final JFrame frame = (JFrame) bluej.getCurrentFrame();
        JMenu projectMenu = frame.getJMenuBar().getMenu(0);
        addItem(projectMenu, "Open Project...", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    bluej.openProject(chooser.getSelectedFile());
                }
            }
        });
        addItem(projectMenu, "Close", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                BPackage current = bluej.getCurrentPackage();
                try {
                    if (current != null) {
                        current.getProject().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addItem(projectMenu, "Quit", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                quit();
            }
        });
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                quit();
            }
        });
    }

    /** As BlueJ does: the manifest's Main-Class is instantiated as an Extension. */
    private void loadExtension(File jarFile) throws Exception {
        JarFile jar = new JarFile(jarFile);
        String mainClass = jar.getManifest().getMainAttributes().getValue("Main-Class");
        jar.close();
        ClassLoader loader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() },
                                                Main.class.getClassLoader());
        Extension extension = (Extension) loader.loadClass(mainClass).newInstance();
        if (extension.isCompatible()) {
            extension.startup(bluej);
            extensions.add(extension);
        }
    }

    private static void addItem(JMenu menu, String label, ActionListener action) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(action);
        menu.add(item);
    }

    private void quit() {
        for (int i = 0; i < extensions.size(); i++) {
            ((Extension) extensions.get(i)).terminate();
        }
        System.exit(0);
    }
}
