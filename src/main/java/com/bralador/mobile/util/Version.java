/*
 * Holds a dotted version string as four integers (major, minor, revision, debug), compares them
 * numerically part by part, and formats them back to a chosen depth. The MAJOR to DEBUG constants
 * 1 to 4 are the depth levels accepted by toString(int). Equality and hashing use the same four
 * fields, so values that compareTo ranks as 0 are also equal.
 */
package com.bralador.mobile.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Version implements Comparable<Version> {

  public int major = 0;
  public int minor = 0;
  public int revision = 0;
  public int debug = 0;

  public static final int DEBUG = 4;

  public static final int REVISION = 3;

  public static final int MINOR = 2;

  public static final int MAJOR = 1;

  /**
   * Missing or non-numeric parts become 0. Example: "2.5.1" gives 2, 5, 1, 0, and "2.x" gives 2,
   * 0, 0, 0.
   */
  public Version(String version) {
    String[] versions = version.split("\\.");
    major = getPart(versions, 0);
    minor = getPart(versions, 1);
    revision = getPart(versions, 2);
    debug = getPart(versions, 3);
  }

  public static Version from(PackageManager ctx, String packageName) {
    Version version = null;
    try {
      // Returns null when the package is not installed.
      PackageInfo pi = ctx.getPackageInfo(packageName, 0);
      version = new Version(pi.versionName);
    } catch (PackageManager.NameNotFoundException nnfe) {
      Util.devNull(nnfe);
    }
    return version;
  }

  private int getPart(String[] versions, int part) {
    int ret = 0;
    // An empty first segment, as in "" or ".5", leaves every part at 0.
    if (versions.length > part && versions[0].length() > 0) {
      try {
        ret = Integer.parseInt(versions[part]);
      } catch (NumberFormatException nfe) {
      }
    }
    return ret;
  }


  public boolean isNewer(Version that) {
    return this.compareTo(that) > 0;
  }

  public boolean isOlder(Version that) {
    return this.compareTo(that) < 0;
  }

  @Override
  public int compareTo(Version that) {
    // Parts are compared in order from major down, and only -1, 0 or 1 is returned. Numeric
    // comparison makes "1.10" newer than "1.9".
    if (this.major != that.major) {
      return this.major <= that.major ? -1 : 1;
    } else if (this.minor != that.minor) {
      return this.minor <= that.minor ? -1 : 1;
    } else if (this.revision != that.revision) {
      return this.revision <= that.revision ? -1 : 1;
    } else if (this.debug != that.debug) {
      return this.debug <= that.debug ? -1 : 1;
    }
    return 0;
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof Version) {
      // The cast picks the Version overload, so any Version argument gets the field comparison.
      return this.equals((Version) that);
    }
    return super.equals(that);
  }

  public boolean equals(Version that) {
    return that != null && this.major == that.major && this.minor == that.minor
        && this.revision == that.revision && this.debug == that.debug;
  }

  @Override
  public int hashCode() {
    return ((major * 31 + minor) * 31 + revision) * 31 + debug;
  }

  @Override
  public String toString() {
    return toString(DEBUG);
  }

  public String toString(int part) {
    if (part < 1) {
      throw new IllegalArgumentException("Invalid level " + part);
    }
    StringBuilder version = new StringBuilder(8);

    version.append(major);

    if (part >= MINOR) {
      version.append('.');
      version.append(minor);
    }
    if (part >= REVISION) {
      version.append('.');
      version.append(revision);
    }
    if (part >= DEBUG) {
      version.append('.');
      version.append(debug);
    }

    return version.toString();
  }
}
