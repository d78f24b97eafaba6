/*
 * Drives saving to the server through the menu, the prompt when closing a project, and the checks
 * done on quit. Results are checked by reading the files under SERVER. Actions that can show modal
 * prompts, such as close and terminate, run on their own threads, while the test thread answers
 * each dialog by its title in the order the extension shows them.
 */
package alneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BlueJ;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Saving to the server, the closing prompt and quitting. */
public class SaveTest extends Harness {

    /** A host with that local project open, sent with Save Current Project into a new server folder. */
    BlueJ hostWithSavedProject(File local, String folder) throws Exception {
        // The success "Message" dialog is left open for the caller to answer.
        new File(SERVER, folder).mkdirs();
        BlueJ bluej = host();
        bluej.openProject(local);
        menu(bluej, "Save Current Project to Server");
        login(USER, PASSWORD);
        choose(folder);
        return bluej;
    }

    /** Closes the first open project as the host's Close does, on a thread of its own. */
    static Thread closeFirst(BlueJ bluej) {
        // Close can block on a modal prompt, so it runs on its own thread, and any exception is
        // rethrown unchecked.
        Thread close = new Thread(() -> {
            try {
                bluej.getOpenProjects()[0].close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        close.start();
        return close;
    }

    static void choose(String folder) {
        Window dialog = window(SELECT_FOLDER);
        // A single click selects the folder; OK is pressed only once the selection shows on the
        // list.
        click(list(dialog, folder), folder, 1);
        waitFor(() -> list(dialog, folder).getSelectedValue() != null, "selection");
        press(dialog, "OK");
    }

    static void connect(BlueJ bluej) throws Exception {
        menu(bluej, "Open Project from Server");
        login(USER, PASSWORD);
        // Logging in and then cancelling leaves the connection open without opening a project.
        press(window(SELECT_FOLDER), "Cancel");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void currentProjectIsSavedThenReplacedAfterConfirmation() throws Exception {
        File local = project(new File(HOME, "local4"), "proj4");
        BlueJ bluej = hostWithSavedProject(local, "saves4");
        File dest = new File(SERVER, "saves4");
        assertEquals("Project \"proj4\" was saved successfully.", answer("Message", "OK"));
        assertEquals(read(new File(local, "bluej.pkg")), read(new File(dest, "proj4/bluej.pkg")));
        assertTrue(new File(dest, "proj4/Hello.java").isFile());
        // A successful save also leaves saved.proj4.bluej.pkg in the temp dir.
        assertTrue(new File(tempDir(bluej), "saved.proj4.bluej.pkg").isFile());

        write(new File(local, "Hello.java"), "public class Hello { int changed; }\n");
        menu(bluej, "Save Current Project to Server");
        // The second save needs no login, and OK is pressed without picking a folder. Since proj4
        // already exists in the folder, a confirmation to replace it comes first.
        press(window(SELECT_FOLDER), "OK");
        answer("Project \"proj4\" already exists!", "Yes");
        assertEquals("Project \"proj4\" was saved successfully.", answer("Message", "OK"));
        assertEquals(read(new File(local, "Hello.java")), read(new File(dest, "proj4/Hello.java")));
    }

    @Test
    public void allOpenProjectsAreSavedIntoOneFolder() throws Exception {
        new File(SERVER, "saves5").mkdirs();
        BlueJ bluej = host();
        bluej.openProject(project(new File(HOME, "local5"), "first5"));
        bluej.openProject(project(new File(HOME, "local5"), "second5"));
        menu(bluej, "Save All Open Projects to Server");
        login(USER, PASSWORD);
        choose("saves5");
        waitFor(() -> new File(SERVER, "saves5/first5/Hello.java").isFile()
                && new File(SERVER, "saves5/second5/Hello.java").isFile(), "both projects on the server");
    }

    @Test
    public void closingAsksOnlyWhenTheProjectChangedSinceSent() throws Exception {
        File local = project(new File(HOME, "local7"), "proj7");
        BlueJ bluej = hostWithSavedProject(local, "saves7");
        answer("Message", "OK");

        Thread close = closeFirst(bluej);
        // The thread still being alive after 10 seconds would mean close is blocked on a prompt.
        close.join(10000);
        assertFalse("unchanged project closes with no prompt", close.isAlive());
        assertEquals(0, bluej.getOpenProjects().length);

        bluej.openProject(local);
        File hello = new File(local, "Hello.java");
        write(hello, "public class Hello { int changed; }\n");
        // The edit plus the 5000 ms time bump make the project count as changed, so closing it
        // must prompt.
        hello.setLastModified(hello.lastModified() + 5000);
        closeFirst(bluej);
        assertEquals("Save Project \"proj7\" to Local SFTP?", answer("Save Work to Server?", "Yes"));
        Window dialog = window(SELECT_FOLDER);
        // Listing proj7 shows that the dialog opens inside saves7, where the project was first
        // saved.
        list(dialog, "proj7");
        press(dialog, "OK");
        answer("Project \"proj7\" already exists!", "Yes");
        answer("Message", "OK");
        assertEquals(read(hello), read(new File(SERVER, "saves7/proj7/Hello.java")));
    }

    @Test
    public void quitSavesChangedProjectsIntoATypedFolderAndClears() throws Exception {
        new File(SERVER, "quit8").mkdirs();
        BlueJ bluej = host();
        bluej.openProject(project(new File(HOME, "local8"), "proj8"));
        connect(bluej);
        waitFor(() -> ExtensionInformation.getInstance().getConnection().isActive(), "connection");
        // Counted while the connection is open, so after quitting one session fewer is expected.
        int sessions = SSHD.getActiveSessions().size();
        // terminate shows modal prompts, so it runs on its own thread.
        new Thread(extension::terminate).start();
        answer("Check files to save?", "Yes");
        // A question for each changed project, then an input for the folder. "quit8" resolves to
        // SERVER/quit8.
        answer("Found Project \"proj8\".", "Yes");
        input("Input", "quit8");
        assertEquals("Project \"proj8\" was saved successfully.", answer("Message", "OK"));
        assertTrue(new File(SERVER, "quit8/proj8/Hello.java").isFile());
        // Quitting ends by deleting the temp dir.
        waitFor(() -> !tempDir(bluej).exists(), "temp dir deleted");
        waitFor(() -> SSHD.getActiveSessions().size() == sessions - 1, "connection closed");
        assertFalse(ExtensionInformation.getInstance().getConnection().isActive());
    }

    @Test
    public void quitWithNothingChangedSaysSo() throws Exception {
        BlueJ bluej = host();
        connect(bluej);
        waitFor(() -> ExtensionInformation.getInstance().getConnection().isActive(), "connection");
        // No project is open, so the check finds nothing to save.
        new Thread(extension::terminate).start();
        answer("Check files to save?", "Yes");
        assertEquals("No UnSaved Projects Found.", answer("Message", "OK"));
        waitFor(() -> !tempDir(bluej).exists(), "temp dir deleted");
    }
}
