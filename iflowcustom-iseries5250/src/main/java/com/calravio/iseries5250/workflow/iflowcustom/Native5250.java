package com.calravio.iseries5250.workflow.iflowcustom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The <code>Native5250</code>
 * class provides connectivity with the Win32 DLL via JNI
 *
 */

public class Native5250 implements _5250
{
      private static final String LIBRARY_NAME = "Native5250";
      private static boolean libraryLoaded = false;

      /**
       *
       * Called by the client application to return the actual
       * active connections available for manipulation
       */
      public char[] getConnections()
              throws Exception {
          // Every public method loads the library first, because the native methods cannot be
          // called before it is loaded.
          loadLibrary();
          return _getConnections();
      }

      /**
      *
      * Called by the client application to send the specified
      * script to the active 5250 Terminal Emulator session.
      *
      * @param connectionName
      * @param script
      * @throws Exception
      */
      public void sendScriptToConnection(char connectionName, String script)
      throws Exception
      {
          loadLibrary();
          _sendScriptToConnection(connectionName, script);
      }

      /**
      *
      * Called by the client application to send the specified byte
      * script to the active 5250 Terminal Emulator session.
      *
      * @param connectionName
      * @param script
      * @throws Exception
      */
     public void sendByteScriptToConnection(char connectionName, byte[] script)
     throws Exception
     {
         loadLibrary();
         _sendByteScriptToConnection(connectionName, script);
     }

      /**
      *
      * Called by the client application to send the specified string
      * at the given row and column to the active 5250 Terminal Emulator
      * session
      *
      * @param connectionName
      * @param row
      * @param col
      * @param script
      * @throws Exception
      */
     public void sendRowColScriptToConnection(char connectionName, int row, int col, String script)
     throws Exception
     {
         loadLibrary();
         _sendRowColScriptToConnection(connectionName, row, col, script);
     }

     /**
     *
     * Called by the client application to send the specified bytes
     * at the given row and column to the active 5250 Terminal Emulator
     * session
     *
     * @param connectionName
     * @param row
     * @param col
     * @param script
     * @throws Exception
     */
    public void sendRowColByteScriptToConnection(char connectionName, int row, int col, byte[] script)
    throws Exception
    {
        loadLibrary();
        _sendRowColByteScriptToConnection(connectionName, row, col, script);
    }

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
    throws Exception
    {
        loadLibrary();
        return _isHomeState(connectionName, screenRow, screenCol, searchString);
    }

    /**
    * This method checks to see if the field at the spedified row and
    * column is currently an inputable field
    */
   public boolean isInputCapable(char connectionName, int row, int col)
    throws Exception
    {
        loadLibrary();
        return _isInputCapable(connectionName, row, col);
    }

    /**
     * This method gets the field length at the current row and column
     * @param chaName
     * @param row
     * @param col
     * @throws Exception
     */
    public int getFieldLength(char chaName, int row, int col)
    throws Exception
    {
        loadLibrary();
        return _getFieldLength(chaName, row, col);
    }

    /**
     * This Method gets all the text from the field at the specified row and col
     *
     * @param chaName
     * @param row
     * @param col
     * @throws Exception
     */
     public String getFieldText(char chaName, int row, int col)
     throws Exception
     {
        loadLibrary();
        String rtnString = "";
        byte[] rtnBytes;
        // The text is built from the byte form rather than the native text call. Null bytes give
        // an empty string, and the bytes are decoded with the platform default charset.
        rtnBytes = this.getFieldBytes(chaName, row, col);
        if(rtnBytes != null)
            rtnString = new String(rtnBytes);
        // Every read is echoed to standard output.
        System.out.println("The Ascii Byte String = " + rtnString);
        return  rtnString;
    }

     /**
      * This method gets all the bytes from the field at the specified row and col
      * @param interfaceName
      * @param row
      * @param col
      * @throws Exception
      */
      public byte[] getFieldBytes(char interfaceName, int row, int col)
      throws Exception
      {
         loadLibrary();
         return  _getFieldBytes(interfaceName, row, col);
     }

    /**
     * Loads the emulator interface DLL. If it cannot be loaded from the
     * library path, the DLL bundled as a resource is copied to a
     * temporary file and loaded from there.
     */
    private static void loadLibrary()
            throws IOException {
        // libraryLoaded is set only after a load succeeds, so a failed load is tried again on the
        // next call.
        if (!libraryLoaded) {
            try {
                // The library path is tried first. Any Throwable, including UnsatisfiedLinkError,
                // falls through to the bundled copy.
                System.loadLibrary(LIBRARY_NAME);
            } catch (Throwable e) {
                // The DLL must sit at the class path root as /Native5250.dll.
                URL bundledDll = Native5250.class.getResource("/" + LIBRARY_NAME + ".dll");
                // Without a bundled copy the library path's error is the one reported.
                if (bundledDll == null)
                    throw (IOException) new IOException(e.toString()).initCause(e);
                InputStream inputStream = bundledDll.openStream();
                // Each load makes a new temp file, and deleteOnExit removes it when the JVM exits.
                File temporaryDll = File.createTempFile("dummy", ".dll");
                FileOutputStream outputStream = new FileOutputStream
                        (temporaryDll);
                // Copies in 8 KB chunks until read returns -1.
                byte[] bytes = new byte[8192];
                int i;
                for (i = inputStream.read(bytes); i != -1; i = inputStream.read(bytes)) {
                    outputStream.write(bytes, 0, i);
                }
                inputStream.close();

                outputStream.close();
                temporaryDll.deleteOnExit();
                // System.load takes a file path rather than a library name.
                System.load(temporaryDll.getPath());
            }

            libraryLoaded = true;
        }
    }

    private native void _sendScriptToConnection(char connectionName,
                                                      String script)
            throws Exception;

    private native void _sendByteScriptToConnection(char connectionName,
            byte[] script)
    throws Exception;

   /**
     * Column Row operation that sends String script
     * @param connectionName
     * @param row
     * @param col
     * @param script
     * @throws Exception
     */
    private native void _sendRowColScriptToConnection(char connectionName,
                                                      int row,
                                                      int col,
                                                      String script)
                                                      throws Exception;

    /**
     * Column Row operation that send byte script
     * @param connectionName
     * @param row
     * @param col
     * @param script
     * @throws Exception
     */
    private native void _sendRowColByteScriptToConnection(char connectionName,
                                                         int row,
                                                         int col,
                                                         byte[] script)
    throws Exception;

    private native char[] _getConnections()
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
    private native boolean _isHomeState(char connectionName, int screenRow, int screenCol, String searchString)
    throws Exception;

    /**
     * This method checks to see if the field at the spedified row and
     * column is currently an inputable field
     */
    private native boolean _isInputCapable(char connectionName, int row, int col)
    throws Exception;


    /**
     * Method to get the field length at the current row and column
     * @param connectionName
     * @param row
     * @param col
     * @throws Exception
     */
    private native int _getFieldLength(char connectionName, int row, int col)
    throws Exception;

    /**
     * This Method gets all the text from the field at the specified row and col
     *
     * @param chaName
     * @param row
     * @param col
     * @throws Exception
     */
     private native String _getFieldText(char chaName, int row, int col)
     throws Exception;

    /**
     * This Method gets all the bytes from the field at the specified row and col
     *
     * @param chaName
     * @param row
     * @param col
     * @throws Exception
     */
    private native byte[] _getFieldBytes(char chaName, int row, int col)
    throws Exception;

}
