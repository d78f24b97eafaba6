/*
 * Checks the rules beneath the menu actions without driving a menu: how ErrorWindow splits long
 * paths, how DirTransitHistory decides whether a file or folder changed since it was sent, what
 * ConfigInfo falls back to, and how SftpConnection answers before any connect. Calls that show an
 * error dialog run on a thread of their own, while the test thread answers the dialog.
 */
package alneZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BlueJ;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Error reporting and the rules the menu actions rest on: send history, settings and the unconnected connection. */
public class RulesTest extends Harness {

    @Test
    public void longPathsBreakAtSeparators() {
        String path = "/srv/courses/computer-science/semester-two/students/s1234567/projects/"
            + "lab-assignment-three/src/Main.java";
        // The pieces joined back together give the path, and every piece but the last ends in "/".
        // A string with no separator comes back as one piece.
        String[] pieces = ErrorWindow.processPath(path);
        assertTrue(pieces.length > 1);
        assertEquals(path, String.join("", pieces));
        for (int i = 0; i < pieces.length - 1; i++) {
            assertTrue(pieces[i], pieces[i].endsWith("/"));
        }
        assertArrayEquals(new String[] {"NoSeparatorsHere"}, ErrorWindow.processPath("NoSeparatorsHere"));
    }

    @Test
    public void sentFilesCountAsUnchangedUntilTheyChange() throws Exception {
        BlueJ bluej = host();
        File dir = project(new File(HOME, "rules"), "sent");
        File hello = new File(dir, "Hello.java");
        File pkg = new File(dir, "bluej.pkg");
        DirTransitHistory history = DirTransitHistory.getInstance();
        // A folder that was never sent does not count as unchanged.
        assertFalse("never sent", history.sameAsLastSent(dir));
        history.storeSentFileTime(hello);
        history.storeSentFileTime(pkg);
        // bluej.pkg is compared against saved.sent.bluej.pkg in the temp dir, so storing its time
        // alone does not make it count as unchanged.
        assertFalse("no saved copy of bluej.pkg", history.sameAsLastSent(pkg));
        Files.copy(pkg.toPath(), new File(tempDir(bluej), "saved.sent.bluej.pkg").toPath());
        // The folder counts as unchanged here because each of its files does.
        assertTrue(history.sameAsLastSent(dir));

        // Moving the time 5000 ms past the stored one makes Hello.java count as changed.
        hello.setLastModified(hello.lastModified() + 5000);
        assertFalse(history.sameAsLastSent(hello));
        assertFalse("one changed file changes the folder", history.sameAsLastSent(dir));

        // Changing only the comment line, even with a later time, leaves bluej.pkg the same; a
        // different numTargets value makes it differ.
        write(pkg, "#written again\npackage.numTargets=1\ntarget1.name=Hello\n");
        pkg.setLastModified(pkg.lastModified() + 5000);
        assertTrue("bluej.pkg is judged by its properties", history.sameAsLastSent(pkg));
        write(pkg, "package.numTargets=2\ntarget1.name=Hello\n");
        assertFalse(history.sameAsLastSent(pkg));
    }

    @Test
    public void missingSettingsAreReportedAndDefaultsUsed() throws Exception {
        File empty = new File(HOME, "noconfig");
        empty.mkdirs();
        ConfigInfo[] config = new ConfigInfo[1];
        // The constructor shows an error dialog, so it runs on another thread while this thread
        // answers the dialog.
        Thread reading = new Thread(() -> config[0] = new ConfigInfo(new BlueJ(empty)));
        reading.start();
        assertTrue(answer("Error", "OK").startsWith("File not found: "));
        reading.join();
        ConfigInfo c = config[0];
        assertEquals("N/A", c.getServerAddr());
        assertEquals("N/A", c.getServerName());
        assertEquals("", c.getStartDir());
        assertEquals(".", c.getExampleDir());
        // With no settings, the temp dir is the config dir plus "/temp".
        assertEquals(empty.getAbsolutePath() + "/temp", c.getTempDir());
        assertEquals("Open files on ", c.getOpenProjectDesc());
        assertFalse(c.getUserIsInstructor());
    }

    @Test
    public void onlyLowercaseTrueIsTrueAndSinglePathFallsBack() throws Exception {
        // Only lowercase "true" turns on a flag, so "TRUE" leaves instructor mode off. The
        // single-file working dir falls back to student.working.dir when remote.single.path is
        // unset.
        ConfigInfo c = new ConfigInfo(new BlueJ(configDir("user.is.instructor", "TRUE", "show.cd.button", "true",
                                                          "student.working.dir", "work")));
        assertFalse(c.getUserIsInstructor());
        assertTrue(c.getShowCdButton());
        assertEquals("work", c.getSingleFileWorkingDir());
        c = new ConfigInfo(new BlueJ(configDir("remote.single.path", "single", "student.working.dir", "work")));
        assertEquals("single", c.getSingleFileWorkingDir());
    }

    @Test
    public void callsWhileNotConnectedReportIt() throws Exception {
        host();
        // A new connection that never connects, so every call below should report that it is not
        // connected.
        SftpConnection connection = new SftpConnection("127.0.0.1");
        Callable[] calls = {() -> connection.mkdir("x"), () -> connection.cd("x"), () -> connection.put("x"),
                            () -> connection.put("x", "y"), () -> connection.checkIfExists("x")};
        // The boolean calls each return FALSE after the error, while both ls forms return null.
        for (Callable call : calls) {
            assertEquals(Boolean.FALSE, unconnected(call));
        }
        assertNull(unconnected(() -> connection.ls()));
        assertNull(unconnected(() -> connection.ls("x")));
    }

    /**
     * An exception thrown by the call is stored as the result, so the assertion on the result
     * fails instead of the error being lost on the other thread.
     */
    private static Object unconnected(Callable call) throws Exception {
        Object[] result = new Object[1];
        Thread t = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[0] = e;
            }
        });
        t.start();
        assertEquals("Not Connected to a Server.", answer("Error", "OK"));
        t.join();
        return result[0];
    }
}
