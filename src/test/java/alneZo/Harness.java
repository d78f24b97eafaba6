/*
 * Shared base of the test classes. A static initializer creates a temporary home, points user.home
 * at it, and starts one SFTP server on port 22 that serves SERVER to USER for the whole JVM run.
 * host() writes a fresh config dir from the shipped properties file with the given overrides, then
 * starts a new AlneZo against a BlueJ built over that dir. The other helpers find Swing components
 * by walking the component tree, act on them on the event thread and poll with waitFor, so a test
 * can drive modal dialogs from its own thread. closeWindows runs after each test, so each test
 * starts with no windows left.
 */
package alneZo;

import bluej.extensions.BlueJ;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.sshd.server.SshServer;
import org.junit.After;

import sftpserver.SftpServerLauncher;

/**
 * Base of the tests: one SFTP server for the run (the stand-in in stubs/), serving SERVER to
 * USER; hosts started as the stand-in BlueJ does; and ways to work the dialogs a user sees.
 */
abstract class Harness {
    /**
     * Canonical, so that string comparisons with paths read back from the connection, such as
     * getRootDir and pwd, are not upset by symlinks in the temp path.
     */
    static final File HOME;
    static final File SERVER;
    static final String USER = "student";
    static final String PASSWORD = "secret";
    static final String LOGIN = "Local SFTP Login";
    static final String SELECT_FOLDER = "Select Project/Folder";
    static final SshServer SSHD;
    /**
     * Counts host configs so that each configDir call gets a new folder: bluej1, bluej2, and so
     * on.
     */
    private static int hosts;

    /** The extension started by the last host(). */
    AlneZo extension;

    static {
        try {
            // user.home is redirected to the temp dir before any test runs, so code reading that
            // property sees the test home.
            HOME = Files.createTempDirectory("alnezo").toFile().getCanonicalFile();
            System.setProperty("user.home", HOME.getPath());
            SERVER = new File(HOME, "server");
            SERVER.mkdirs();
            SSHD = SftpServerLauncher.start(22, SERVER, USER, PASSWORD);
        } catch (IOException e) {
            // A failure here fails class initialisation, so every test of every subclass fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    @After
    public void closeWindows() throws Exception {
        // invokeAndWait makes sure all windows are disposed before the next test looks for titles.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A config dir holding the shipped AlneZo.properties with the given key, value pairs set. */
    static File configDir(String... settings) throws IOException {
        // ++hosts runs before use, so the first dir is bluej1. The shipped properties are read by
        // a relative path, so the working directory must be the project root.
        File config = new File(HOME, "bluej" + (++hosts));
        new File(config, "extensions").mkdirs();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/config/AlneZo.properties")) {
            properties.load(in);
        }
        // Settings are read as key and value pairs. ("a", "b", "c", "d") sets a=b and c=d, and an
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(new File(config, "extensions/AlneZo.properties"))) {
            properties.store(out, null);
        }
        return config;
    }

    /** The stand-in host's BlueJ with AlneZo started in it, as the host loads it. */
    BlueJ host(String... settings) throws IOException {
        // Each call starts a new extension. The field keeps only the latest one, for tests that
        // call terminate.
        BlueJ bluej = new BlueJ(configDir(settings));
        extension = new AlneZo();
        extension.startup(bluej);
        return bluej;
    }

    static File tempDir(BlueJ bluej) {
        // The temp dir that the tests expect under the host's config dir, which matches the
        // default checked in RulesTest.
        return new File(bluej.getUserConfigDir(), "temp");
    }

    /** A BlueJ project: a folder with bluej.pkg and one class. */
    static File project(File parent, String name) throws IOException {
        File dir = new File(parent, name);
        dir.mkdirs();
        // target1.name=Hello names the one class, matching the Hello.java written next.
        write(new File(dir, "bluej.pkg"), "#BlueJ package file\npackage.numTargets=1\ntarget1.name=Hello\n");
        write(new File(dir, "Hello.java"), "public class Hello {}\n");
        return dir;
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Opens the host's Tools menu and clicks the extension's item with that label. */
    static void menu(BlueJ bluej, String label) throws Exception {
        // Menu 1 of the frame's bar is taken as Tools, and the extension's items are looked for in
        // the submenu at item 0. The lookup runs on the event thread with Tools selected; the
        // click is only queued, so its dialog cannot block the caller.
        JMenu tools = ((JFrame) bluej.getCurrentFrame()).getJMenuBar().getMenu(1);
        // A one-element array lets the lambda pass the found item back out.
        JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            tools.setSelected(true);
            item[0] = find((JMenu) tools.getItem(0), JMenuItem.class, i -> label.equals(i.getText()));
            tools.setSelected(false);
        });
        SwingUtilities.invokeLater(item[0]::doClick);
    }

