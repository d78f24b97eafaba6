/*
 * Loads the extension's settings once, from AlneZo.properties in the extensions folder under the
 * BlueJ user configuration directory, and serves them through typed getters. Each getter reads the
 * shared Properties object and substitutes a fixed default when a key is absent, so the string
 * getters never return null. Boolean settings count as true only for the exact lower-case text
 * "true".
 */
package alneZo;

import bluej.extensions.BlueJ;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ConfigInfo
{
  /**
   * Created before the file is opened, so it stays an empty but usable table when loading fails,
   * and every getter then returns its default.
   */
  private Properties properties;
  private String userHome;
  /**
   * Absolute path of the BlueJ user config directory with a trailing "/" appended, so relative
   * names can be concatenated directly.
   */
  private String blueJDir;

  public ConfigInfo(BlueJ bluej)
  {

    blueJDir = bluej.getUserConfigDir().getAbsolutePath() + "/";

    try
    {
      properties = new Properties();
      try (FileInputStream in = new FileInputStream(blueJDir +
        "extensions/AlneZo.properties")) {
        properties.load(in);
      }
    } catch (FileNotFoundException e)
    {
      // Errors are reported in a window rather than thrown, so construction always completes.
      ErrorWindow.display("File not found: " + e.getMessage());
    } catch (IOException e)
    {
      ErrorWindow.display("An I/O Exception occured: " + e.getMessage());
    }
  }

  public String getOpenProjectDesc()
  {
    String openDesc = properties.getProperty("open.project.desc");
    return openDesc == null ? "Open files on " : openDesc;
  }

  public String getSingleFileDesc()
  {
    return properties.getProperty("open.single.desc", "Retrieve Single File to Project");
  }

  public String getSaveSingleProjectDesc()
  {
    String saveDesc = properties.getProperty("save.single.project.desc");
    return saveDesc == null ? "Save files to " : saveDesc;
  }

  public String getSaveMultipleProjectDesc()
  {
    String saveDesc = properties.getProperty("save.multiple.projects.desc");
    return saveDesc == null ? "Save files to " : saveDesc;
  }

  public String getOpenExampleDesc()
  {
    String openDesc = properties.getProperty("open.example.desc");
    return openDesc == null ? "Open Remote Example " : openDesc;
  }

  public boolean getShowCdButton()
  {
    String showButton = properties.getProperty("show.cd.button", 
      "false");
    // Case-sensitive: "True" or "yes" yields false.
    return showButton.equals("true");
  }

  public String getTempDir()
  {
    String tmpDir = properties.getProperty("temp.dir.name");
    // Example: with config dir /u/.bluej and no key, this yields "/u/.bluej/temp"; a configured
    // name is appended after the same "/".
    return blueJDir + (tmpDir == null ? "temp" : tmpDir);
  }

  public String getExampleDir()
  {
    String exDir = properties.getProperty("remote.example.path");
    return exDir == null ? "." : exDir;
  }

  public String getServerAddr()
  {
    String serverAddr = properties.getProperty("server.addr");
    return serverAddr == null ? "N/A" : serverAddr;
  }

  public String getServerName()
  {
    String serverName = properties.getProperty("server.name");
    return serverName == null ? "N/A" : serverName;
  }

  public String getStartDir()
  {
    String startDir = properties.getProperty("starting.directory");
    return startDir == null ? "" : startDir;
  }

  public boolean getAllowNewFolder()
  {
    String allowNew = properties.getProperty("home.allow.new.folder",
      "false");
    return allowNew.equals("true");
  }
  
  public boolean getAllowHomeUpTraversal()
  {
    String allowTrav = properties.getProperty("home.allow.up.traversal",
      "false");
    return allowTrav.equals("true");
  }

  public boolean getUserIsInstructor()
  {
    String isInstruct = properties.getProperty("user.is.instructor", 
      "false");
    return isInstruct.equals("true");
  }

  public String getMainStudentDir() {
    return properties.getProperty("main.student.dir", "");
  }
  
  public String getStudentWorkingDir() {
    return properties.getProperty("student.working.dir", "");
  }
  
  public String getSingleFileWorkingDir() {
    // Falls back twice: remote.single.path, then student.working.dir, then an empty string.
    return properties.getProperty("remote.single.path", 
      properties.getProperty("student.working.dir", ""));
  }
  
}
