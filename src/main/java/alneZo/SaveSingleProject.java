/*
 * Saves the current BlueJ package to a server folder through the shared connection. A press checks
 * that a project and a current package exist, then runs the save on a new thread, going through
 * the connection's login dialog first when no session is active. The thread saves the project in
 * BlueJ, lets the user choose a destination folder, changes into it and uploads the package
 * directory, asking before it replaces a remote folder of the same name. Copies of the package
 * files are written to the configured temp directory just before the upload.
 */
package alneZo;

import bluej.extensions.BPackage;
import bluej.extensions.BProject;
import bluej.extensions.BlueJ;
import bluej.extensions.PackageNotFoundException;
import bluej.extensions.ProjectNotOpenException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class SaveSingleProject extends AbstractAction
{
	/**
	 * These three are read from the ExtensionInformation singleton in the constructor.
	 */
	protected SftpConnection connection;
	protected BlueJ bluej;
	protected ConfigInfo extCfg;
	
	public SaveSingleProject()
	{
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		try
		{
			bluej = extNfo.getBlueJ();
			extCfg = extNfo.getConfig();
			connection = extNfo.getConnection();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		// The menu label comes from the configuration's save-single-project description.
		putValue(AbstractAction.NAME, extCfg.getSaveSingleProjectDesc());
	}
	
	public void actionPerformed(ActionEvent anEvent)
	{
		performAction();
	}
	
	private void performAction()
	{
		// The checks run in order, so having no open projects is reported before having no current
		// package.
		if(bluej.getOpenProjects().length == 0)
		{
			ErrorWindow.display("There are no projects currently open.");
		}
		else if(bluej.getCurrentPackage() == null)
		{
			ErrorWindow.display("Project currently not open.");
		}
		else if(connection.isActive())
		{
			//only if connection is already established.
			Thread t = new Thread(new SaveCurrentProjectThread());
			// Running the save on its own thread lets this handler return at once while the folder
			// dialog and upload go on.
			t.start();
		}
		else
		{
			// Without an active session the thread is handed to loginDialog along with the server
			// name; it is not started here.
			connection.loginDialog(extCfg.getServerName(),
				new Thread(new SaveCurrentProjectThread(), "Save Current Project Thread"));
		}
	}
	
	class SaveCurrentProjectThread implements Runnable
	{
		public SaveCurrentProjectThread()
		{
			
		}
		public void run()
		{
			// If the session is still inactive, the thread connects using the configured start
			// directory, and a failed connect ends it without saving.
			if(!connection.isActive())
			{
				if(!connection.connect(extCfg.getStartDir()))
				{
					return;
				}
			}
			saveCurrentProject();
		}
	}
	
	/**
	 * Saves the project through BlueJ before the upload; a ProjectNotOpenException is reported
	 * here, and the caller still goes on to upload.
	 */
	protected void saveLocally(BPackage packageToSave)
	{
		try
		{
			packageToSave.getProject().save();
		}
		catch(ProjectNotOpenException e)
		{
			ErrorWindow.display("Project is not currently open.");
			e.printStackTrace();
		}
	}
	
	private void saveCurrentProject()
	{
		try
		{
			
			
			BPackage currentPackage = bluej.getCurrentPackage();
			if(currentPackage != null)
			{
				saveLocally(currentPackage);
				// getDir returns a File, so the File overload of saveProject runs, not the
				// BProject one.
				saveProject(currentPackage.getDir());
			}
			else
			{
				ErrorWindow.display("No Current Package!");	
			}
		}
		catch(ProjectNotOpenException e1)
		{
			ErrorWindow.display("Project Not Open!");
			e1.printStackTrace();
		}	
		catch(PackageNotFoundException e2)
		{
			ErrorWindow.display("Package Not Found!");
			e2.printStackTrace();
		}
		
	}
	
	/**
	 * Follows the same steps as the File overload, but each project call can throw
	 * ProjectNotOpenException, which ends the save with an error message.
	 */
	public void saveProject(BProject project)
	{
		SelectServerFolderDialog dialog = new SelectServerFolderDialog(false);
		String destination = dialog.getSelection();
		try
		{
			// A cancelled or empty selection ends the save without a message.
			if(destination == null || destination.equals("")) return;
			else if(new File(destination).getName().equals(project.getDir().getName()))
			{
				if(JOptionPane.showConfirmDialog(
					null, 
					"The folder you wish to save to:\n" + destination + "\n" +
					"has the same name as the project you saving.\n\n" +
					"Do you still wish to save project?",
					"Save File?",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					JOptionPane.showMessageDialog(
						null, 
						"Project Not Saved.",
						"User Cancelled Operation",
						JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		}
		catch(ProjectNotOpenException err)
		{
			ErrorWindow.display("Project not open!");
			return;
		}
		// The upload runs only when cd into the chosen folder succeeds.
		if(connection.cd(destination))
		{
			try
			{
				if(sendSingleProject(project.getDir()))
				{
					JOptionPane.showMessageDialog(
						null,
						"Project \"" + project.getName() + "\" was saved successfully.");
				}
			}
			catch(ProjectNotOpenException err)
			{
				ErrorWindow.display("Project not open!");
			}
		}
	}
	
	/**
	 * Lets the user pick a server folder, confirms when its last path part matches the directory's
	 * name, then uploads into it after a successful cd and reports success.
	 */
	public void saveProject(File projectToSave)
	{
		SelectServerFolderDialog dialog = new SelectServerFolderDialog(false);
		String destination = dialog.getSelection();
		if(destination == null || destination.equals("")) return;
		else if(new File(destination).getName().equals(projectToSave.getName()))
		{
			if(JOptionPane.showConfirmDialog(
				null, 
				"The folder you wish to save to:\n" + destination + "\n" +
				"has the same name as the project you saving.\n\n" +
				"Do you still wish to save project?",
				"Save File?",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				JOptionPane.showMessageDialog(
					null, 
					"Project Not Saved.",
					"User Cancelled Operation",
					JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if(connection.cd(destination))
		{
			if(sendSingleProject(projectToSave))
			{
				JOptionPane.showMessageDialog(
					null,
					"Project \"" + projectToSave.getName() + "\" was saved successfully.");
			}
		}
	}
	
	/**
	 * Uploads a local directory into the connection's current directory. It returns false when the
	 * user declines to overwrite or when the old remote copy cannot be removed or recreated, and
	 * otherwise returns the result of recursiveSend.
	 */
	protected boolean sendSingleProject(File directory)
	{
		// When an entry with this name already exists on the server, it is removed and recreated
		// as an empty directory, but only after the user agrees.
		if(connection.checkIfExists(directory.getName()))
		{
			if(JOptionPane.showConfirmDialog(
					null, 
					"Overwrite Existing Project on Server?",
					"Project \"" + directory.getName() + "\" already exists!", 
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				JOptionPane.showMessageDialog(
					null, 
					"Project Not Saved.",
					"User Cancelled Operation",
					JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(!connection.remove(directory.getName()))
			{
				ErrorWindow.display("Directory \"" + directory.getName() + "\" exists on server.\nOperation Aborted");
				return false;
			}
			else
			{
				if(!connection.mkdir(directory.getName()))
				{
					System.out.println("Couldn't create directory");
					ErrorWindow.display("Could not create server directory.");
					return false;
				}
				
			}
		}
		//copy bluej.pkh/bluej.pkg to a temporary directory
		//rename it so that instead of pkh/pkg it is saved.dirname.pkh/pkg
		File[] dirList = directory.listFiles();
		for(int i=0;i<dirList.length;i++)
		{
			if(dirList[i].getName().equals("bluej.pkg") || dirList[i].getName().equals("bluej.pkh"))
			{
				// Both channels close when the try ends, and a failed copy is only reported, so
				// the upload still goes ahead.
				try(FileChannel inChannel = new FileInputStream(dirList[i].getAbsolutePath()).getChannel();
					FileChannel outChannel = new FileOutputStream(
							extCfg.getTempDir() + "/saved." + directory.getName() + "." + dirList[i].getName()).getChannel())
				{
					outChannel.transferFrom(inChannel, 0, inChannel.size());
				}
				catch(IOException e)
				{
					ErrorWindow.display("Problem making copy of bluej.pkh/bluej.pkg");
					e.printStackTrace();
				}
			}
		}
		// The success message shown by saveProject depends on this result.
		return connection.recursiveSend(directory);
	}
}
