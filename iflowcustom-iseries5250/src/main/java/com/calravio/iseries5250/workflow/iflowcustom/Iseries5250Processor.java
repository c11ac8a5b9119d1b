package com.calravio.iseries5250.workflow.iflowcustom;

import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.VariableType;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class Iseries5250Processor
{
        /**
         *
         * iSeries 5250 Emulator Processing Class
         */
        static final String CONNECTION_NAME_PREFERENCE = "5250ConnectionName";
        /**
         * A char of 0 means that no connection was picked.
         */
        private static final char CONNECTION_NAME_DEFAULT      = 0;

        private Frame parent;
        // Class 5250 Interface
        private _5250 intf5250 = null;

        public Iseries5250Processor(Frame parent)
        {
                this.parent = parent;
        }

        /**
         * Creates the _5250 implementation named by option through its public no-argument
         * constructor and keeps it for every later call on this object, so execute5250Script needs
         * this to have succeeded first. Any failure is printed and null is returned, including a
         * class that is not a _5250. If only getConnections fails, intf5250 is already replaced.
         */
        public char[] getConnection5250Connections(String option)
        {
                char[] connections = null;

                try
                {
                     Class clazz = Class.forName(option);
                     // Interface 5250
                     Object o = clazz.newInstance();
                     intf5250 = (_5250)o;
                     connections = this.intf5250.getConnections();
                }
                catch (ClassNotFoundException e)
                {
                     e.printStackTrace();
                }
                catch (InstantiationException e)
                {
                     e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                     e.printStackTrace();
                }
                catch (Exception e)
                {
                     e.printStackTrace();
                }

                return(connections);
        }

        /**
         * This method sends the 5250 script to the emulator screen.
         * Each script line holds tab separated fields:
         * Row (1)
         * Column (2)
         * Command StringValue (3)
         * Function Key ([enter]) (4)
         * Script type [Send|Check|Capture] (5)
         * UDA Variable Name (6)
         *
         * @param connectionName
         * @param script
         * @param activity
         * @throws Exception
         */
        public void execute5250Script(char connectionName, String script, Activity activity) throws Exception
        {
        	  String scriptVal;
    		  String functionKey;
    		  String scrType;
    		  String udaName;
    		  Integer iRow;
    		  Integer iCol;

    		  // A script without tabs is sent to the emulator as a plain byte script,
    		  // otherwise it is processed line by line

    		  StringTokenizer tokenCt = new StringTokenizer(script, "\t");
              // StringTokenizer skips empty tokens, so a script whose only tabs are leading or
              // trailing also counts as one token and is sent whole. The bytes use the platform
              // default charset.
              if ( tokenCt.countTokens() == 1 )
              {
                  this.intf5250.sendByteScriptToConnection(connectionName, script.getBytes());
              }
              else
              {
                  // Records are split on newlines and blank lines are skipped. Adjacent tabs count
                  // as one delimiter, so each of the six fields must hold at least one character
                  // or the later fields shift left.
                  StringTokenizer scriptRecs = new StringTokenizer(script, "\n");
                  // One-based record number, shown to the user when a Check step fails.
                  int seqno = 1;
                  while (scriptRecs.hasMoreTokens())
                  {
        		      scriptVal = "";
                      functionKey = "";
                	  scrType = "";
                	  udaName = "";
                       String values = scriptRecs.nextToken( );
               		   StringTokenizer strTokens = new StringTokenizer(values, "\t");
               		   // A record with fewer than six fields throws NoSuchElementException, and a
               		   // non-numeric row or column throws NumberFormatException. Either one ends
               		   // the whole script. Fields after the sixth are ignored.
               		   String sRow = strTokens.nextToken();
                   	   iRow = Integer.valueOf(sRow.trim());
	                   String sCol = strTokens.nextToken();
	                   iCol = Integer.valueOf(sCol.trim());
	                   scriptVal = strTokens.nextToken();
	                   functionKey = strTokens.nextToken();
	                   scrType = strTokens.nextToken();
	                   udaName = strTokens.nextToken();

	                   // If user variable name has data use its value instead
	                   // Numeric values are trimmed and a leading minus sign is moved to the end
	                   // Character values are used as they are
	                   if(udaName.trim().length() > 0)
	                   {
	                       // The variable's value replaces column 3. Numeric values get the 5250
	                       // trailing sign, so "-12.50" is sent as "12.50-".
	                       Variable variable = activity.getVariable(udaName);
	                       VariableType varType = variable.getType();
	                       if(varType == VariableType.BIGDECIMAL || varType == VariableType.FLOAT
	                          || varType == VariableType.INTEGER || varType == VariableType.LONG)
	                       {
	                             String wrkValue = variable.getValue();
	                             // if it has a dash change format for 5250
	                            if(wrkValue.startsWith("-"))
	                                scriptVal = wrkValue.substring(1, wrkValue.length()) + "-";
	                            else
	                            	scriptVal = wrkValue.trim();
  	                       }
	                       else
	                             scriptVal = variable.getValue();
	                   }

	                   // script type can be 'Send' or 'Capture' or 'Check'
	                   if(!scrType.equals("Send"))
	                   {
	                            // Any script type other than Send or Check is handled as Capture.
	                            if(scrType.equals("Check"))
	                            {
  	                               boolean scriptMatch = false;
	                               // built cursor for wait message
	                               Cursor busyCursor = new Cursor(Cursor.WAIT_CURSOR);
	                               // display wait cursor
	                               parent.setCursor(busyCursor);
	                               String scrnText;
	                               try {
                                   // wait up to ten seconds for the expected screen
	                               for (int index = 0; index < 20; ++index)
	                               {
	                                   scrnText = this.intf5250.getFieldText(connectionName, iRow.intValue(), iCol.intValue());
	                                   if(scriptVal.trim().length() > 0)
	                                   {
	                                       if(scrnText.trim().startsWith(scriptVal.trim()))
	                                       {
	                                           scriptMatch = true;
	                                           break;
	                                       }
	                                   }
	                                   else
	                                   {
	                                 	  if(this.intf5250.isInputCapable(connectionName, iRow.intValue(), iCol.intValue()))
	                                      {
	                                          scriptMatch = true;
	                                          break;
	                                      }
	                                   }
  	                             	   Thread.sleep(500);
	                               }
	                               } finally {
                                   // turn off busy cursor
	                               parent.setCursor(Cursor.getDefaultCursor());
	                               }
 	                               // On a failed check the remaining records are skipped and the
 	                               // method returns normally. The caller sees only the dialog, not
 	                               // an exception.
 	                               if(!scriptMatch)
	                               {
                                       displayCheckScreenDlg(seqno, scriptVal.trim(), iRow.intValue(), iCol.intValue());
                                       return;
	                               }
                            }
                            else // this is the capture script type
                            {
                                // Capture writes to the first variable whose name equals column 6
                                // exactly. When no name matches nothing changes, but the array is
                                // still written back.
                                String value5250 = this.intf5250.getFieldText(connectionName, iRow.intValue(), iCol.intValue());
                                Variable[] udaVars = activity.getVariables();
                                for (int idx=0; idx < udaVars.length; ++idx)
                                {
                                    if(udaVars[idx].getName().equals(udaName))
                                    {
                                        VariableType varType = udaVars[idx].getType();
                                        // Save the data as BigDecimal
                                        if(varType == VariableType.BIGDECIMAL)
                                        {
                                        	// Parse failures propagate as NumberFormatException.
                                        	// In a locale with a comma for grouping and a point
                                        	// for decimals, "1,234.50-" is stored as "-1234.50".
                                        	BigDecimal bdValue = new BigDecimal(this.formatNumericValue(value5250, varType));
                                            udaVars[idx].setValue(bdValue.toString());
                                        }
                                        // Save the data as Float
                                        else if (varType == VariableType.FLOAT)
                                        {
                                        	float floatValue = Float.parseFloat(this.formatNumericValue(value5250, varType));
                                            udaVars[idx].setValue(Float.toString(floatValue));
                                        }
                                        // Save the data as an Integer
                                        else if (varType == VariableType.INTEGER)
                                        {
                                        	// The decimal part is cut, not rounded. In such a
                                        	// locale "1,234.99-" is stored as "-1234".
                                        	int intValue = Integer.parseInt(this.formatNumericValue(value5250, varType));
                                            udaVars[idx].setValue(Integer.toString(intValue));
                                        }
                                        // Save the data as an Long
                                        else if (varType == VariableType.LONG)
                                        {
                                        	long longValue = Long.parseLong(this.formatNumericValue(value5250, varType));
                                            udaVars[idx].setValue(Long.toString(longValue));
                                        }
                                        else if (varType == VariableType.DATE)
                                        {
                                        	// Stored as milliseconds since the epoch. Text that
                                        	// Date.parse cannot read throws
                                        	// IllegalArgumentException.
                                        	long dateValue = Date.parse(value5250);
                                            udaVars[idx].setValue(Long.toString(dateValue));
                                        }
                                        else
                                            // Save the data as a Character
                                            udaVars[idx].setValue(value5250.trim());
                                        break;
                                    }
                                }
                                activity.setVariables(udaVars);
                           }
                   }
                   else
                   {
                        // A row of zero or less sends only the function key as a raw script.
                        // Column 3 and the column number are ignored.
                        if(iRow.intValue() > 0)
                        {
                        	// These keys follow the bare value. Every other key gets the value
                        	// blank-padded to the field length first, e.g. "AB" in a 6-character
                        	// field becomes "AB    ".
                        	String formattedValue;
                        	// for these function encoded script values do not format
                        	if(functionKey.equals("[fldext]") || functionKey.equals("[field+]") || functionKey.equals("[field-]"))
                            	formattedValue = scriptVal;
                            else
                            	formattedValue = this.format5250Value(connectionName, iRow.intValue(), iCol.intValue(), scriptVal);

                            // The key text goes after the value, e.g. "AB    [enter]".
                            String sendStr = formattedValue + functionKey.trim();
                    	    // Only a non-empty value is tested against the field. A value aimed at
                    	    // a position that takes no input stops the whole script without a
                    	    // message or exception.
                    	    if ( scriptVal.trim().length() > 0 )
                            {
                    	        // must make sure that this is a field were input is allowed
                    	    	if(! this.intf5250.isInputCapable(connectionName, iRow.intValue(), iCol.intValue()))
                    	          return;
                    	    }
                            this.intf5250.sendRowColByteScriptToConnection(connectionName, iRow.intValue(), iCol.intValue(), sendStr.getBytes());
                        }
                        else
                        {
                        	scriptVal = functionKey.trim();
                        	this.intf5250.sendByteScriptToConnection(connectionName, scriptVal.getBytes());
                        }
                	}
	                seqno += 1;
              }
           }
        }

        /**
         * Right-pads with blanks to the field length the emulator reports, e.g. "123" in an
         * 8-character field gets 5 blanks. A value as long as the field or longer is returned
         * unchanged, not cut.
         */
        private String format5250Value(char connectionID, int row, int col, String value) throws Exception
        {
             int fieldLen = this.intf5250.getFieldLength(connectionID, row, col) ;
             int valueLen = value.length();
             int padLen   = fieldLen - valueLen;
             if(padLen > 0)
             {
            	 char[] blankPad = new char[padLen];
            	 for (int index=0; index < padLen; index++)
            		 blankPad[index] = ' ';
                 StringBuffer valueBuf = new StringBuffer(value);
                 valueBuf.append(blankPad);
                 return(valueBuf.toString());
             }
             else
                 return(value);
        }

        /**
         * Converts a numeric value read from the 5250 screen into a form that
         * the Java number parsers accept.
         * A trailing minus sign or 'CR' (credit) becomes a leading minus sign,
         * the grouping separators of the default locale are removed and for
         * types other than Float and BigDecimal the decimal part is dropped.
         * @param value5250
         * @param varType
         * @throws Exception
         */
        private String formatNumericValue(String value5250, VariableType varType) throws Exception
        {
        	// "123.45-" gives "-123.45" and "50.00CR" gives "-50.00". The suffix is tested before
        	// trimming, so a sign followed by blanks is not moved.
        	String trim5250 = null;
            String val5250 = null;

            // detemine if numeric number ends with minus sign and move the sign to front
            // Also checks for 'CR' -> Credit or minus sign
            if(value5250.endsWith("-"))
            {
                trim5250 = value5250.trim();
                val5250 = "-" + trim5250.substring(0, trim5250.length() - 1);
            }
            else  if(value5250.endsWith("CR"))
            {
                trim5250 = value5250.trim();
                val5250 = "-" + trim5250.substring(0, trim5250.length() - 2);
            }
            else
            {
            	val5250 = value5250.trim();
            }

            // Now find the Decimal Character separator
            // Note the Java default is the locale character
            DecimalFormat df = new DecimalFormat();
            // Separators come from the JVM default locale, so numbers on the screen must use the
            // same decimal and grouping characters.
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            String dec5250 = null;
            if(varType == VariableType.FLOAT || varType == VariableType.BIGDECIMAL)
                dec5250 = val5250;
            else
            {
                // Integer and Long keep only what precedes the last decimal separator, without
                // rounding: "12.99" gives "12". A separator at index 0 is not treated as one, so
                // ".5" is kept whole.
                int decPos = val5250.lastIndexOf(dfs.getDecimalSeparator());
                if(decPos > 0)
                	dec5250 = val5250.substring(0, decPos);
                else
                	dec5250 = val5250;
            }
            // Grouping separators are stripped, e.g. "-1,234" gives "-1234" in an English locale,
            // and the decimal separator becomes the point that the parsers read.
            String returnVal = dec5250.replace(String.valueOf(dfs.getGroupingSeparator()), "")
                .replace(dfs.getDecimalSeparator(), '.');
            return(returnVal);
        }

        /**
         * Returns true when the user did not choose Try Again, including closing the dialog. True
         * means stop trying.
         */
        public boolean displayNoConnectionsDialog()
        {

                Object[] options = {Resources.get("TRY_AGAIN"), Resources.get("CANCEL")};
                int answer = JOptionPane.showOptionDialog(
                                this.parent,
                                Resources.get("MESSAGE_NO_CONNECTIONS"),
                                Resources.get("PRODUCT_NAME"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, options, null);

                return (answer != JOptionPane.YES_OPTION);

        }
        /**
         * Presents a dialog asking the user to choose a session to send
         * to the selected emulator and returns the choice. When a session
         * is chosen, it is written to preferences if the user selected the
         * "remember" checkbox, otherwise an empty value is written.
         * @param pref
         * @param connections
         * @throws Exception
         */
        public char displayPickConnectionDialog(Preferences pref, char[] connections)
                        throws Exception {

                // The dialog is modal, so setVisible blocks until OK or Cancel disposes it.
                PickConnectionDialog dialog = new PickConnectionDialog(connections);
                dialog.setLocationRelativeTo(this.parent);
                dialog.setVisible(true);

                // 0 means the dialog was cancelled or closed, or OK was pressed with no session
                // selected.
                char connectionName = dialog.getConnectionName(connections);
                // Nothing is written on cancel. The connection is stored if remember is checked,
                // otherwise an empty string, since preferences refuse U+0000. flush
                // persists it at once and can throw BackingStoreException.
                if (connectionName != CONNECTION_NAME_DEFAULT) {
                        pref.put(CONNECTION_NAME_PREFERENCE, ""
                                        + (dialog.isRemember() ? connectionName
                                                        : ""));
                        pref.flush();
                }

                return connectionName;

        }

        /**
         * Modal error dialog naming the failed step, the expected text and the row,col position.
         * It blocks until OK.
         */
        public void displayCheckScreenDlg(int step, String scrnValue, int row, int col)
        {

            Object[] options = {Resources.get("OK")};
            String formattedMsg = Resources.get("MESSAGE_CHECK_SCREEN") +
                                    " (" +
                                    Resources.get("STEP") + Integer.toString(step) + "  " +
    			                    Resources.get("EXPECTED") + scrnValue + "  " +
    			                    Resources.get("IN_POSITION") + Integer.toString(row) + Resources.get("COMMA") + Integer.toString(col) + " )";
            JOptionPane.showOptionDialog(this.parent, formattedMsg, Resources.get("PRODUCT_NAME"),
                                                          JOptionPane.OK_OPTION,
                                                          JOptionPane.ERROR_MESSAGE, null, options, null);

        }
        /**
         * Inner class for the dialog that displays the list of
         * emulator sessions and allows the user to remember the
         * choice.
         */
        private class PickConnectionDialog extends JDialog
        {

                private JList connectionList;
                private AbstractButton rememberButton;

                /**
                 * Starts as cancelled, so closing the window counts as Cancel. Only the OK action
                 * clears it.
                 */
                private boolean canceled = true;

                private PickConnectionDialog(char[] connections)
                {
                        super(Iseries5250Processor.this.parent, true);

                        Collection listItems = new ArrayList();
                        for (int i = 0; i < connections.length; i++)
                        {
                                // Each connection char is passed as {0} to the SESSION_LIST_ITEM
                                // pattern. List rows keep the order of the connections array, and
                                // getConnectionName relies on that.
                                Object[] args = {connections[i] + ""};
                                String listItem = MessageFormat.format(Resources.get("SESSION_LIST_ITEM"), args);
                                listItems.add(listItem);

                        }

                        Action okAction = new AbstractAction(Resources.get("OK"))
                        {
                                public void actionPerformed(ActionEvent e) {
                                        PickConnectionDialog.this.canceled = false;
                                        PickConnectionDialog.this.dispose();
                                }
                        };
                        Action cancelAction = new AbstractAction(Resources.get("CANCEL"))
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                PickConnectionDialog.this.dispose();
                            }
                        };

                        Container pane = this.getContentPane();

                        this.setResizable(false);
                        this.setTitle(Resources.get("PRODUCT_NAME"));

                        this.connectionList = new JList(new Vector(listItems));
                        JComponent scroller = new JScrollPane(connectionList);
                        scroller.setAlignmentX(JComponent.LEFT_ALIGNMENT);

                        rememberButton = new JCheckBox(Resources.get("LABEL_REMEMBER"));

                        Container topPane = new Box(BoxLayout.Y_AXIS);
                        topPane.add(new JLabel(Resources.get("LABEL_SELECT")));
                        topPane.add(scroller);
                        topPane.add(rememberButton);

                        JComponent buttonPane = new Box(BoxLayout.X_AXIS);
                        buttonPane.add(Box.createHorizontalStrut(10));
                        buttonPane.add(Box.createHorizontalGlue());
                        buttonPane.add(new JButton(okAction));
                        buttonPane.add(Box.createHorizontalStrut(5));
                        buttonPane.add(new JButton(cancelAction));
                        buttonPane.add(Box.createHorizontalGlue());
                        buttonPane.add(Box.createHorizontalStrut(10));

                        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

                        buttonPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
                        pane.add(topPane);
                        pane.add(Box.createVerticalStrut(5));
                        pane.add(buttonPane);

                        this.pack();
                        // Preselects the first session; a ctrl-click can still clear the selection.
                        this.connectionList.setSelectedIndex(0);
                }

                private char getConnectionName(char[] connections) {
                        char connectionName = CONNECTION_NAME_DEFAULT;
                        if (!this.canceled) {
                                int selectedIndex = this.connectionList.getSelectedIndex();
                                // The list index maps straight into the connections array. With
                                // the selection cleared nothing is picked.
                                if (selectedIndex != -1)
                                        connectionName = connections[selectedIndex];

                        }

                        return connectionName;

                }

                private boolean isRemember() {
                        return this.rememberButton.isSelected();
                }

        }

}
