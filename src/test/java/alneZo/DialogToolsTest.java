/*
 * Drives the server folder dialog from start to finish, through the Tools menu and a real login
 * against the shared SFTP server, then checks both what the dialog shows and what appears under
 * SERVER. Each test first creates its folders under SERVER, then starts a fresh host with the
 * settings under test. It waits on the list for a known entry before acting, since entries need
 * not be present when the window first shows. Entry names carry a 9, which keeps them apart from
 * the names the other test classes create in the same SERVER tree.
 */
package alneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BlueJ;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The tools of the server dialogs. */
public class DialogToolsTest extends Harness {

    /** Logs in through Open Project and gives the folder dialog once it lists that entry. */
    static JList openDialog(BlueJ bluej, String entry) throws Exception {
        // The menu click is only queued on the event thread, so login has to wait for the login
        // window rather than expect it to be there already.
        menu(bluej, "Open Project from Server");
        login(USER, PASSWORD);
        return list(window(SELECT_FOLDER), entry);
    }

    /**
     * The folder dialog's tool buttons are matched by tooltip, not by text. The click is queued
     * with invokeLater, so a modal dialog opened by the button cannot block the test thread.
     */
    static void pressTool(String tip) {
        JButton button = find(window(SELECT_FOLDER), JButton.class, b -> tip.equals(b.getToolTipText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * With the default settings, the home listing shows no ".." and New Folder is refused. With
     * home.allow.new.folder set to true, the folder is created in the dialog's current folder,
     * which here is SERVER itself.
     */
    @Test
    public void newFolderInTheHomeOnlyWhenAllowed() throws Exception {
        new File(SERVER, "home9").mkdirs();
        JList list = openDialog(host(), "home9");
        // index returns -1 when no entry's label text equals the given string, so -1 here means no
        // ".." entry is shown.
        assertEquals("a student sees no .. in the home", -1, index(list, ".."));
        pressTool("Create a New Folder in Current Directory");
        assertEquals("Cannot create new folder in root directory.", answer("Error", "OK"));
        // Disposes the first folder dialog so that the second openDialog cannot find it, because
        // window() returns the first showing window with a matching title.
        closeWindows();

        list = openDialog(host("home.allow.new.folder", "true"), "home9");
        pressTool("Create a New Folder in Current Directory");
        input("Input", "made9");
        list(window(SELECT_FOLDER), "made9");
        assertTrue(new File(SERVER, "made9").isDirectory());
    }

    /**
     * An instructor sees ".." in the home, and openDialog waits for that entry. "To Student" with
     * s42 joins main.student.dir, the student name and student.working.dir, giving
     * SERVER/students/s42/work.
     */
    @Test
    public void instructorSeesParentAndGoesToAStudent() throws Exception {
        File work = new File(SERVER, "students/s42/work");
        new File(work, "inside9").mkdirs();
        BlueJ bluej = host("user.is.instructor", "true", "main.student.dir", SERVER + "/students",
                           "student.working.dir", "work");
        JList list = openDialog(bluej, "..");
        press(window(SELECT_FOLDER), "To Student");
        input("Input", "s42");
        list(window(SELECT_FOLDER), "inside9");
        // The singleton returns the connection from the latest host(), so its pwd reflects where
        // the dialog navigated.
        assertEquals(work.getPath(), ExtensionInformation.getInstance().getConnection().pwd());
    }

    /**
     * Renames, deletes and refreshes through the right-click menu of list entries, checking each
     * result on disk and in the list.
     */
    @Test
    public void rightClickMenuRenamesDeletesAndRefreshes() throws Exception {
        new File(SERVER, "ren9").mkdirs();
        new File(SERVER, "ren9base").mkdirs();
        JList list = openDialog(host(), "ren9");
        popup(list, "ren9", "Rename");
        // Rename asks for confirmation first, and only then shows the input dialog for the new
        // name.
        answer("Rename File?", "Yes");
        input("Input", "renamed9");
        list(window(SELECT_FOLDER), "renamed9");
        assertTrue(new File(SERVER, "renamed9").isDirectory());

        popup(list, "renamed9", "Delete");
        answer("Delete File/Folder?", "Yes");
        // The list is polled because the entry may still be listed when the click returns.
        waitFor(() -> index(list, "renamed9") < 0, "deleted entry to go");
        assertFalse(new File(SERVER, "renamed9").exists());

        // fresh9 is created outside the dialog, so it can appear only after a refresh. The Refresh
        // is chosen from the menu of a different entry, ren9base.
        new File(SERVER, "fresh9").mkdirs();
        popup(list, "ren9base", "Refresh");
        list(window(SELECT_FOLDER), "fresh9");
        // The path label starts with "../" and must end in "/server" within 32 characters. The
        // temp home path is longer than that, so the label is expected to keep only its tail.
        String label = find(window(SELECT_FOLDER), JLabel.class, l -> l.getText().startsWith("../")).getText();
        assertTrue(label, label.endsWith("/server") && label.length() <= 32);
    }

    /**
     * Mouse clicks on an empty listing must not select anything or open a menu.
     */
    @Test
    public void clicksOnAnEmptyFolderDoNothing() throws Exception {
        new File(SERVER, "empty9").mkdirs();
        BlueJ bluej = host("starting.directory", "/empty9");
        menu(bluej, "Open Project from Server");
        login(USER, PASSWORD);
        // The pattern means "..", then anything, then "/empty9". It confirms that the dialog
        // opened in the configured start folder before the list is read.
        waitFor(() -> find(window(SELECT_FOLDER), JLabel.class, l -> l.getText().matches("\\.\\..*/empty9")) != null,
                "the empty start folder");
        JList list = find(window(SELECT_FOLDER), SelectionJList.class, l -> true);
        assertEquals(0, list.getModel().getSize());
        // A left click, then a right press, both aimed at a zero-width rectangle 10 high. mouse
        // places each event at x 5, y 5. Afterwards no popup may be open, so the selected menu
        // path must be empty.
        for (boolean right : new boolean[] {false, true}) {
            SwingUtilities.invokeAndWait(() -> mouse(list, right ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED,
                                                     new Rectangle(0, 0, 0, 10), 1, right));
        }
        assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length);
    }

    /**
     * Choosing the home folder as a save destination is rejected.
     */
    @Test
    public void okOnTheHomeIsRefused() throws Exception {
        new File(SERVER, "home9").mkdirs();
        BlueJ bluej = host();
        bluej.openProject(project(new File(HOME, "local9"), "proj9"));
        menu(bluej, "Save Current Project to Server");
        login(USER, PASSWORD);
        Window dialog = window(SELECT_FOLDER);
        list(dialog, "home9");
        press(dialog, "OK");
        assertEquals("Your Home Directory is an Invalid Choice.", answer("Error", "OK"));
        // proj9 must be absent from SERVER, which shows the refusal comes before any upload.
        assertFalse(new File(SERVER, "proj9").exists());
    }
}
