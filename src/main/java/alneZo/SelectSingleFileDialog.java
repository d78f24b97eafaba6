/*
 * Picks a file on the server for import. It builds a SelectionDialog around a file list that
 * always receives the OK button, and turns the OK press into a selection string, which stays ""
 * when the result would be the connection's root directory.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class SelectSingleFileDialog extends SelectionDialog
{
	public SelectSingleFileDialog(boolean useSelectionFilter)
	{
		super(useSelectionFilter);
		selectionDialog.setTitle("Select File to Import");
	}
	/**
	 * Lets showDialog run on another thread; any exception it throws is only printed.
	 */
	class ShowSelectionDialogThread implements Runnable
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
		showDialog(new FileJList(this, currentDir, okButton));
	}
		
	/**
	 * Hides and disposes of the dialog first, so the result is read after it closes. Selection
	 * becomes the picked entry joined to the current path, or the current path itself when nothing
	 * is picked; a value equal to the root gives an error instead.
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
  			// With path "/home/u/Lab1" and entry "Main.java" this gives "/home/u/Lab1/Main.java".
  			String selected = currentDir + "/"
				+ ((JLabel)(selectionList.getSelectedValue())).getText();
  			
  			if(selected.equals(homeDir))
	  			ErrorWindow.display("Your Home Directory is an Invalid Choice.");
  			else 
  			{             				
				System.out.println("selected: " + selected);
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
