/*
 * Edits an SQL workflow action in a modal three-tab Swing dialog: the query and data source, the
 * mappings between query parameters and UDAs, and the action name and notes. show() gets the data
 * source parser, then populateValues() loads any stored arguments and sets editMode, then
 * buildUI() lays out the tabs. In edit mode buildUI skips loading data sources and building
 * tables, because populateValues did both. Input rows come from query tokens holding '?' and
 * output rows from the select list, each paired with a UDA through a combo-box editor. On OK,
 * updateAction() writes the query, the XML mappings, the data source and the member name as one
 * quoted, comma-separated string, which populateValues() parses back.
 */
package com.calravio.iseries.workflow.iflowcustom;

import com.calravio.iseries5250.workflow.iflowcustom.Resources;
import com.fujitsu.iflow.apps.devclient.AppGui;
import com.fujitsu.iflow.common.DataSourceConfParser;
import com.fujitsu.iflow.gui.actioneditor.ActionEditorImpl;
import com.fujitsu.iflow.gui.util.AppletList;
import com.fujitsu.iflow.gui.util.WindowUtil;
import com.fujitsu.iflow.model.util.Log;
import com.fujitsu.iflow.model.util.ModelException;
import com.fujitsu.iflow.model.workflow.DataItemRef;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Customized iFlow SQL action editor. Displays the windows for configuring
 * the database connection(Tab 1) and input-output mappings for the business class
 * to specify the input and output arguments for the SQL queries
 * that will be fired.
 */

public class IseriesSQLEditor extends ActionEditorImpl implements ActionListener {

    /**
     * Parser for the data source configuration.
     */
    protected DataSourceConfParser dsConfigPrsr;

    /**
     * Flag indicating whether stored action arguments were loaded.
     */
    protected boolean editMode = false;

		
    /**
   * Default Constructor.
   */
	public IseriesSQLEditor() {
	}
	
	
    //components
    JDialog se = new JDialog();
    boolean frameSizeAdjusted = false;
    JPanel mainPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JTabbedPane ESTabbedPane = new JTabbedPane();
    protected JPanel ESQPanel = new JPanel();
    JLabel CDSLabel = new JLabel();
    protected JComboBox CDSComboBox = new JComboBox();
    JLabel ESQLabel = new JLabel();
    protected JTextArea ESQTextArea = new JTextArea();
    JPanel detailsPanel = new JPanel();
    JLabel actionLabel = new JLabel();
    JLabel notesLabel = new JLabel();
    protected JTextField actionTxt = new JTextField();
    protected JTextArea notes = new JTextArea();
    JScrollPane sqlQueryPane = new JScrollPane(ESQTextArea);
    JScrollPane notesSp = new JScrollPane();
    JPanel DMPanel = new JPanel();
    JLabel DMLabel = new JLabel();
    JScrollPane DMIPScrollPane = new JScrollPane();
    protected JTable DMIPTable = new JTable();
    JLabel DMLabel2 = new JLabel();
    JScrollPane DMOPScrollPane = new JScrollPane();
    protected JTable DMOPTable = new JTable();
    JButton okButton = new JButton(Resources.get("OK"));
    JButton helpButton = new JButton(Resources.get("HELP"));
    JButton cancelButton = new JButton(Resources.get("CANCEL"));
    JComboBox dmipcomboBox = new JComboBox();
    JComboBox dmopcomboBox = new JComboBox();
    JLabel memberLabel = new JLabel();
    JTextField memberText = new JTextField();
    /**
     * Per-row stored mappings read by populateUDA, ipdatas for opcode 1 and opdatas for opcode 2.
     * Column 1 of row i is the UDA name preselected for table row i, so each array needs at least
     * as many rows as its table.
     */
    Object[][] ipdatas;
    Object[][] opdatas;
      
