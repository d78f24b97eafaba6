/*
 * Returns the file dialog's connection to its root directory and redraws the list, skipping both
 * when it is already at the root so no needless refresh happens.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileHomeListener implements ActionListener
{
	private final SelectSingleFileDialog dialog;
 	FileHomeListener(SelectSingleFileDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		System.out.println("Home Button Pressed");
		if(!dialog.connection.inRootDir())
		{
			dialog.connection.cdRoot();
			dialog.selectionList.updateList();
		}
	}
}
