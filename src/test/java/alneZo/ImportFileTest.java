/*
 * Checks Import File from Server. With no project open, the action only warns. With two projects
 * open, a file picked on the server is copied into the project chosen in the Choose Project box,
 * and that project is reopened in its place.
 */
package alneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bluej.extensions.BProject;
import bluej.extensions.BlueJ;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Importing a single file into an open project. */
public class ImportFileTest extends Harness {

    @Test
    public void importNeedsAnOpenProject() throws Exception {
        BlueJ bluej = host();
        menu(bluej, "Import File from Server");
        assertEquals("You need to open a project first.", answer("Warning", "OK"));
    }

    @Test
    public void fileGoesIntoTheChosenProjectWhichIsReopened() throws Exception {
        new File(SERVER, "import3").mkdirs();
        write(new File(SERVER, "import3/Extra.java"), "public class Extra {}\n");
        BlueJ bluej = host();
        File first = project(new File(HOME, "local3"), "first3");
        File second = project(new File(HOME, "local3"), "second3");
        bluej.openProject(first);
        bluej.openProject(second);
        // Holds the old BProject so the wait below can recognise the reopened project by identity.
        BProject before = bluej.getOpenProjects()[1];
        menu(bluej, "Import File from Server");
        login(USER, PASSWORD);
        Window dialog = window("Select File to Import");
        // The first double-click enters the folder; the second one picks the file.
        click(list(dialog, "import3"), "import3", 2);
        click(list(dialog, "Extra.java"), "Extra.java", 2);

        Window choice = window("Choose Project");
        JComboBox projects = find(choice, JComboBox.class, c -> true);
        // Index 1 selects second3, assuming the combo box lists projects in the order they were
        // opened.
        SwingUtilities.invokeAndWait(() -> projects.setSelectedIndex(1));
        press(choice, "OK");
        // "No" declines saving second3 to the server; the test then expects the project to be
        // reopened.
        assertEquals("Save Project \"second3\" to Local SFTP?", answer("Save Work to Server?", "No"));
        // Reopening shows as a different object in slot 1 while the number of open projects stays
        // at two.
        waitFor(() -> bluej.getOpenProjects().length == 2 && bluej.getOpenProjects()[1] != before,
                "project reopened");
        assertTrue(new File(second, "Extra.java").isFile());
        assertEquals(second, bluej.getOpenProjects()[1].getDir());
        assertEquals(second, bluej.getCurrentPackage().getDir());
    }
}
