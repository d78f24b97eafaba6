/*
 * Picks a folder on the server. It builds a SelectionDialog around a project list and turns the OK
 * press into a selection string, which is "" when the user picks nothing or picks the connection's
 * root directory.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class SelectServerFolderDialog extends SelectionDialog
{
	public SelectServerFolderDialog(boolean useSelectionFilter)
	{
		super(useSelectionFilter);
		selectionDialog.setTitle("Select Project/Folder");
	}
	
	/**
	 * Lets showDialog run on another thread; any exception it throws is only printed.
	 */
	private class ShowSelectionDialogThread implements Runnable
	{
		public void run()
		{
			try
			{
				showDialog();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}
	
	public void showDialog() throws Exception
	{
		// The OK button is passed to the list only when the selection filter is on; otherwise null
		// goes in.
		showDialog(new ProjectJList(this, currentDir, useSelectionFilter ? okButton : null));
	}
		
	/**
	 * Hides and disposes of the dialog first, then sets selection to the picked entry joined to
	 * the current path, or to the current path itself when nothing is picked. Either value equal
	 * to the root shows an error and leaves selection as "", which SaveSingleProject treats as no
	 * choice.
	 */
	protected void okAction()
	{
		String homeDir = connection.getRootDir();
		String currentDir = selectionList.getCurrentPath();
		selectionDialog.setVisible(false);
		selectionDialog.dispose();
		selection = "";
  		if(selectionList.getSelectedValue() != null)
  		{
  			// With path "/home/u" and entry "Lab1" this gives "/home/u/Lab1".
  			String selected = currentDir + "/" + ((JLabel)selectionList.getSelectedValue()).getText();
  			
  			if(selected.equals(homeDir))
	  			ErrorWindow.display("Your Home Directory is an Invalid Choice.");
  			else 
  			{             				
				System.out.println("selected: " +selected);
				selection = selected;
  			}
  		}
  		else
  		{
  			if(currentDir.equals(homeDir))
	  			ErrorWindow.display("Your Home Directory is an Invalid Choice.");
  			else 
  				selection = currentDir;
  		}
	}
	class okButtonActionListener implements ActionListener
	{
	 	public void actionPerformed(ActionEvent event)
	 	{
	 		okAction();
	 	}
	}
}
