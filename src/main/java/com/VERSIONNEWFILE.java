/*
 * Splits a semicolon-separated list into a Vector of its entries; setFullString stores the string
 * and rebuilds the vector.
 */
package com;

import java.util.Vector;

public class VERSIONNEWFILE {
    private String m_fullString;
    private Vector m_vecFiles;

    public void setFullString ( String files )
    {   
        m_fullString = files;
        readFullString();
    }   

    public String getFullString ()
    {   
        return  m_fullString;
    }   

    public Vector getVecFiles ()
    {
        return m_vecFiles;
    }

    /**
     * Parsing stops at the first empty entry: "a;b;" gives [a, b] and "a;;b" gives [a]. A string
     * without any ';' never enters the loop and gives an empty vector.
     */
    public void readFullString ()
    {
        int pos = 0;
        int oldpos = 0;
        String strBuf = "";

        m_vecFiles = new Vector();

        pos = m_fullString.indexOf(';');

        while (pos != -1)
        {
            strBuf = m_fullString.substring(oldpos, pos);

            if ( strBuf.length() <= 0 )
                return;

            m_vecFiles.addElement(strBuf);
            oldpos = pos+1;
            pos = m_fullString.indexOf(';', pos+1);

            if (pos == -1)
            {
                strBuf = m_fullString.substring(oldpos);

                if ( strBuf.length() <= 0 )
                    return;

                m_vecFiles.addElement(strBuf);
            }
        }
    }
}
