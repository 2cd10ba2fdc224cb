/*
 * Reads app version data: each attribute comes from an AppVersion child element via @Path, and a
 * package list comes from an UninstallPackage wrapper. Only LastVer and each entry's package
 * attribute are required.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJVersion {
    @Attribute(name = "LastVer")
    @Path("AppVersion")
    public String mLastVer;

    @Attribute(name = "ModDesc", required = false)
    @Path("AppVersion")
    public String mModDesc;

    /**
     * An Integer, so a missing attribute leaves null rather than 0.
     */
    @Attribute(name = "MinOSVersion", required = false)
    @Path("AppVersion")
    public Integer mMinOSVersion;

    @Attribute(name = "MinOsVersionDesc", required = false)
    @Path("AppVersion")
    public String mMinOSVersionDesc;

    @Attribute(name = "Link", required = false)
    @Path("AppVersion")
    public String mLink;

    @Attribute(name = "Link2", required = false)
    @Path("AppVersion")
    public String mLink2;

    /**
     * A primitive int, so an absent attribute reads as 0.
     */
    @Attribute(name = "ForceUpgrade", required = false)
    @Path("AppVersion")
    public int mForceUpgrade; //0:不要強制更新, 1:要強制更新

    @Attribute(name = "ForceUpgradeVersion", required = false)
    @Path("AppVersion")
    public String mForceUpgradeVersion;

    @ElementList(name = "UninstallPackage", required = false)
    public List<ElemUninstallPackage> mUninstallPackage;

    /**
     * Each entry needs a package attribute; description may be absent and then stays null.
     */
    @Root(strict = false)
    static public class ElemUninstallPackage {
        @Attribute(name = "package")
        public String mPackage;

        @Attribute(name = "description", required = false)
        public String mDescription;
    }
}
