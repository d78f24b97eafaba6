/*
 * Moves the folder dialog's connection up one level with cd(".."), and refreshes the list only
 * when cd returns true, so a failed move leaves the list as shown.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerParentListener implements ActionListener
{
	private final SelectServerFolderDialog dialog;
	ServerParentListener(SelectServerFolderDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		if(dialog.connection.cd("..")) dialog.selectionList.updateList();
	}
}
