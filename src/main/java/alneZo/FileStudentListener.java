/*
 * Jumps the file dialog's connection to a student's folder. It reads the configured main and
 * working student directories, asks for a student ID, builds a path from them, and refreshes the
 * list only when cd into that path succeeds.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class FileStudentListener implements ActionListener
{
	private final SelectSingleFileDialog dialog;
	FileStudentListener(SelectSingleFileDialog dialog)
	{
		this.dialog =dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String mainDir = dialog.extCfg.getMainStudentDir();
		String workingDir = dialog.extCfg.getStudentWorkingDir();
		// The ID is asked for before the main directory is checked, so the prompt still appears
		// when the error below follows.
		String studentID = JOptionPane.showInputDialog("Please Enter Student ID");
		if(mainDir == null || mainDir.equals(""))
		{
			ErrorWindow.display("No Student Main Dir. Specified.");
		}
		else
		{
			// A cancelled or empty ID does nothing.
			if(studentID == null || studentID.equals(""))
			{
			}
			else
			{
				// With no working directory the path is main/ID, so "students" and "42" give
				// "students/42"; otherwise the working directory is appended, giving
				// "students/42/work" for "work".
				if(workingDir == null || workingDir.equals(""))
				{
					if(dialog.connection.cd(dialog.extCfg.getMainStudentDir() + "/" + studentID))
					{
						dialog.selectionList.updateList();
					}
				}
				else
				{
					if(dialog.connection.cd(
							dialog.extCfg.getMainStudentDir() + "/"
							+ studentID + "/"
							+ dialog.extCfg.getStudentWorkingDir()))
						dialog.selectionList.updateList();
	
				}
			}
		}
	}
}