    /**
     * Last query text read by actionPerformed(), the text the current tables were built from.
     */
    String sqlQuery = new String();
    /**
     * Lays out the dialog with its query, data mapping and details tabs.
     */
    public void buildUI() {
		se.setTitle(msgCat.getMsg("Set UDA from SQL"));
		se.setModal(true);
		se.getContentPane().setLayout(new BorderLayout());
		se.setSize(475, 440);
        se.setVisible(false);
        // With a null layout every component below is placed only by its setBounds call, in fixed
        // pixels, and nothing resizes with the dialog.
        mainPanel.setLayout(null);
        mainPanel.setBounds(24, 36, 475, 385);
        buttonPanel.setLayout(null);
        buttonPanel.setBounds(48, 384, 396, 24);
        se.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(ESTabbedPane);
        mainPanel.add(buttonPanel);
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setBounds(84, 0, 65, 24);
        cancelButton.setBounds(175, 0, 80, 24);
        helpButton.setBounds(266, 0, 95, 24);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        ESTabbedPane.setBounds(0, 0, 468, 372);
        ESQPanel.setLayout(null);
        ESTabbedPane.add(ESQPanel);
        ESQPanel.setBounds(2, 24, 319, 225);
        CDSLabel.setText(msgCat.getMsg("Choose Data Source:"));
        ESQPanel.add(CDSLabel);
        CDSLabel.setBounds(10, 12, 132, 24);
		// In edit mode populateValues has already filled this combo with the data sources, so
		// adding them again here would list each one twice.
		if (!editMode) {
		        if( dsConfigPrsr != null){        	
		        	List ds = dsConfigPrsr.getDataSources();
		        	for(int i=0; i< ds.size(); i++) {
						CDSComboBox.addItem(ds.get(i));
		        	}
		        }        	 
		}
		ESQPanel.add(CDSComboBox);        
        CDSComboBox.setBounds(142, 12, 130, 24);
        ESQLabel.setText(msgCat.getMsg("Enter SQL Query:"));
        ESQPanel.add(ESQLabel);
        ESQLabel.setBounds(10, 60, 108, 40);
        ESQPanel.add(sqlQueryPane);
        sqlQueryPane.setBounds(10, 96, 300, 100);
        DMPanel.setLayout(null);
        ESTabbedPane.add(DMPanel);
        DMPanel.setBounds(2, 24, 319, 225);
        DMLabel.setText(msgCat.getMsg("Map input from UDA:"));
        // Builds the mapping tables from whatever query text is present; with an empty text area
        // it returns without building. In edit mode the tables come instead from the stored XML,
        // loaded by populateValues.
        if ( !editMode ) {
			actionPerformed();
        }
        DMPanel.add(DMLabel);
        DMLabel.setBounds(10, 12, 132, 24);
        DMPanel.add(DMIPScrollPane);
        DMIPScrollPane.setBounds(10, 48, 300, 100);
        // Adds the current DMIPTable field, which at this point is either the table
        // actionPerformed built or the one populateValues loaded.
        DMIPScrollPane.getViewport().add(DMIPTable);
        DMIPTable.setBounds(0, 0, 297, 0);
        DMLabel2.setText(msgCat.getMsg("Map output to UDA:"));
        DMPanel.add(DMLabel2);
        DMLabel2.setBounds(10, 150, 132, 24);
        DMPanel.add(DMOPScrollPane);
        DMOPScrollPane.setBounds(10, 180, 300, 100);
        DMOPScrollPane.getViewport().add(DMOPTable);
        DMOPTable.setBounds(0, 0, 292, 0);
		detailsPanel.setLayout(null);
		ESTabbedPane.add(detailsPanel);
        detailsPanel.setBounds(2, 24, 463, 345);
        detailsPanel.setVisible(false);

		actionLabel.setText(msgCat.getMsg("Action name"));
		detailsPanel.add(actionLabel);
		actionLabel.setBounds(10, 24, 84, 28);
		detailsPanel.add(actionTxt);
		actionTxt.setBounds(106, 24, 348, 24);
		notesLabel.setText(msgCat.getMsg("Notes"));
		detailsPanel.add(notesLabel);
		notesLabel.setBounds(46, 72, 48, 24);
		notesSp.getViewport().setView(notes);
		notesSp.setBounds(106, 72, 348, 156);
		detailsPanel.add(notesSp);
        // Tab indexes follow the add order above: query panel 0, data mappings 1, details 2.
        ESTabbedPane.setTitleAt(2, msgCat.getMsg("Details"));
        ESTabbedPane.setTitleAt(0, msgCat.getMsg("Enter SQL Query"));
        ESTabbedPane.setTitleAt(1, msgCat.getMsg("Data Mappings"));
        Document document = ESQTextArea.getDocument();
        memberLabel.setText(Resources.get("Member_Name"));
        ESQPanel.add(memberLabel);
        memberLabel.setBounds(10,40,132,24);
        ESQPanel.add(memberText);
        memberText.setBounds(142,45,130,17);

        //Listener for Listening to the change in the Query	
        SQLDocumentListener sqlDL = new SQLDocumentListener();
        document.addDocumentListener(sqlDL);
        // After the dialog is built, the tables are rebuilt when the text area loses focus; the
        // document listener does not rebuild them.
        ESQTextArea.addFocusListener(new SQLFocusListener());
        WindowUtil.center(se);
    }

