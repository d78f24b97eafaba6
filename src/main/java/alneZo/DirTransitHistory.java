/*
 * Remembers which files were last sent, keyed by absolute path, with the modification time each
 * had when stored, and answers whether a file or directory tree is unchanged since then. A single
 * shared instance holds the map, so storeSentFileTime must run after a send for sameAsLastSent to
 * report true later. Ordinary files match on timestamp alone, while BlueJ package files are
 * compared by content against a saved copy in the temp directory.
 */
package alneZo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

class DirTransitHistory {
  
  private static DirTransitHistory instance = null;
  
  /**
   * Maps absolute path to Long lastModified, holding entries for directories as well as files.
   */
  private HashMap filesSent;
    
  private DirTransitHistory() {
    filesSent = new HashMap();
  }
  
  public static DirTransitHistory getInstance() {
    if(instance == null) {
      instance = new DirTransitHistory();
    }
    
    return instance;
  }
  
  public boolean sameAsLastSent(File fileToCheck) {
    
    // A directory matches only if every entry matches recursively; an empty directory matches.
    if(fileToCheck.isDirectory()) {
      
      System.out.println("Checking directory: "+fileToCheck.getName());
      
      File[] dirList = fileToCheck.listFiles();
      // An unreadable directory cannot be shown to match what was sent.
      if(dirList == null) return false;
      
      for(int i = 0; i < dirList.length; i++) {
        if(sameAsLastSent(dirList[i]) == false) {
          System.out.println("Checked file: "+dirList[i].getName()+"... not sent");
          return false;
        }
        System.out.println("Checked file: "+dirList[i].getName()+"... sent");
      }
      
      return true;
    }
    
    String absolutePath = fileToCheck.getAbsolutePath();
    Long storedTime = (Long)filesSent.get(absolutePath);
    
    if(storedTime != null) {
      // These two files are compared by their key/value content rather than by timestamp.
      if(fileToCheck.getName().equals("bluej.pkh") ||
         fileToCheck.getName().equals("bluej.pkg")) {
        
        ExtensionInformation extNfo = ExtensionInformation.getInstance();
        ConfigInfo extCfg = extNfo.getConfig();
        // get the name of the parent dir, the "project"
        String parentDir = fileToCheck.getParent();
        // This takes the text after the last separator, so "/home/u/proj" gives "proj" and the
        // copy looked for is "saved.proj.bluej.pkg".
        String project = parentDir.substring(parentDir.lastIndexOf(File.separatorChar)+1);          
        File lastSavedFile = new File(extCfg.getTempDir()+"/saved."+project+"."+ fileToCheck.getName());
        
        if(lastSavedFile.exists() == false) {
          return false;
        } else {
          return comparePropertiesFiles(lastSavedFile, fileToCheck);
        }
        
      } else {
        // Exact equality: any touch of the file since it was stored, even without a content
        // change, counts as changed.
        return (storedTime.longValue() == fileToCheck.lastModified());
      }
    } else {
      // A path never stored counts as changed.
      return false;
    }
    
  }

  
  /**
   * Returns true when both files load with the same number of keys and their keys and values agree
   * pair by pair in the order propertyNames enumerates them; any read error gives false.
   */
  boolean comparePropertiesFiles(File lastSavedFile, File currSavedFile) {
    
    Properties lastSavedProperties = new Properties();
    Properties currentProperties = new Properties();
    
    try (FileInputStream lastSavedIn = new FileInputStream(lastSavedFile);
         FileInputStream currSavedIn = new FileInputStream(currSavedFile.getAbsolutePath())) {
      lastSavedProperties.load(lastSavedIn);
      currentProperties.load(currSavedIn);
      
      Vector lastSavedKeys = new Vector();
      Vector currSavedKeys = new Vector();
      
      Enumeration lastSavedEnum = lastSavedProperties.propertyNames();
      Enumeration currSavedEnum = currentProperties.propertyNames();
      
      while(lastSavedEnum.hasMoreElements()) {
        lastSavedKeys.add(lastSavedEnum.nextElement());
      }
      
      while(currSavedEnum.hasMoreElements()) {
        currSavedKeys.add(currSavedEnum.nextElement());
      }
      
      // Differing key counts end early, before any values are read.
      if(lastSavedKeys.size() != currSavedKeys.size()) {
        return false;
      }
      
      lastSavedEnum = lastSavedKeys.elements();
      currSavedEnum = currSavedKeys.elements();
    
      String key1;
      String key2;
    
      while(lastSavedEnum.hasMoreElements() &&
            currSavedEnum.hasMoreElements()) {
        key1 = (String)lastSavedEnum.nextElement();
        key2 = (String)currSavedEnum.nextElement();
        
        if(!key1.equals(key2)) {
          return false;
        } else {
          if(lastSavedProperties.getProperty(key1).equals(
              currentProperties.getProperty(key2)) 
              == false) {
            return false;
          }
        }
      }
      
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }    
    
    return true;
  }
  
  public void storeSentFileTime(File file) {
    recursiveTimeStampStorage(file, filesSent);
  }
  
  /**
   * Every path visited is stored, a directory after its contents, each with its current
   * lastModified, replacing any earlier entry.
   */
  private void recursiveTimeStampStorage(File file, HashMap storage) {

    if(file == null) return;
    
    if(file.isDirectory()) {
      File[] dirContents = file.listFiles();
      
      // listFiles gives null for unreadable directories, which are then stored without descending.
      for(int i = 0; dirContents != null && i < dirContents.length; i++) {
        recursiveTimeStampStorage(dirContents[i], storage);
      }
    }
    
    storage.put(file.getAbsolutePath(), new Long(file.lastModified()));
    
  }
  
}
