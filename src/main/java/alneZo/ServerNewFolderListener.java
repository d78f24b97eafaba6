/*
 * Creates a directory in the connection's current directory after prompting for its name, then
 * refreshes the folder dialog's list when mkdir reports success.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ServerNewFolderListener implements ActionListener
{
	private final SelectServerFolderDialog dialog;
	ServerNewFolderListener(SelectServerFolderDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		System.out.println("New Folder Button Pressed");
		// At the root a new folder is allowed only when the configuration's allow-new-folder flag
		// is set; in any other directory the name prompt always appears.
		if(dialog.connection.inRootDir() && !dialog.extCfg.getAllowNewFolder())
		{
			ErrorWindow.display("Cannot create new folder in root directory.");
		}
		else
		{
			String newFolder = JOptionPane.showInputDialog("Please enter name for new directory");
			if(newFolder == null || newFolder.equals("")) return;
				
			else if(dialog.connection.mkdir(newFolder))
			{
				dialog.selectionList.updateList();
			}
		}
	}
}
