/*
 * Reports errors to standard output and in a modal error dialog, and splits long paths into pieces
 * at "/" or "\" separators.
 */
package alneZo;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Shows error messages to the user.
 */
class ErrorWindow {

    public static final int MAX_LINE_LEN = 50;

    public static void display(String message) {
	System.out.println("Error: "+message);
	JOptionPane.showMessageDialog(null, message, "Error",
						  JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Break up the string into smaller pieces along the path separators "/" or "\"
     */
    public static String[] processPath(String path) {
	ArrayList newList = new ArrayList();
	int lastPosition = 0;
	int newPosition = 0;
	// Each pass finds the nearest separator at or after currentPos and cuts a piece just after the
	// previous separator once the span exceeds MAX_LINE_LEN; with separators at 10, 40 and 70, the
	// first piece is characters 0 to 40.
	for( int currentPos = 0; path.indexOf("/",currentPos) > -1 || path.indexOf("\\",currentPos) > -1; currentPos = (newPosition + 1) ) {
	    int newPositionA = path.indexOf("/",currentPos);
	    int newPositionB = path.indexOf("\\",currentPos);
	    if( newPositionA != -1 && newPositionB != -1 ) {
		newPosition = Math.min(newPositionA, newPositionB);
	    } else {
		newPosition = (newPositionA == -1) ? newPositionB : newPositionA;
	    }
	    if( newPosition - lastPosition > MAX_LINE_LEN && currentPos > lastPosition ) {
		String stringToAdd = path.substring(lastPosition,currentPos);
		newList.add(stringToAdd);
		lastPosition = currentPos;
	    }
	}
	// The remainder is always added, so a path without separators comes back whole as one element.
	newList.add(path.substring(lastPosition));
	return (String[]) newList.toArray(new String[0]);
    }

}
