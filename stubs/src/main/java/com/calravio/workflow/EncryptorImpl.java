/* Stand-in for the workflow client's password encryptor: AES from the JDK, text in and Base64 text out. */
package com.calravio.workflow;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptorImpl implements Encryptor
{
    private static final SecretKeySpec KEY = new SecretKeySpec("workflow-client!".getBytes(), "AES");

    public String encrypt(String text) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public String decrypt(String text) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }
}