    /**
     * Constructor.
     * 
     * @param sTitle title (not used)
     */
    public IseriesSQLEditor(String sTitle) {
		// sTitle is not used; the dialog title is set in buildUI.
		this();
	}


	/*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // OK checks both required fields before saving. On failure it shows error 21101 naming the
        // field, moves focus there and leaves the dialog open.
        if (source == okButton) {
            ModelException me = null;
            if (ESQTextArea.getText().equals("") || ESQTextArea.getText().equals(null)) {
                me = new ModelException(21101);
                WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Sql Query"));
                ESQTextArea.requestFocus();
                return;
            }
            if (actionTxt.getText().equals(null) || actionTxt.getText().equals("")) {
                me = new ModelException(21101);
                WindowUtil.errDlg(me.getErrorCode(), msgCat.getMsg("Name"));
                actionTxt.requestFocus();
                return;
            }
            
            /** Update changes into the action */
            updateAction();
            // Disposed only after updateAction has read every field.
            se.dispose();
        }
        if (source == cancelButton) {
            se.dispose();
        }
        if (source == helpButton) {

            // Help is shown only through an applet registered as "Toolbar"; if none is found the
            // button does nothing.
            AppGui ag = (AppGui) AppletList.getApplet("Toolbar");
            if (ag != null) {
                ag.showHelpSection("SQLActionEditor.html");
            }
        }
    }

    /** 
     * Captures the SQL Query entered and shows the 
     * I/O parameters in their respective "Data Mapping"
     * tables
     */
    public void actionPerformed() {
        // Any exception while parsing or building ends the rebuild without a message.
        try {
            sqlQuery = ESQTextArea.getText();
        
            if (sqlQuery.equals("") || sqlQuery.equals(null)) {
                return;
            }

            // Select-list columns feed the output table and '?' parameters feed the input table.
            // For "select name from p where id=?" the output table gets row "name" and the input
            // table gets row "id=".
            Vector columns = getColumns(sqlQuery);
            Vector params = getParameter(sqlQuery);
            // buildTable returns a new JTable, so the field is reassigned and the new table is
            // added to its viewport in place of the old one. Any UDA choices made in the old table
            // are dropped.
            DMIPTable = buildTable(DMIPTable, params);
            DMIPScrollPane.getViewport().add(DMIPTable);
            DMOPTable = buildTable(DMOPTable, columns);
            DMOPScrollPane.getViewport().add(DMOPTable);
        
        } catch (Exception e) {
        }
    }


	/**
	 * Installs a combo-box editor on column 1 listing every UDA name of the plan. Opcode 0 only
	 * installs it; opcodes 1 and 2 also preselect stored values from ipdatas or opdatas.
	 */
	protected void populateUDA(JTable table, int opcode) {

		Log.println(1, "Populating UDA :" + table.getRowCount());
		// A table with no rows gets no editor.
		if (table == null || table.getRowCount() <= 0)
			return;

		TableColumn udaColumn = table.getColumnModel().getColumn(1);
		JComboBox comboBox = new JComboBox();

		try {
			String[] udaList = new String[0];
			// Without a plan, or if reading the UDAs throws, the combo box stays empty and this
			// step installs no editor.
			if (plan != null) {
				DataItemRef[] drefs = plan.getDataItemRefs();
				if (drefs != null) {
					udaList = new String[drefs.length];
					for (int i = 0; i < drefs.length; i++) {
						udaList[i] = drefs[i].getName();
						Log.println(1, "Populating UDANames:" + udaList[i]);
						comboBox.addItem(udaList[i]);
					}
					udaColumn.setCellEditor(new DefaultCellEditor(comboBox));

				}
			}
		} catch (Exception e) {
			Log.println(0, "No UDAs will be populated.");
		}

		if (opcode == 1) {
			int rowCount = 0;
			if (table != null) {
				rowCount = table.getRowCount();
			}
			if (ipdatas != null && rowCount > 0) {
				Log.println(1, "RowCount:" + rowCount + "datas:" + ipdatas + "  " + ipdatas.length);
				// All rows share one combo box, so after the loop its selection is the value for
				// the last row.
				for (int i = 0; i < rowCount; i++) {
					String name = (String) table.getValueAt(i, 0);
					String value = (String) ipdatas[i][1];
					Log.println(1, "Popukate UDA with RowCount:" + value + "  name: " + name);
					comboBox.setSelectedItem(value);
					udaColumn.setCellEditor(new DefaultCellEditor(comboBox));

				}
			}
		}
		if (opcode == 2) {
			int rowCount = 0;
			if (table != null) {
				rowCount = table.getRowCount();
			}
			if (opdatas != null && rowCount > 0) {
				Log.println(0, "RowCount:" + rowCount + "datas:" + opdatas + "  " + opdatas.length);
				for (int i = 0; i < rowCount; i++) {
					String name = (String) table.getValueAt(i, 0);
					String value = (String) opdatas[i][1];
					Log.println(0, "Populating UDA with RowCount:" + value + "  name: " + name);
					comboBox.setSelectedItem(value);
					udaColumn.setCellEditor(new DefaultCellEditor(comboBox));

				}
			}
		}

		return;

	}

	/**
	 * Returns the type of the named UDA in the plan, or an empty string.
	 * 
	 * @param udaName name of the UDA
	 */
	private String getUDAType(String udaName) {
		// Stays empty when no UDA has that name or udaName is null; if names repeat, the type of
		// the last match is kept.
		String udaType = new String();
		String[] udaList = new String[0];
		try {
			if (plan != null) {
				DataItemRef[] drefs = plan.getDataItemRefs();
				if (drefs != null) {
					udaList = new String[drefs.length];
					for (int i = 0; i < drefs.length; i++) {
						udaList[i] = drefs[i].getName();
						if (udaList[i].equals(udaName)) {
							udaType = drefs[i].getType();
						}

					}
				}
			}
		} catch (Exception e) {
			Log.println(0, "No UDAs will be populated.");
		}
		return udaType;
	}

    /**
     * The table argument is not reused. A new two-column table is made whose column 1 starts null
     * in every row; for example, params ["id="] gives one row {"id=", null}.
     */
    private JTable buildTable(JTable table, Vector data) {
        String columnNames[] = { msgCat.getMsg("Query Parameters"), msgCat.getMsg("UDA Name") };
        Object datas[][] = new Object[data.size()][2];
        for (int i = 0; i < data.size(); i++) {
            datas[i][0] = data.elementAt(i);
        }
        table = new JTable(datas, columnNames);
        // Opcode 0 only installs the UDA editor; no value is preselected.
        populateUDA(table, 0);
        return table;
    }

    /** Get columns 
     * @param queryString input query
     */
    public Vector getColumns(String queryString) {
        Vector columns = new Vector();
        StringTokenizer tokens;
        // The keywords are found in any case. For "select a, b from t" the text between them is
        // " a, b ", giving columns a and b; a statement without both, such as an update, has none.
        int selectIndex = queryString.toLowerCase().indexOf("select");
        String select = new String("select");
        int i = select.length();
        int fromIndex = queryString.toLowerCase().indexOf("from");
        if (selectIndex == -1 || fromIndex < selectIndex + i)
            return columns;
        String allColumns = queryString.substring(selectIndex + i, fromIndex);
        Log.println(1, "In GetColumns - Columns are: " + allColumns);
        // Splits on commas only and trims each name, so "select * from t" yields the single column
        // "*".
        tokens = new StringTokenizer(allColumns, ",");
        while (tokens.hasMoreElements()) {
            String column = tokens.nextToken().trim();
            Log.println(1,"ColumnNames:"+column);
            columns.add(column);
        }
        return columns;
    }

    /** Get params, 
     * @param sqlQuery input query
     */
    public Vector getParameter(String sqlQuery) {
        Vector params = new Vector();
        // Splits on whitespace, and each token holding '?' adds the text before its first '?'. For
        // "where id=? and name = ?" the tokens "id=?" and "?" give "id=" and an empty name.
        // "(?,?)" is a single token and gives only "(".
        StringTokenizer tokens = new StringTokenizer(sqlQuery);
        while (tokens.hasMoreElements()) {
            String tok = tokens.nextToken().trim();
            if ( tok.indexOf("?") != -1 ) {
                String parameters = tok.substring(0, tok.indexOf("?"));
                Log.println(1, "In GetParameters:" + parameters);
                params.add(parameters);
            }
        }
        return params;
    }

    /** Re-enable input fields */
    public void setEnables() {
        // Called by show() after buildUI.
        ESTabbedPane.setEnabled(true);
        ESQPanel.setEnabled(true);
        DMPanel.setEnabled(true);
        CDSComboBox.setEnabled(true);
        ESQTextArea.setEnabled(true);
        memberText.setEnabled(true);
    }

    /** set Input and Output Data Mappings
     * @param ipTable table of input values entered by user
     * @param opTable table of output values entered by user
     * @returns dataMappings the XML representation of data mappings from UDAs to Business Class Variables.
     */
    public String setDataMappings(JTable ipTable, JTable opTable) {
        // Builds <DataMappings><InputQueryParam type="1">Position
        // elements</InputQueryParam><OutputQueryParam type="2">Position
        // elements</OutputQueryParam></DataMappings>; getMappings tells the two sections apart by
        // that type attribute.
        int rowCount=0;

        StringBuffer mapping = new StringBuffer();
        mapping.append("<DataMappings>");
        int rowSize = ipTable.getRowCount();
        mapping.append("<InputQueryParam type=\"1\">");
        for ( rowCount=0; rowCount<rowSize; rowCount++ ) {
            Log.println(1,"In Set Data Mappings: RowCount,rowSize is "+ rowCount+" , "+rowSize);
            // Positions are 1-based in row order. Row 0 with parameter "id=" and UDA "CustId"
            // gives a Position with id="1", name="id=", value="CustId" and a type from
            // getUDAType("CustId"), which is empty when no UDA matches.
            int position = rowCount+1;
            mapping.append("<Position id=\"" + position + "\"" + " name=");
            // Cells are cast to String; a row whose UDA was never chosen holds null, which
            // escapeAttribute turns into "".
            String ipName = (String)ipTable.getValueAt(rowCount,0);
            String ipUDAName = (String)ipTable.getValueAt(rowCount,1);
            mapping.append("\"" + escapeAttribute(ipName) + "\" type=\"" + getUDAType(ipUDAName) + "\" value=\""
            + escapeAttribute(ipUDAName) + "\"/>");
        }
        
        mapping.append("</InputQueryParam>");
                
        rowSize = opTable.getRowCount();
        mapping.append("<OutputQueryParam type=\"2\">");
        for( rowCount=0; rowCount<rowSize; rowCount++ ) {
            int position = rowCount+1;
            mapping.append("<Position id=\"" + position + "\"" + " name=");
            String ipName = (String)opTable.getValueAt(rowCount,0);
            String ipUDAName = (String)opTable.getValueAt(rowCount,1);
            mapping.append("\"" + escapeAttribute(ipName) + "\" type=\"" + getUDAType(ipUDAName) + "\" value=\""
            + escapeAttribute(ipUDAName) + "\"/>");
        }

        mapping.append("</OutputQueryParam>");
        mapping.append("</DataMappings>");
        Log.println(1,"XML Mapping to Business Class is:"+mapping.toString());
        return mapping.toString();

    }

    /** The value as XML attribute text; null, a row with no UDA chosen, gives "". */
    private String escapeAttribute(String value) {
        // Each character is handled once, so "a<b&c" becomes "a&lt;b&amp;c" without
        // double-escaping. Apostrophes are left as they are because every attribute is written in
        // double quotes.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; value != null && i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&') {
                escaped.append("&amp;");
            } else if (c == '<') {
                escaped.append("&lt;");
            } else if (c == '>') {
                escaped.append("&gt;");
            } else if (c == '"') {
                escaped.append("&quot;");
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** update the action with input values */
    private void updateAction() {
        String actionName = actionTxt.getText();
        String actionDesc = notes.getText();
        // Null when the combo has no selection, and string concatenation then writes it as the
        // text "null".
        String dataSource = (String)CDSComboBox.getSelectedItem();
        String sqlQuery = ESQTextArea.getText();
        String memberName = memberText.getText();
        Log.println(0, "In UpdateAction: SQLQuery is" + sqlQuery);
        // Reads the current DMIPTable and DMOPTable fields, so the saved mappings are those of the
        // tables last built or loaded.
        String dataMappings = setDataMappings(DMIPTable, DMOPTable);

        action.setActionName(actionName);
        action.setActionDescription(actionDesc);
        
		/**
		 * Set the values entered by the user in the action.
		 * The order in which the parameters are passed is:
		 * SQL Query, Input/Output Data Mappings, Data Source and Member Name
		 */
		action.setArgumentsUDANames("\"" + sqlQuery + "\",\""
		 + dataMappings + "\",\"" + dataSource+"\",\""+memberName+"\",sec");
		// For query "select a from t", data source "DS1" and member "M1", the stored string is
		// "select a from t" in quotes, a comma, the quoted DataMappings XML, then "DS1" and "M1"
		// in quotes, and a final sec. populateValues splits the query off at the first quote-comma
		// pair and the rest at commas.
		Log.println(0,"saving member value -"+memberName);
    }    

    public void show() {
        try {
            // The parser is fetched first because populateValues and buildUI fill the data source
            // combo from it. On failure an error dialog is shown and the dialog still opens, with
            // dsConfigPrsr keeping its previous value, null on a first call; both callers check
            // for null.
            dsConfigPrsr = DataSourceConfParser.getInstance(wfs);
        } catch (ModelException mex) {
            Log.println(0, "SQLEditor1.<constructor>: " + mex);
            WindowUtil.errDlg(mex.getErrorCode(), mex);
        } catch (Exception ex) {
            Log.println(0, "SQLEditor1.<constructor>: " + ex);
            WindowUtil.errDlg(21068, ex);
        } // end catch (Exception ex)
        
        // populateValues must run before buildUI: it sets editMode, which buildUI reads to decide
        // whether to load data sources and build tables.
        populateValues();
        buildUI();
        setEnables();
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        se.show();
    }
    
	
	/** 
     * Document listener to listen to the changes made to the Query text area
	 */
    class SQLDocumentListener implements DocumentListener {
        final String newline = "\n"; 
   
        /**
         * Any exception while reading the document is logged and not rethrown into Swing.
         */
        public void insertUpdate(DocumentEvent e) {
            Document doc = e.getDocument();

            try {
                String text = ESQTextArea.getText();
                int length = doc.getLength();
                String text1 = doc.getText(length, 0);
			} catch (Exception ex) {
				Log.println(0, ex);
			}
        }

        /**
         * Removals are handled the same way as insertions.
         */
        public void removeUpdate(DocumentEvent e) {
            Document doc = e.getDocument();
            try {
                String text = ESQTextArea.getText();
                int length = doc.getLength();
                String text1 = doc.getText(length, 0);
			} catch (Exception ex) {
				Log.println(0, ex);
			}
        }

        public void changedUpdate(DocumentEvent e) {
        }
    }
    /**
     * Query text captured when the text area gains focus; focusLost compares against it only when
     * the action has no stored arguments.
     */
    private String sqlText = new String();

	/** 
     * Focus Listener on the Query Text area that 
	 * updates the data mapping tabs with the I/O
	 * parameters.
	 */
	class SQLFocusListener implements FocusListener {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent fe) {
			sqlText = ESQTextArea.getText();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent fe) {
            // When arguments are stored, the query is compared with the stored first argument
            // rather than the focus-gain snapshot, and the tables are rebuilt whenever they
            // differ. That argument runs to the first quote-comma pair, as populateValues reads it.
            String inputValues = action.getArgumentsUDANames();
            StringTokenizer tokenizer = new StringTokenizer(inputValues, ",");
			char quote = '"';
			char space = ' ';
		//The first argument is the query so replace the quotes to spaces and trim it.
				
			if (tokenizer.countTokens() > 0) {
				// For a stored string beginning with "select a from t where id=?" in quotes and
				// then a comma, the substring runs up to and including the closing quote. Its
				// quotes become spaces and are trimmed off; quotes inside the query are replaced
				// too.
				String value = inputValues.substring(0, inputValues.indexOf("\",") + 1).replace(quote, space)
					.trim();
				// check to see if there is a change in the text area...
						
				if (!value.equals(ESQTextArea.getText())) {
					// Each rebuild makes new tables, which drops any UDA choices made in the old
					// ones.
					actionPerformed();						
				} 
			} else {
			// For an action with no stored arguments, only a change since focus was gained
			// rebuilds the tables.
			if (!sqlText.equals(ESQTextArea.getText())) {
				actionPerformed();
			}
		}
	}
	}
    /**
     * Loads the stored action arguments into the editor fields.
     */
    private void populateValues() {
        Log.println(2, "SQLEditor: populateValues()");
        String inputValues = action.getArgumentsUDANames();
		Log.println(1, "InputValues:" + inputValues+"  "+(inputValues != null ? inputValues.length() : 0));
        if (inputValues != null && inputValues.length() > 0) {
			Log.println(1, "InputValues:" + inputValues);
            editMode = true;
            // For the string written by updateAction, index points at the quote that ends the
            // query, and substring(1, index) drops the leading quote, giving "select a from t".
            int index = inputValues.indexOf("\",");
            String sqlText=inputValues.substring(1,index);
            ESQTextArea.setText(sqlText);
            // The rest starts at that quote-comma pair, so its first comma token is a lone quote.
            // That is why the first token below is read and thrown away before the mappings.
            String rest=inputValues.substring(index);
			StringTokenizer tokenizer = new StringTokenizer(rest, ",");

            // Four nextToken calls follow, so the string must have the shape written by
            // updateAction. Its tokens are the lone quote, the quoted XML, the quoted data source,
            // the quoted member name and sec.
            if (tokenizer.countTokens() > 0) {
				String value = tokenizer.nextToken();
				char quote = '"';
        char space = ' ';
				value = tokenizer.nextToken();
				// Drops the surrounding quotes so that the XML parser gets the bare DataMappings
				// document.
				value = value.substring(1,value.length()-1);
						
				JTable[] tables = populateTableFromActions(value);
				if (tables != null) {
					// The output table is loaded before the input table. Because both tables share
					// one column model, the editor installed by the later populateUDA call is the
					// one column 1 of both tables uses.
					DMOPTable = tables[1];
	            		if (DMOPTable != null ) {
						populateUDA(DMOPTable,2);
					}
					DMIPTable = tables[0];
					if (DMIPTable != null) {
						populateUDA(DMIPTable,1);
					}
				}
				Log.println(1, "Populate Values PVDM Done");
				// A data source stored as "DS1" in quotes becomes DS1 once its quotes turn into
				// spaces and are trimmed.
				value = tokenizer.nextToken().replace(quote, space)
					.trim();
				// Data sources are added here rather than in buildUI, which skips them in edit
				// mode, so that the stored one can be selected.
				if( dsConfigPrsr != null){        	
					List ds = dsConfigPrsr.getDataSources();
					for(int i=0; i< ds.size(); i++) {
						CDSComboBox.addItem(ds.get(i));
					}
				}        	 
				int cdsCount = CDSComboBox.getItemCount();
				// If no item matches the stored name, the combo keeps its default selection.
				for (int j = 0; j < cdsCount; j++) {
				  String cdsValue = ((String)CDSComboBox.getItemAt(j)).trim();
				  if ( cdsValue.equals(value) ) {
				    CDSComboBox.setSelectedIndex(j);
				  }  
                			}
				// An empty member name, stored as two quotes, reads back as "".
				value = tokenizer.nextToken().replace(quote, space).trim();
				memberText.setText(value);
				Log.println(0,"getting member value -"+value);

            }
            // The name and notes are loaded whenever arguments exist, even if the token parse was
            // skipped.
            actionTxt.setText(action.getActionName());
            notes.setText(action.getActionDescription());
        }
    }


	/**
	 * Returns rows keyed "INPUT1" and "OUTPUT1", each an ArrayList of {name, value} pairs taken
	 * from the Position elements; the type attribute of a Position is ignored.
	 */
	private Hashtable getMappings(String dataMappings) {

		Hashtable mappings = new Hashtable();
		try {
			org.w3c.dom.Document doc = null;
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations so no external entities are resolved
			try {
				// If the parser does not support this feature, it falls back to not expanding
				// entity references.
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				docFactory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(dataMappings)));
			Element element = doc.getDocumentElement();
			Log.println(0, element.toString());
			// Lists the root element itself, plus any nested element with the same tag, so for XML
			// from setDataMappings the loop runs once over the root's children.
			NodeList nl = doc.getElementsByTagName(element.getTagName());

			int length = nl.getLength();
			for (int i =0; i < length; i++) {
				Node node = nl.item(i);

				NodeList childnl = node.getChildNodes();
				int len = childnl.getLength();
				for (int j = 0; j < len; j++) {
					Node childNode = childnl.item(j);
					// Text nodes, such as whitespace between elements, are skipped; only elements
					// whose type is "1" or "2" are read.
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element elem2 = (Element) childNode;
						String type = elem2.getAttribute("type");
						if (type.equals("1")) // Input
						{

							NodeList childn2 = childNode.getChildNodes();
							int len1 = childn2.getLength();
							// count restarts for each section, so the keys are always "INPUT1" or
							// "OUTPUT1", and a second section of the same type replaces the first.
							int count = 0;
							ArrayList inputs = new ArrayList();
							for (int k = 0; k < len1; k++) {
								String name = "";
								String value = "";
								Node childNodes = childn2.item(k);
								if (childNodes.getNodeType() == Node.ELEMENT_NODE) {
									Element elem1 = (Element) childNodes;
									name = elem1.getAttribute("name");
									// getAttribute gives "" for a missing attribute, so a Position
									// without a value loads with an empty UDA.
									value = elem1.getAttribute("value");
									inputs.add(new String[] { name, value });
								}
							}
							count++;
							Log.println(1, "In GetMappings Added: " + "INPUT" + count + "  " + inputs);
							mappings.put("INPUT" + count, inputs);

						}
						if (type.equals("2")) // Output
						{

							NodeList childn2 = childNode.getChildNodes();
							int len1 = childn2.getLength();
							int count = 0;
							ArrayList outputs = new ArrayList();
							for (int k = 0; k < len1; k++) {
								String name = "";
								String value = "";
								Node childNodes = childn2.item(k);
								if (childNodes.getNodeType() == Node.ELEMENT_NODE) {
									Element elem1 = (Element) childNodes;
									name = elem1.getAttribute("name");
									value = elem1.getAttribute("value");
									outputs.add(new String[] { name, value });
								}
							}
							count++;
							Log.println(1, "In GetMappings Added: " + "OUTPUT" + count + "  " + outputs);
							mappings.put("OUTPUT" + count, outputs);

						}

					}
				}
			}
		} catch (Exception e) {
			// On a parse error, the sections stored before the error are returned, possibly none,
			// and the tables then come out empty.
			Log.println(0, e.toString());
		}

		return mappings;
	}

	/**
	 * Builds the input and output mapping tables from the stored data mappings XML.
	 */
	protected JTable[] populateTableFromActions(String dataMappings) {
		JTable[] tables = new JTable[2];
		// new JTable(rows, cols) uses a DefaultTableModel, which the addRow casts below rely on.
		tables[0] = new JTable(0, 2);
		tables[0].getColumnModel().getColumn(0).setHeaderValue(msgCat.getMsg("Query Parameters"));
		tables[0].getColumnModel().getColumn(1).setHeaderValue(msgCat.getMsg("UDA Name"));
		tables[1] = new JTable(0, 2);
		// Headers set once serve both tables, and a cell editor set on column 1 of either table
		// applies to both.
		tables[1].setColumnModel(tables[0].getColumnModel()); //to use the same TableColumnModel for table 1 and 2

		Hashtable queryParam = getMappings(dataMappings);
		Iterator itr = queryParam.keySet().iterator();

		// Hashtable order is unspecified, but each key's rows are added in their stored Position
		// order.
		while (itr.hasNext()) {
			String key = (String) itr.next();
			ArrayList ip = (ArrayList) queryParam.get(key);
			if (key.startsWith("INPUT")) {
				for (int i = 0; i < ip.size(); i++) {
					String[] nameValuePair = (String[]) ip.get(i);
					((DefaultTableModel) tables[0].getModel()).addRow(nameValuePair);
				}
			} else if (key.startsWith("OUTPUT")) {
				for (int i = 0; i < ip.size(); i++) {
					String[] nameValuePair = (String[]) ip.get(i);
					((DefaultTableModel) tables[1].getModel()).addRow(nameValuePair);
				}

			}
		}
		return tables;
	}
}
