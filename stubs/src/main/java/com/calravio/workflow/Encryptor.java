/* Stand-in for the workflow client's password encryptor interface; the client is not here. */
package com.calravio.workflow;

public interface Encryptor
{
    String encrypt(String text) throws Exception;

    String decrypt(String text) throws Exception;
}
