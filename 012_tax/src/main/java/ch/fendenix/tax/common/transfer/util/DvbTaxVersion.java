/*
 * Parses a file name of the form name-[YYYY-]N.N.N[suffix] into a base name, an optional year, a
 * list of version numbers and snapshot and local-build flags, then orders and formats such
 * versions. The constructor runs parseVersion, which sets these fields from a single regex match.
 * After that, compareTo, equals, hashCode and the getters only read that state. isValidFilename
 * applies the same pattern without building an instance.
 */
package ch.fendenix.tax.common.transfer.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DvbTaxVersion implements Comparable<DvbTaxVersion> {
    /**
     * Holds three numbers after a non-local-build match of the first pattern alternative and none
     * otherwise; the constructor replaces this initial empty list.
     */
    private List<Integer> versions = new LinkedList<Integer>();
    private String        filenameWithoutVersion;
    /**
     * Stays null unless the name carries the four-digit year group; compareTo uses it only when
     * both sides have one.
     */
    private Integer       year                = null;
    private boolean       isSnapshot          = false;
    private boolean       isLatestLocalBuild  = false;

    /**
     * Groups are 1 the name, 2 the optional year, 3 to 5 the three numbers, then a free non-digit
     * suffix; the second alternative takes a digit-free name plus a dash suffix, so tax-localbuild
     * gives group 6 tax and group 7 -localbuild.
     */
    private static final Pattern PATTERN      = Pattern.compile("([^-]+)[-]{1,1}(?:([0-9]{4})-)?([0-9]+)[.]?([0-9]+)[.]?([0-9]+)[^0-9]*|([^0-9]+)(-{1,1}[^0-9]*)");
    private static final String  LATESTLOCALBUILD = "localbuild";

    /**
     * Creates a new DvbTaxVersion from a provided filename.
     */
    public DvbTaxVersion(final String filename) {
        // parseVersion also sets the name, year and flags as side effects, so it must run here
        // before any getter or comparison.
        this.versions = parseVersion(filename);
    }

    /**
     * Returns the version as string
     */
    @Override
    public String toString() {
        // Every number is followed by a dot, so [1, 2, 3] prints as 1.2.3. and an empty list as an
        // empty string.
        final StringBuilder sb = new StringBuilder();
        for (final Integer element : this.versions) {
            sb.append(element).append(".");
        }
        return sb.toString();
    }

    /**
     * The compareTo operates like a conventional numeric version of the form:
     * [YYYY-]&#76;&#46;&#77;&#46;&#83;
     * e.g. 2017-1.2.3. This is compared by:
     * 1. The year, if both versions have one
     * 2. An empty version (that is not a latest local build) is smaller
     * 3. The version numbers, one after the other
     * 4. if the versions are equal, a release is greater than a snapshot
     * 5. otherwise a latest local build is greater than any other build
     */
    @Override
    public int compareTo(DvbTaxVersion version) {
        if(year != null && version.year != null) {
            final int res = this.year.compareTo(version.year);
            if(res != 0)
                return res;
        }

        // Local builds skip this test because they never get version numbers, yet they must still
        // be able to sort above other versions.
        if (this.versions.size() == 0 && !this.isLatestLocalBuild && !version.isLatestLocalBuild)
            return -1;
        if(version.versions.size() == 0 && !version.isLatestLocalBuild)
            return 1;

        Iterator<Integer> itThis = this.versions.iterator();
        Iterator<Integer> itThat = version.versions.iterator();
        // Numbers compare as integers, not text, so 1.2.3 against 1.10.0 returns a negative value
        // at the second number; surplus entries on a longer list are not looked at.
        while (itThis.hasNext() && itThat.hasNext()) {
            final Integer sThis = itThis.next();
            final Integer sThat = itThat.next();

            final int result = sThis.compareTo(sThat);
            if (result != 0) {
                return result;
            }
        }

        // Reached only when all paired numbers match, so 1.2.3-SNAPSHOT sorts below 1.2.3.
        if (this.isSnapshot && !version.isSnapshot) {
            return -1;
        } else if (!this.isSnapshot && version.isSnapshot) {
            return 1;
        }

        // Example: a local build with no numbers against 1.2.3 passes both emptiness tests and the
        // loop does nothing. Local builds never set isSnapshot, so the result is 1 either way.
        if (this.isLatestLocalBuild && !version.isLatestLocalBuild()) {
            return 1;
        } else if (!this.isLatestLocalBuild && version.isLatestLocalBuild()) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns an empty list and leaves every field at its default when the name does not match.
     * Example: tax-2017-1.2.3-SNAPSHOT yields name tax, year 2017, list [1, 2, 3] and isSnapshot
     * true.
     */
    public List<Integer> parseVersion(final String filename) {
        final Matcher matcher = PATTERN.matcher(filename);
        final List<Integer> result = new LinkedList<Integer>();

        if (matcher.matches()) {
            final int groups = matcher.groupCount();
            this.filenameWithoutVersion = matcher.group(1);
            final String yearStr = matcher.group(2);
            if(yearStr != null) {
                this.year = Integer.valueOf(yearStr);
            }

            // The whole name is searched without regard to case, so the word anywhere marks a
            // local build; the year read above is kept even then.
            this.isLatestLocalBuild = filename.toLowerCase().contains(LATESTLOCALBUILD);

            if (!this.isLatestLocalBuild) {
                // groupCount is 7, so this reads groups 3 to 5; Integer.valueOf throws
                // NumberFormatException for a digit run beyond int range.
                for (int i = 3; i <= groups - 2; i++) {
                    final String group = matcher.group(i);
                    if (group != null) {
                        final Integer version = Integer.valueOf(matcher.group(i));
                        result.add(version);
                    }
                }
                // Needs the exact upper-case suffix at the very end of the name.
                this.isSnapshot = filename.endsWith("-SNAPSHOT");
            } else {
                // Group 6 is set only by the second alternative, where group 1 is null.
                if (matcher.group(6) != null) {
                    this.filenameWithoutVersion = matcher.group(6);
                }
            }
        }


        return result;
    }

    /**
     * Also accepts digit-free names with a dash suffix, which parse to no version numbers.
     */
    public static boolean isValidFilename(final String filename) {
        final Matcher matcher = PATTERN.matcher(filename);

        return matcher.matches();
    }

    public String getFilenameWithoutVersion() {
        return this.filenameWithoutVersion;
    }

    public Integer getYear() {
        return this.year;
    }

    /**
     * Example: year 2017 and [1, 2, 3] give 2017-1.2.3, with no trailing dot and no snapshot or
     * local-build marker.
     */
    public String getFileVersion() {
        final StringBuilder fileVersion = new StringBuilder();
        if (this.year != null) {
            fileVersion.append(this.year).append("-");
        }
        for (int i = 0; i < this.versions.size(); i++) {
            fileVersion.append(this.versions.get(i).toString());
            if (i != this.versions.size() - 1) {
                fileVersion.append(".");
            }
        }
        return fileVersion.toString();
    }

    public boolean isSnapshot() {
        return this.isSnapshot;
    }

    public boolean isLatestLocalBuild() {
        return this.isLatestLocalBuild;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        // Year and name are left out, so two versions that differ only in year are equal here,
        // although compareTo may order them apart.
        final DvbTaxVersion rhs = (DvbTaxVersion) obj;
        return new EqualsBuilder()
                         .append(this.versions, rhs.versions)
                         .append(this.isSnapshot, rhs.isSnapshot)
                         .append(this.isLatestLocalBuild, rhs.isLatestLocalBuild)
                         .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(17, 37).
                                          append(this.versions).
                                          append(this.isSnapshot).
                                          append(this.isLatestLocalBuild).
                                          toHashCode();
    }
}
