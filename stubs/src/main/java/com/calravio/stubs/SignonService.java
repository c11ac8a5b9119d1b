/*
 * Stand-in for the iSeries sign-on service (a sign-in service: the iSeries can't be had here). It
 * speaks the host server data streams that jt400's AS400 sends, so that AS400.authenticate and
 * AS400.changePassword run unchanged against it: the port mapper on port 449 answers "as-signon"
 * with the sign-on port, and the sign-on server on loopback serves exchange attributes (password
 * level 2: SHA-1 substitutes), sign-on information, change password and end server. Its users come
 * from a file of "user password expired" lines; a changed password is kept in memory.
 */
package com.calravio.stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SignonService
{
    private static final int PORT_MAPPER_PORT = 449;
    private static final int SERVER_ID = 0xE009;
    private static final int RC_USERID_UNKNOWN = 0x00020001;
    private static final int RC_PASSWORD_INCORRECT = 0x0003000B;
    private static final int RC_PASSWORD_EXPIRED = 0x0003000D;
    private static final int RC_REQUEST_NOT_VALID = 0x00010001;

    /** User ID in upper case to {password, "true" or "false" for expired}. */
    private Hashtable users = new Hashtable();
    private ServerSocket portMapper;
    private ServerSocket signon;
    private SecureRandom random = new SecureRandom();

    public SignonService(String usersFile) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(usersFile), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null)
        {
            StringTokenizer tokens = new StringTokenizer(line);
            if (tokens.countTokens() >= 2 && !line.trim().startsWith("#"))
            {
                String user = tokens.nextToken().toUpperCase();
                String password = tokens.nextToken();
                String expired = tokens.hasMoreTokens() ? tokens.nextToken() : "false";
                users.put(user, new String[] {password, expired});
            }
        }
        in.close();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("usage: SignonService USERS_FILE");
            System.exit(2);
        }
        SignonService service = new SignonService(args[0]);
        service.start();
        System.out.println("Sign-on service: port mapper on port " + PORT_MAPPER_PORT + ", sign-on server on port " + service.signon.getLocalPort());
        Thread.currentThread().join();
    }

    /**
     * Opens both servers on loopback and serves each connection in a thread of its own.
     */
    public void start() throws IOException
    {
        InetAddress loopback = InetAddress.getByName("localhost");
        signon = new ServerSocket(0, 50, loopback);
        portMapper = new ServerSocket(PORT_MAPPER_PORT, 50, loopback);
        accept(portMapper, true);
        accept(signon, false);
    }

    private void accept(final ServerSocket server, final boolean isPortMapper)
    {
        Thread acceptor = new Thread(new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    final Socket socket;
                    try
                    {
                        socket = server.accept();
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                    Thread worker = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                if (isPortMapper)
                                {
                                    mapPort(socket);
                                }
                                else
                                {
                                    serve(socket);
                                }
                            }
                            catch (IOException e)
                            {
                                // The client went away.
                            }
                            finally
                            {
                                try
                                {
                                    socket.close();
                                }
                                catch (IOException e)
                                {
                                }
                            }
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The request is the service name in ASCII; the reply is '+' and the port, or '-'.
     */
    private void mapPort(Socket socket) throws IOException
    {
        byte[] request = new byte[64];
        int length = socket.getInputStream().read(request);
        String service = length > 0 ? new String(request, 0, length, "US-ASCII") : "";
        byte[] reply = new byte[5];
        if (service.equals("as-signon"))
        {
            reply[0] = 0x2B;
            setInt(reply, 1, signon.getLocalPort());
        }
        else
        {
            reply[0] = 0x2D;
        }
        socket.getOutputStream().write(reply);
        socket.getOutputStream().flush();
    }

    private void serve(Socket socket) throws IOException
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] serverSeed = new byte[8];
        random.nextBytes(serverSeed);
        byte[] clientSeed = new byte[8];
        while (true)
        {
            byte[] header = new byte[20];
            in.readFully(header);
            byte[] request = new byte[getInt(header, 0)];
            System.arraycopy(header, 0, request, 0, 20);
            in.readFully(request, 20, request.length - 20);
            int requestId = getShort(request, 18);
            byte[] reply;
            if (requestId == 0x7003)
            {
                // Exchange attributes: version, server level, server seed, password level 2.
                int seed = findCodePoint(request, 20, 0x1103);
                if (seed != -1)
                {
                    System.arraycopy(request, seed + 6, clientSeed, 0, 8);
                }
                reply = reply(request, 0xF003, 0, 39);
                setCodePoint(reply, 24, 10, 0x1101);
                setInt(reply, 30, 0x00070500);
                setCodePoint(reply, 34, 8, 0x1102);
                setShort(reply, 40, 8);
                setCodePoint(reply, 42, 14, 0x1103);
                System.arraycopy(serverSeed, 0, reply, 48, 8);
                setCodePoint(reply, 56, 7, 0x1119);
                reply[62] = 2;
            }
            else if (requestId == 0x7004)
            {
                reply = signonInfo(request, serverSeed, clientSeed);
            }
            else if (requestId == 0x7005)
            {
                reply = changePassword(request, serverSeed, clientSeed);
            }
            else if (requestId == 0x7006)
            {
                return;
            }
            else
            {
                reply = reply(request, requestId | 0x8000, RC_REQUEST_NOT_VALID, 0);
            }
            out.write(reply);
            out.flush();
        }
    }

    /**
     * Checks the user's SHA-1 password substitute; on success the reply names the server's CCSID.
     */
    private byte[] signonInfo(byte[] request, byte[] serverSeed, byte[] clientSeed) throws IOException
    {
        int rc = check(request, serverSeed, clientSeed, 21);
        if (rc != 0)
        {
            return reply(request, 0xF004, rc, 0);
        }
        byte[] reply = reply(request, 0xF004, 0, 10);
        setCodePoint(reply, 24, 10, 0x1114);
        // Every user gets the fixed CCSID 37 here, whereas a real system reports the CCSID it is
        // configured with.
        setInt(reply, 30, 37);
        return reply;
    }

    /**
     * Checks the old password's substitute, recovers the new password from its protected bytes,
     * stores it and clears the expired mark.
     */
    private byte[] changePassword(byte[] request, byte[] serverSeed, byte[] clientSeed) throws IOException
    {
        int rc = check(request, serverSeed, clientSeed, 21);
        if (rc != 0 && rc != RC_PASSWORD_EXPIRED)
        {
            return reply(request, 0xF005, rc, 0);
        }
        String user = userId(request, 21);
        String[] entry = (String[]) users.get(user.trim());
        int protectedAt = findCodePoint(request, 21, 0x110D);
        int lengthAt = findCodePoint(request, 21, 0x111D);
        if (protectedAt == -1 || lengthAt == -1)
        {
            return reply(request, 0xF005, RC_REQUEST_NOT_VALID, 0);
        }
        byte[] token = token(user, entry[0]);
        byte[] newPassword = new byte[getInt(request, lengthAt + 6)];
        byte[] sequence = {0, 0, 0, 0, 0, 0, 0, 1};
        byte[] key = null;
        for (int i = 0; i < newPassword.length; i++)
        {
            if (i % 20 == 0)
            {
                sequence[7]++;
                key = substitute(token, serverSeed, clientSeed, user, sequence);
            }
            newPassword[i] = (byte) (request[protectedAt + 6 + i] ^ key[i % 20]);
        }
        // The new password is stored exactly as sent, whereas a real system checks it against its
        // password rules, such as length and reuse, and can refuse it.
        entry[0] = new String(newPassword, "UTF-16BE");
        entry[1] = "false";
        System.out.println("Sign-on service: password of " + user.trim() + " changed");
        return reply(request, 0xF005, 0, 0);
    }

    /**
     * The return code for the user ID and password substitute of the request.
     */
    private int check(byte[] request, byte[] serverSeed, byte[] clientSeed, int codePoints) throws IOException
    {
        int substituteAt = findCodePoint(request, codePoints, 0x1105);
        if (substituteAt == -1 || findCodePoint(request, codePoints, 0x1104) == -1)
        {
            return RC_REQUEST_NOT_VALID;
        }
        String user = userId(request, codePoints);
        String[] entry = (String[]) users.get(user.trim());
        if (entry == null)
        {
            return RC_USERID_UNKNOWN;
        }
        byte[] sent = new byte[getInt(request, substituteAt) - 6];
        System.arraycopy(request, substituteAt + 6, sent, 0, sent.length);
        byte[] expected = substitute(token(user, entry[0]), serverSeed, clientSeed, user, new byte[] {0, 0, 0, 0, 0, 0, 0, 1});
        if (!MessageDigest.isEqual(sent, expected))
        {
            return RC_PASSWORD_INCORRECT;
        }
        return entry[1].equals("true") ? RC_PASSWORD_EXPIRED : 0;
    }

    /**
     * The request's user ID, ten characters in EBCDIC (CCSID 37), blank-padded.
     */
    private String userId(byte[] request, int codePoints) throws IOException
    {
        int at = findCodePoint(request, codePoints, 0x1104);
        return new String(request, at + 6, 10, "Cp037");
    }

    private static byte[] token(String user, String password) throws IOException
    {
        return sha1(new byte[][] {user.getBytes("UTF-16BE"), password.trim().getBytes("UTF-16BE")});
    }

    private static byte[] substitute(byte[] token, byte[] serverSeed, byte[] clientSeed, String user, byte[] sequence) throws IOException
    {
        return sha1(new byte[][] {token, serverSeed, clientSeed, user.getBytes("UTF-16BE"), sequence});
    }

    private static byte[] sha1(byte[][] parts)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < parts.length; i++)
            {
                md.update(parts[i]);
            }
            return md.digest();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A reply of the given ID to the request, with its correlation ID, the return code and room
     * for the given number of bytes after it.
     */
    private static byte[] reply(byte[] request, int replyId, int rc, int more)
    {
        byte[] reply = new byte[24 + more];
        setInt(reply, 0, reply.length);
        setShort(reply, 6, SERVER_ID);
        System.arraycopy(request, 12, reply, 12, 4);
        setShort(reply, 16, 4);
        setShort(reply, 18, replyId);
        setInt(reply, 20, rc);
        return reply;
    }

    private static int findCodePoint(byte[] data, int offset, int codePoint)
    {
        while (offset + 6 <= data.length)
        {
            int length = getInt(data, offset);
            if (getShort(data, offset + 4) == codePoint)
            {
                return offset;
            }
            if (length < 6)
            {
                return -1;
            }
            offset += length;
        }
        return -1;
    }

    private static void setCodePoint(byte[] data, int offset, int length, int codePoint)
    {
        setInt(data, offset, length);
        setShort(data, offset + 4, codePoint);
    }

    private static int getInt(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static int getShort(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private static void setInt(byte[] data, int offset, int value)
    {
        setShort(data, offset, value >>> 16);
        setShort(data, offset + 2, value);
    }

    private static void setShort(byte[] data, int offset, int value)
    {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }
}
