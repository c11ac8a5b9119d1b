/* Stand-in for the process designer's data source configuration; the names are read from datasources.txt, one a line. */
package com.fujitsu.iflow.common;

import com.fujitsu.iflow.model.util.ModelException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class DataSourceConfParser
{
    private Vector dataSources = new Vector();

    public static DataSourceConfParser getInstance(Object wfs) throws ModelException
    {
        DataSourceConfParser parser = new DataSourceConfParser();
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(DataSourceConfParser.class.getResourceAsStream("/datasources.txt"), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.trim().length() > 0)
                {
                    parser.dataSources.add(line.trim());
                }
            }
            in.close();
        }
        catch (Exception e)
        {
            throw new ModelException(21068);
        }
        return parser;
    }

    public List getDataSources()
    {
        return dataSources;
    }
}
