/*
 * Shows a non-modal debug dialog and captures System.out and System.err into it. Redirected text
 * passes through FilteredStream, which appends it to the shared content string, refreshes the
 * pane, scrolls to the bottom and appends it to the log file. Text written to the DebugWindow
 * stream itself goes to the wrapped stream and the pane.
 */
package alneZo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

public class DebugWindow extends PrintStream
{
  private final String LOGTITLE = " Debug Log";
  JDialog logDialog;
  JEditorPane pane;
  ScrollPane spane;
  PrintStream out;
  String content; 
	String logFileName;
  PrintStream aPrintStream = new PrintStream(new FilteredStream(new ByteArrayOutputStream()) );
 
  public DebugWindow(PrintStream out, int width, int height, String filename)
   {
    super(out);
    this.out = out;
		logFileName = filename;
    logDialog = new JDialog((Frame)null, LOGTITLE, true);


    logDialog.setSize(width, height);
    logDialog.setResizable(false);
    // Created modal, then switched to non-modal before being shown, so setVisible does not block
    // the constructor.
    logDialog.setModal(false);

    Container container = logDialog.getContentPane();
    container.setLayout(new BorderLayout());

    pane = new JEditorPane();
    pane.setEditable(false);
    spane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
    spane.add(pane);

    container.add(spane, BorderLayout.CENTER);

    logDialog.setLocation(50, 50);
    logDialog.setVisible(true);
    
    System.setOut(aPrintStream);
    System.setErr(aPrintStream);
    
    content = "Debug Log Started...\n";
    pane.setText(content);
  }
	
	class FilteredStream extends FilterOutputStream {
 
		public FilteredStream(OutputStream aStream) {
			super(aStream);
		}
 
		public void write(byte b[]) throws IOException {
			String aString = new String(b);    
			writeText(aString);
		}
 
		public void write(byte b[], int off, int len) throws IOException {
			String aString = new String(b , off , len);  
			writeText(aString);
		}
 
		private void writeText(String newText) {
			try {
				content = content.concat(newText);
				pane.setText(content);
 				
				// Opened in append mode and closed on every write, so the file keeps everything
				// logged even after the window is disposed.
				FileWriter aWriter = new FileWriter(logFileName,true);
				spane.getVAdjustable().setValue(spane.getVAdjustable().getMaximum());
				aWriter.write(newText);
				aWriter.close();	
    	} catch (Exception e) {
				// Failures are printed to the original stream, not System.out, which now points
				// back at this filter.
				e.printStackTrace(DebugWindow.this.out);
			}
		}
	}
	
	public void write(byte[] buf, int off, int len)
  {
    try
    {
      String newText = new String(buf, off, len);
      // The pane copy gets an extra newline per call, while the wrapped stream receives the bytes
      // unchanged.
      content = content.concat(newText + '\n');
      super.write(buf, off, len);
      pane.setText(content);
    } catch (Exception e)
    {
    }
  }

  public void flush()
  {
    // Flushing clears the displayed log rather than only forwarding the flush.
    content = "";
    pane.setText(content);
    super.flush();
  }
  
  public void dispose() {
  	logDialog.setVisible(false);
  	logDialog.dispose();
  }

 }