    static void login(String user, String password) throws Exception {
        Window w = window(LOGIN);
        SwingUtilities.invokeAndWait(() -> {
            // The name field is told apart by excluding JPasswordField, because a JPasswordField
            // is also a JTextField.
            find(w, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
            find(w, JPasswordField.class, f -> true).setText(password);
        });
        press(w, "OK");
    }

    /** Waits for a shown dialog or frame with that title. */
    static Window window(String title) {
        // Only showing windows match, so a disposed or hidden window with the same title is
        // skipped.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only Dialog and Frame carry titles; any other window gets null and never
                // matches.
                String t = w instanceof Dialog ? ((Dialog) w).getTitle()
                    : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }, "window " + title);
        return found[0];
    }

    /** The message of the option pane in that window. */
    static String message(Window w) {
        // String.valueOf turns a non-string message object into text, and a null message into
        // "null".
        return String.valueOf(find(w, JOptionPane.class, p -> true).getMessage());
    }

    /** Waits for a dialog with that title, presses one of its buttons and gives its message. */
    static String answer(String title, String button) {
        // The message is read before the button is pressed, because the pane goes away after the
        // press.
        Window w = window(title);
        String text = message(w);
        press(w, button);
        // Waiting for the close keeps the next window() call from returning this window again when
        // titles repeat, as with two "Error" dialogs in a row.
        waitFor(() -> !w.isShowing(), "closing " + title);
        return text;
    }

    /** Types into an input dialog and presses OK. */
    static void input(String title, String text) throws Exception {
        Window w = window(title);
        // The first JTextField found depth-first receives the text.
        SwingUtilities.invokeAndWait(() -> find(w, JTextField.class, f -> true).setText(text));
        press(w, "OK");
        waitFor(() -> !w.isShowing(), "closing " + title);
    }

    static void press(Container c, String text) {
        // Takes the first AbstractButton in depth-first order whose text matches, so a menu item
        // with that text would match too.
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The server list of a selection dialog, once it lists that entry. */
    static JList list(Window w, String entry) {
        // The list is found by type alone, so each window is expected to hold a single
        // SelectionJList.
        JList list = find(w, SelectionJList.class, l -> true);
        waitFor(() -> index(list, entry) >= 0, "entry " + entry);
        return list;
    }

    static int index(JList list, String entry) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Model elements are expected to be JLabels; any other element type would throw
            // ClassCastException.
            if (entry.equals(((JLabel) list.getModel().getElementAt(i)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks (count 1) or double-clicks (count 2) an entry with the left button. */
    static void click(JList list, String entry, int count) {
        // The cell bounds are looked up on the event thread when the click runs. Round n sends
        // events with click count n, so the second round of a count of 2 reads as a double-click.
        SwingUtilities.invokeLater(() -> {
            Rectangle r = list.getCellBounds(index(list, entry), index(list, entry));
            for (int n = 1; n <= count; n++) {
                mouse(list, MouseEvent.MOUSE_PRESSED, r, n, false);
                mouse(list, MouseEvent.MOUSE_RELEASED, r, n, false);
                mouse(list, MouseEvent.MOUSE_CLICKED, r, n, false);
            }
        });
    }

    /** Right-clicks an entry and chooses an item of the menu that opens. */
    static void popup(JList list, String entry, String item) throws Exception {
        // invokeAndWait makes sure the popup is open before the selected path is read, and its
        // first element is taken as the popup menu.
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = list.getCellBounds(index(list, entry), index(list, entry));
            mouse(list, MouseEvent.MOUSE_PRESSED, r, 1, true);
        });
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        JMenuItem choice = find(menu, JMenuItem.class, i -> item.equals(i.getText()));
        SwingUtilities.invokeLater(choice::doClick);
    }

    static void mouse(JList list, int id, Rectangle r, int count, boolean popup) {
        // Events land 5 pixels in from the left and halfway down the cell. Right clicks set the
        // popup-trigger flag and BUTTON3; left clicks use BUTTON1.
        AWTEvent e = new MouseEvent(list, id, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2,
                                    count, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
        list.dispatchEvent(e);
    }

    /**
     * Searches depth-first, testing the component itself first, and returns null when nothing
     * matches. A JMenu's items are reached through getMenuComponents, because they do not appear
     * in getComponents.
     */
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 50 ms for up to 30 seconds. The condition runs on the calling thread, not
        // the event thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
