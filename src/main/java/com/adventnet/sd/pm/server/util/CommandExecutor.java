/*
 * Reads the whole file into one string, splits it into statements and runs each non-blank one in
 * order on a single statement of a connection from RelationalAPI; the connection is closed whether
 * or not a statement fails.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads a SQL dump (statements ending with ';') into the database.
 */
public class CommandExecutor
{
    private static Logger logger = Logger.getLogger(CommandExecutor.class.getName());

    public static void dumpData(String sqlFile) throws Exception
    {
        String sql = new String(Files.readAllBytes(new File(sqlFile).toPath()));
        Connection con = RelationalAPI.getInstance().getConnection();
        try
        {
            Statement st = con.createStatement();
            // A statement ends at a ';' followed only by spaces before a line break or the end of
            // the text, so "A;\nB;" gives "A" and "B", while "A; B;" on one line stays one
            // statement.
            String[] statements = sql.split(";\\s*(\r?\n|$)");
            for(int i = 0; i < statements.length; i++)
            {
                if(statements[i].trim().length() > 0)
                {
                    st.execute(statements[i]);
                }
            }
            st.close();
            logger.log(Level.INFO, "Loaded " + sqlFile);
        }
        finally
        {
            con.close();
        }
    }
}
