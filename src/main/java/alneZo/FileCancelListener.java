/*
 * Forwards a cancel button press to cancelAction on the SelectSingleFileDialog it was built with,
 * which decides how cancelling closes it.
 */
package alneZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileCancelListener implements ActionListener
{
	private final SelectSingleFileDialog dialog;
	FileCancelListener(SelectSingleFileDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		dialog.cancelAction();
	}
}
