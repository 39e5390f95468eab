/*
 * Parses a dotted version string into four integer parts (major, sub, release and patch), padding
 * missing parts with zero and printing each part before it is parsed. setFullVersion is the entry
 * point; the getters return 0 and isAvailable stays false until a parse succeeds.
 */
package com;

public class VERSIONFILE
{
    private String m_fullversion;
    private int    m_mainver;
    private int    m_subver;
    private int    m_releasever;
    private int    m_patchver;

    private boolean isAvailable = false;

    private String fileName;

    public void readVersion ()
    {
        // Needs m_fullversion set by setFullVersion first. The padding below changes m_fullversion
        // in place, so it keeps the added ".0" parts.
        if ( m_fullversion.length() <= 0)
            return;
        // Missing parts count as 0: "2.1" is read as "2.1.0".
        if ( m_fullversion.indexOf('.') < 0 )
            m_fullversion += ".0";
        // Example: "2" becomes "2.0" and then "2.0.0", giving 2, 0 and 0, with patch defaulted to
        // 0 below.
        if ( m_fullversion.indexOf('.') == m_fullversion.lastIndexOf('.') )
            m_fullversion += ".0";
        int pos = m_fullversion.indexOf('.');
        int pos2 = m_fullversion.indexOf('.', pos+1);
        int pos3 = m_fullversion.indexOf('.', pos2+1);

        String strMainVer = m_fullversion.substring(0, pos);
        String strSubVer = m_fullversion.substring(pos+1, pos2);
        String strReleaseVer = "";
        String strPatchVer = "";

        if ( pos3 > 0 )
        {
            strReleaseVer = m_fullversion.substring(pos2+1,pos3);
            // Everything after the third dot is the patch, so "1.2.3.4.5" yields "4.5", which
            // parseInt rejects.
            strPatchVer = m_fullversion.substring(pos3+1);
        }
        else
        {
            strReleaseVer = m_fullversion.substring(pos2+1,m_fullversion.length());
            strPatchVer = "0";
        }

        System.out.println( "readVersion : fileName :" + fileName + ":" );
        System.out.println( "readVersion : m_mainver :" + strMainVer + ":" );
        System.out.println( "readVersion : m_subver :" + strSubVer + ":" );
        System.out.println( "readVersion : m_releasever :" + strReleaseVer + ":" );
        System.out.println( "readVersion : m_patchver :" + strPatchVer + ":" );

        // A non-numeric part throws NumberFormatException from here on; parts parsed before it
        // keep their new values and isAvailable is left unchanged.
        m_mainver = Integer.parseInt(strMainVer);
        m_subver = Integer.parseInt(strSubVer);
        m_releasever = Integer.parseInt(strReleaseVer);
        m_patchver = Integer.parseInt(strPatchVer);

        isAvailable = true;
    }

    public void setFileName ( String fileName )
    {
        this.fileName = fileName;
    }

    public String getFileName ()
    {
        return fileName;
    }

    public boolean isAvailable ()
    {
        return isAvailable;
    }

    public void setFullVersion ( String fullversion )
    {
        // An empty string is ignored, and the previous version is kept.
        if ( fullversion.equals( "" ) )
            return;

        m_fullversion = fullversion;
        readVersion ();
    }

    public int getMainVer() { return m_mainver; }

    public int getSubVer() { return m_subver; }

    public int getReleaseVer() { return m_releasever; }

    public int getPatchVer() { return m_patchver; }
}
