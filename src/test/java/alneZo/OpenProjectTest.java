/*
 * Drives Open Project and Open Remote Example through the menu and a real login, checking where
 * projects end up locally, how failed logins are reported, and that no SFTP session is left open
 * after a failure. Session counts are taken from the shared server before a test acts and compared
 * after it, so leaked sessions show up as a difference.
 */
package alneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BlueJ;

import java.awt.Window;
import java.io.File;

import org.junit.Test;

/** Opening a project from the server, with the login rules, and opening a remote example. */
public class OpenProjectTest extends Harness {

    @Test
    public void projectIsCopiedIntoTheTempDirAndOpened() throws Exception {
        project(new File(SERVER, "course2"), "lab2");
        BlueJ bluej = host();
        menu(bluej, "Open Project from Server");
        login(USER, PASSWORD);
        Window dialog = window(SELECT_FOLDER);
        click(list(dialog, "course2"), "course2", 2);
        click(list(dialog, "lab2"), "lab2", 2);
        waitFor(() -> bluej.getOpenProjects().length == 1, "opened project");
        File dir = bluej.getOpenProjects()[0].getDir();
        // The opened project is a local copy under the host's temp dir, not the folder under
        // SERVER.
        assertEquals(new File(tempDir(bluej), "lab2"), dir);
        assertTrue(new File(dir, "bluej.pkg").isFile());
        assertTrue(new File(dir, "Hello.java").isFile());
    }

    @Test
    public void emptyPasswordIsRefusedAndFailedLoginsAreCounted() throws Exception {
        BlueJ bluej = host();
        SftpConnection connection = ExtensionInformation.getInstance().getConnection();
        // The count before any login; after the failures it has to return to this value.
        int sessions = SSHD.getActiveSessions().size();
        menu(bluej, "Open Project from Server");
        login(USER, "");
        // An empty password is rejected before any connection is made, and the login window stays
        // open.
        assertEquals("This funciton requires both a name and password.", answer("Error", "OK"));
        assertTrue(window(LOGIN).isShowing());
        press(window(LOGIN), "Cancel");
        assertFalse(connection.isActive());

        // Each wrong password produces two errors. The first counts attempts, so attempt 1
        // contains "Login Attempts: 1\n" and attempt 2 contains "Login Attempts: 2\n"; the second
        // is the generic connect error.
        for (int attempt = 1; attempt <= 2; attempt++) {
            menu(bluej, "Open Project from Server");
            login(USER, "wrong");
            assertTrue(answer("Error", "OK").contains("Login Attempts: " + attempt + "\n"));
            assertEquals("Couldn't Connect to Server.", answer("Error", "OK"));
        }
        assertFalse(connection.isActive());
        waitFor(() -> SSHD.getActiveSessions().size() == sessions, "failed logins dropped");

        closeWindows();
        // A start folder that does not exist on the server makes a correct login fail as well, and
        // its session must still be closed.
        bluej = host("starting.directory", "/missing2");
        menu(bluej, "Open Project from Server");
        login(USER, PASSWORD);
        assertEquals("Could not authenticate connection.", answer("Error", "OK"));
        assertEquals("Couldn't Connect to Server.", answer("Error", "OK"));
        waitFor(() -> SSHD.getActiveSessions().size() == sessions, "connection to a missing start dropped");
    }

    @Test
    public void exampleIsOpenedThenTheFormerFolderAndHomeReturn() throws Exception {
        project(new File(SERVER, "examples6"), "ex6");
        new File(SERVER, "work6").mkdirs();
        // remote.example.path is absolute, while starting.directory "/work6" is taken relative to
        // the root, giving SERVER + "/work6".
        BlueJ bluej = host("remote.example.path", SERVER + "/examples6", "starting.directory", "/work6");
        SftpConnection connection = ExtensionInformation.getInstance().getConnection();
        menu(bluej, "Open Remote Example");
        login(USER, PASSWORD);
        click(list(window(SELECT_FOLDER), "ex6"), "ex6", 2);
        waitFor(() -> bluej.getOpenProjects().length == 1, "opened example");
        assertEquals(new File(tempDir(bluej), "ex6"), bluej.getOpenProjects()[0].getDir());
        // After the example opens, the connection goes back to the start folder and keeps SERVER
        // as its root.
        waitFor(() -> (SERVER + "/work6").equals(connection.pwd()), "return to the start folder");
        assertEquals(SERVER.getPath(), connection.getRootDir());
    }
}
