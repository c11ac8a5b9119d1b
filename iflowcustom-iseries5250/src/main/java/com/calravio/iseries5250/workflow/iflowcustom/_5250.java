package com.calravio.iseries5250.workflow.iflowcustom;

/**
 * The <code>_5250</code> interface describes the connectivity with
 * a 5250 Terminal Emulator
 *
 */

public interface _5250 {

    /**
     *
     * Called by the client application to return the actual
     * active connections available for manipulation
     */
    public char[] getConnections()
            throws Exception;

    /**
     *
     * Called by the client application to send the specified
     * string script to the active 5250 Terminal Emulator session.
     *
     * @param connectionName
     * @param script
     * @throws Exception
     */
    public void sendScriptToConnection(char connectionName, String script)
            throws Exception;

    /**
     *
     * Called by the client application to send the specified
     * byte script to the active 5250 Terminal Emulator session.
     *
     * @param connectionName
     * @param script
     * @throws Exception
     */
    public void sendByteScriptToConnection(char connectionName, byte[] script)
            throws Exception;

    /**
     * Called by the client application to send the specified
     * string script to the active 5250 Terminal Emulator session
     * at the Row, Column position indicated.
     *
     * @param connectionName
     * @param row
     * @param col
     * @param script
     * @throws Exception
     */
    public void sendRowColScriptToConnection(char connectionName, int row, int col, String script)
            throws Exception;

    /**
     * Called by the client application to send the specified
     * byte script to the active 5250 Terminal Emulator session
     * at the Row, Column position indicated.
     *
     * @param connectionName
     * @param row
     * @param col
     * @param script
     * @throws Exception
     */
    public void sendRowColByteScriptToConnection(char connectionName, int row, int col, byte[] script)
            throws Exception;

    /**
     * This method checks to see if we are in the Home state.
     *
     * @param connectionName
     * @param screenRow
     * @param screenCol
     * @param searchString
     * @throws Exception
     */
    public boolean isHomeState(char connectionName, int screenRow, int screenCol, String searchString)
            throws Exception;

    /**
     * This method checks to see if the speified row and column
     * is currently at a field that will accept input
     */
    public boolean isInputCapable(char connectionName, int row, int col)
    throws Exception;

    /**
     * This method gets the emulator field length for the
     * specified screen position
     * @param interfaceName
     * @param row
     * @param col
     * @throws Exception
     */
     public int getFieldLength(char interfaceName, int row, int col)
     throws Exception;

    /**
     * This method gets all the text from the field at the specified row and col
     *
     * @param interfaceName
     * @param row
     * @param col
     * @throws Exception
     */
   public String getFieldText(char interfaceName, int row, int col)
    throws Exception;

   /**
    * This methods gets all the bytes from the field at the specified row and column
    * @param interfaceName
    * @param row
    * @param col
    * @throws Exception
    */
    public byte[] getFieldBytes(char interfaceName, int row, int col)
    throws Exception;

}
