/*
 * Plain holder for a module's name, version and optional local path; the two-argument constructor
 * leaves the path null.
 */
package com;

public class VersionInfo
{
    public String moduleName;
    public String moduleVersion;

    public String localPath = null;

    public VersionInfo (String name, String ver) {
        this(name, ver, null);
    }

    public VersionInfo (String name, String ver, String path)
    {
        moduleName = name;
        moduleVersion = ver;

        localPath = path;
    }
}
