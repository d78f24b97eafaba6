package alneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BProject;
import bluej.extensions.BlueJ;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Starting in the host, and the debug log. */
public class StartTest extends Harness {

    @Test
    public void toolsMenuIsLabelledFromTheSettings() throws Exception {
        BlueJ bluej = host("server.name", "Lab Server", "open.project.desc", "Open it");
        JMenu tools = ((JFrame) bluej.getCurrentFrame()).getJMenuBar().getMenu(1);
        SwingUtilities.invokeAndWait(() -> tools.setSelected(true));
        JMenu menu = (JMenu) tools.getItem(0);
        assertEquals("Remote File Manager (Lab Server) ", menu.getText());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            // JMenu.getItem gives null for separators, so only real items are labelled.
            if (menu.getItem(i) != null) {
                labels.add(menu.getItem(i).getText());
            }
        }
        // The first label comes from the open.project.desc setting passed to host above, so "Open
        // it" replaces the default text.
        assertEquals(Arrays.asList("Open it", "Import File from Server", "Save Current Project to Server",
                                   "Save All Open Projects to Server", "Open Remote Example"), labels);
    }

    @Test
    public void tempDirIsMadeAndLeftProjectsAreOfferedAgain() throws Exception {
        BlueJ first = host();
        assertTrue(tempDir(first).isDirectory());

        File config = configDir();
        project(new File(config, "temp"), "left");
        // A second host on the same config folder plays the next start; startup runs on its own
        // thread so this thread stays free to answer the Open Projects question.
        BlueJ bluej = new BlueJ(config);
        new Thread(() -> new AlneZo().startup(bluej)).start();
        answer("Open Projects", "Yes");
        // The project is opened on the startup thread, so the test polls rather than checking at
        // once.
        waitFor(() -> bluej.getOpenProjects().length == 1, "reopened project");
        BProject reopened = bluej.getOpenProjects()[0];
        assertEquals(new File(config, "temp/left"), reopened.getDir());
    }

    @Test
    public void printedLinesShowInTheDebugLogAndItsFile() throws Exception {
        host();
        // nanoTime makes the line unique, so text left in the log file by an earlier run cannot
        // pass the check.
        String line = "debug line " + System.nanoTime();
        System.out.println(line);
        JEditorPane pane = find(window(" Debug Log"), JEditorPane.class, p -> true);
        assertTrue(pane.getText().contains(line));
        assertTrue(new String(Files.readAllBytes(new File(AlneZo.LOGNAME).toPath())).contains(line));

        PrintStream out = System.out;
        PrintStream err = System.err;
        // With HOME's path as its log file, the window is checked to still show printed text in
        // its pane.
        DebugWindow unwritable = new DebugWindow(out, 500, 400, HOME.getPath());
        System.out.println("not in the file " + line);
        // Restores the streams saved before the DebugWindow was built, so later output does not go
        // through it.
        System.setOut(out);
        System.setErr(err);
        assertTrue(unwritable.pane.getText().contains("not in the file " + line));
    }
}
