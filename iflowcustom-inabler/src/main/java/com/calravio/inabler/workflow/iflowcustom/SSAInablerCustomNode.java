package com.calravio.inabler.workflow.iflowcustom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers for the values that InAbler forms put into URLs.
 */
public class SSAInablerCustomNode
{
    /**
     * Writes each character above 127 as its \\uXXXX form and keeps the rest, so "Zürich" becomes
     * "Z\\u00fcrich".
     */
    public static String convertUniCodeCharToStringRepresentation(String value)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c > 127)
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes, in UTF-8, every character that can't stand in a URL query value, a space
     * as %20.
     */
    public static String escapeURL(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        }
        // UTF-8 is always supported
        catch (UnsupportedEncodingException cannotHappen)
        {
            return value;
        }
    }
}
