/*
 * Asks the user for a server path, prefilled with the connection's current directory, then moves
 * the folder dialog's connection there and refreshes its list only when cd succeeds.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ServerDestinationListener implements ActionListener
{
	private final SelectServerFolderDialog dialog;
	ServerDestinationListener(SelectServerFolderDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String newFolder = JOptionPane.showInputDialog("Please enter destination",dialog.connection.pwd());
		// A cancelled prompt gives null and an empty entry gives "", and both leave the directory
		// as it was.
		if(newFolder == null || newFolder.equals("")) return;
		else if(dialog.connection.cd(newFolder))
		{
			dialog.selectionList.updateList();
		}
	}
}
