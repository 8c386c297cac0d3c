/*
 * Builds numeric fingerprints of the running platform by OR-ing bit fields taken from small enums.
 * getOSIdentifier combines an operating-system family value with a version value, read from system
 * properties or, on Linux, from lsb_release output. getJVMIdentifier combines vendor, a
 * bundled-runtime flag, processor architecture and specification version. The flag ranges are laid
 * out so the parts do not overlap. The two dump methods enumerate every combination into CSV rows
 * and check that each computed number is unique. No state is kept between calls: each call reads
 * the system properties again.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.lib.update.VersionUtil;
import ch.fendenix.lib.update.exception.ConfigurationException;
import ch.fendenix.lib.update.xjc.VersionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A mechanism to identify the JVM and the underlying operating system for diagnostic purposes.
 * </p>
 */
@SuppressWarnings({ "ImplicitNumericConversion", "UtilityClass" })
public final class SystemIdentifier {
    // Used only at debug level, for lookup failures that are swallowed and turned into UNDEFINED
    // results.
    private static final Logger LOG = LoggerFactory.getLogger(SystemIdentifier.class);

    /**
     * Fake "Undefined" version nach aussen.
     */
    private static Version UNDEFINED_VERSION = new Version() {

        @SuppressWarnings("AnonymousInnerClassWithTooManyMethods")
        @Override
        public int getValue()
        {
            // Zero, so the row for the UNDEFINED operating system gets identifier 0x0000 | 0 = 0.
            return 0;
        }

        @Override
        public String getName()
        {
            return "Undefined";
        }
    };

    // Family values occupy bits 8-9 (0x0100-0x0300), which leaves the low bits for version values
    // 0x0000-0x0006, so family and version can be OR-ed without overlap; for example WINDOWS |
    // WINDOWS_7 = 0x0104 = 260.
    private enum OperatingSystem {
        // the order of the definition is irrelevant, only the value.
        UNDEFINED(0x0000) {

            @Override
            @Nonnull
            Version getCurrentVersion()
            {
                return UNDEFINED_VERSION;
            }

            @Override
            @Nonnull
            Version[] getVersions()
            {
                return new Version[] { UNDEFINED_VERSION };
            }
        },

        WINDOWS(0x0100) {

            @Override
            @Nonnull
            Version getCurrentVersion()
            {
                String version = System.getProperty("os.version");
                // Liste durchforsten
                for (WindowsVersion windowsVersion : WindowsVersion.values()) {
                    // UNDEFINED is excluded first because its versionNumber is null. Matching is
                    // exact string equality, so "6.1" yields WINDOWS_7 and any version not listed
                    // falls through to UNDEFINED.
                    if (windowsVersion != WindowsVersion.UNDEFINED && windowsVersion.versionNumber.equals(version))
                        return windowsVersion;
                }
                // Nichts gefunden
                return WindowsVersion.UNDEFINED;
            }

            @Override
            @Nonnull
            Version[] getVersions()
            {
                return WindowsVersion.values();
            }
        },

        MAC(0x0200) {

            @Override
            @Nonnull
            Version getCurrentVersion()
            {
                String version = System.getProperty("os.version");
                for (MacVersion macVersion : MacVersion.values()) {
                    if (macVersion != MacVersion.UNDEFINED) {
                        // The quoted major version must be followed by zero or more groups of a
                        // dot plus exactly one character, matched against the whole os.version. So
                        // "10.9" and "10.9.5" both yield MAC_OS_10_9, and quoting keeps the dot
                        // literal.
                        Pattern ptn = Pattern.compile(Pattern.quote(macVersion.majorVersion) + "(\\..)*");
                        if (ptn.matcher(version).matches())
                            return macVersion;
                    }
                }
                return MacVersion.UNDEFINED;
            }

            @Override
            @Nonnull
            Version[] getVersions()
            {
                return MacVersion.values();
            }
        },

        LINUX(0x0300) {

            @Override
            @Nonnull
            Version getCurrentVersion()
            {
                // Starts an external lsb_release process on every call; see
                // getCurrentLinuxVersion.
                return getCurrentLinuxVersion();
            }

            @Override
            @Nonnull
            Version[] getVersions()
            {
                return LinuxVersion.values();
            }
        };

        final int value;

        OperatingSystem(int value) {
            this.value = value;
        }

        /**
         * Get the version of the current OS.
         */
        @Nonnull
        abstract Version getCurrentVersion();

        /**
         * Get a list of all versions supported by this OS.
         */
        @Nonnull
        abstract Version[] getVersions();

        /**
         * Get the type of the current OS.
         */
        @SuppressWarnings("AnonymousInnerClassWithTooManyMethods")
        @Nonnull
        static OperatingSystem getCurrentOperatingSystem()
        {
            // Prefix tests on the lowercased os.name, in order: "Mac OS X" becomes "mac os x" and
            // maps to MAC, and a name matching none of the prefixes gives UNDEFINED.
            String name = System.getProperty("os.name").toLowerCase();
            if (name.startsWith("windows"))
                return WINDOWS;
            if (name.startsWith("mac os"))
                return MAC;
            if (name.startsWith("linux"))
                return LINUX;

            return UNDEFINED;
        }
    }

    // Keyed by the os.version kernel number. WINDOWS_XP and WINDOWS_XP_64 share the display name
    // "Windows XP" but carry the values 1 and 2, so CSV names repeat while identifiers stay
    // distinct.
    private enum WindowsVersion implements Version {

        // Einfache Identifizierung via System.getProperty("os.version")
        UNDEFINED(0x0000, "Windows (undefined version)", null),
        WINDOWS_XP(0x0001, "Windows XP", "5.1"),
        WINDOWS_XP_64(0x0002, "Windows XP", "5.2"),
        WINDOWS_VISTA(0x0003, "Windows Vista", "6.0"),
        WINDOWS_7(0x0004, "Windows 7", "6.1"),
        WINDOWS_8(0x0005, "Windows 8", "6.2"),
        WINDOWS_8_1(0x0006, "Windows 8.1", "6.3");

        final int value;
        final String name;
        final String versionNumber;

        WindowsVersion(int value, String name, String versionNumber) {
            this.value = value;
            this.name = name;
            this.versionNumber = versionNumber;
        }

        @Override
        public int getValue()
        {
            return this.value;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    // The display name is built as "Mac OS " + majorVersion, so UNDEFINED shows as "Mac OS
    // (undefined version)".
    private enum MacVersion implements Version {

        // Einfacher Test, da die Versionen bei Mac nummeriert sind
        UNDEFINED(0x0000, "(undefined version)"),
        MAC_OS_10_5(0x0001, "10.5"),
        MAC_OS_10_6(0x0002, "10.6"),
        MAC_OS_10_7(0x0003, "10.7"),
        MAC_OS_10_8(0x0004, "10.8"),
        MAC_OS_10_9(0x0005, "10.9"),
        MAC_OS_10_10(0x0006, "10.10");
        final String majorVersion;
        final int value;

        MacVersion(int value, String majorVersion) {
            this.value = value;
            this.majorVersion = majorVersion;
        }

        @Override
        public int getValue()
        {
            return this.value;
        }

        @Override
        public String getName()
        {
            return "Mac OS " + majorVersion;
        }
    }

    // The identifier serves both as the display name and as the case-insensitive substring
    // searched for in the lsb_release distributor.
    private enum LinuxVersion implements Version {
        UNDEFINED(0x0000, "Linux (undefined version)"),
        UBUNTU(0x0001, "Ubuntu"),
        FEDORA(0x0002, "Fedora"),
        SUSE(0x0003, "Suse");

        final int value;
        final String identifier;

        LinuxVersion(int value, String identifier) {
            this.value = value;
            this.identifier = identifier;
        }

        @Override
        public int getValue()
        {
            return this.value;
        }

        @Override
        public String getName()
        {
            return identifier;
        }
    }

    // Vendor values sit in bits 12-13 (0x1000-0x3000), above the bundled flag and the architecture
    // bits.
    private enum JVMVendor {
        // the order of the definition is irrelevant, only the value.
        UNDEFINED(0x0000, "Undefined vendor"),
        JVM_HOTSPOT(0x1000, "Oracle HotSpot"),
        JVM_OPENJDK(0x2000, "OpenJDK"),
        JVM_JROCKIT(0x3000, "Oracle JRockit");
        final int value;
        final String name;

        JVMVendor(int value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * Get the Vendor of the current JVM.
         */
        @Nonnull
        static JVMVendor getCurrentJVMVendor()
        {
            // Substring tests on the lowercased java.vm.name, in order, so a name containing both
            // "hotspot" and "openjdk" yields JVM_HOTSPOT.
            String vendor = System.getProperty("java.vm.name").toLowerCase();
            if (vendor.contains("hotspot"))
                return JVM_HOTSPOT;
            if (vendor.contains("openjdk"))
                return JVM_OPENJDK;
            if (vendor.contains("jrockit"))
                return JVM_JROCKIT;

            return UNDEFINED;
        }

    }

    // 2048 is 0x0800 (bit 11). It lies between the architecture bits 8-9 and the vendor bits
    // 12-13, so it can be OR-ed in without colliding with either.
    private static final int JVM_BUNDLED = 2048;

    // These values reuse bits 8-9 like the operating-system families, but they are only ever
    // combined into JVM identifiers, never into OS identifiers.
    private enum Arch {
        // order doesnt matter
        UNDEFINED(0x0000, null),

        X86(0x0100, "(?:x86)|i[0-9]86"),
        X86_64(0x0200, "x86_64|amd64"),
        PPC(0x0300, "ppc");

        final int value;
        final Pattern ptn;

        Arch(int value, String ptn) {
            this.value = value;
            // Only UNDEFINED has no pattern, and getCurrentArch skips it before calling matcher.
            this.ptn = ptn != null ? Pattern.compile(ptn) : null;
        }

        /**
         * Get the architecture of this JVM.
         */
        @Nonnull
        static Arch getCurrentArch()
        {
            String osArch = System.getProperty("os.arch");
            for (Arch arch : values()) {
                // matches() must cover the whole os.arch, so "i686" maps to X86, "amd64" maps to
                // X86_64, and "ppc64" falls through to UNDEFINED.
                if (arch != UNDEFINED && arch.ptn.matcher(osArch).matches())
                    return arch;
            }

            return UNDEFINED;
        }

    }

    // Specification values occupy bits 0-1.
    private enum JVMSpec {
        UNDEFINED(0x0000, "UNDEFINED"),
        JVM_1_6(0x0001, "1.6"),
        JVM_1_7(0x0002, "1.7"),
        JVM_1_8(0x0003, "1.8");

        final int value;

        final String majorVersion;

        JVMSpec(int value, String majorVersion) {
            this.value = value;
            this.majorVersion = majorVersion;
        }

        static JVMSpec getCurrentVersion()
        {
            String jvmSpecVersion = System.getProperty("java.specification.version");
            for (JVMSpec spec : values()) {
                // Exact equality with java.specification.version: "1.8" yields JVM_1_8, while "11"
                // yields UNDEFINED.
                if (spec != UNDEFINED && spec.majorVersion.equals(jvmSpecVersion))
                    return spec;
            }
            return UNDEFINED;
        }

        int getValue()
        {
            return value;
        }
    }

    private static String escapeString(String value)
    {
        // Wraps the value in single quotes and backslash-escapes any quotes inside it, so Mac OS
        // 10.9 becomes 'Mac OS 10.9'.
        return '\'' + value.replace("'", "\\'") + '\'';
    }

    /**
     * Get an identifier for the OS on which the current JVM runs.
     *
     * @return the identifier
     */
    public static int getOSIdentifier()
    {
        // Example: Linux with a Fedora distributor gives 0x0300 | 0x0002 = 0x0302 = 770.
        int id = 0;
        OperatingSystem os = OperatingSystem.getCurrentOperatingSystem();
        id |= os.value;
        id |= os.getCurrentVersion().getValue();
        return id;
    }

    /**
     * Get an identifier for the current JVM (on the current OS).
     *
     * @return the identifier
     */
    public static int getJVMIdentifier()
    {
        int id = 0;
        id |= JVMVendor.getCurrentJVMVendor().value;

        // Versuchen, festzustellen ob dies das gebundlete JVM ist.
        try {
            // If the configuration cannot be loaded, the exception is only logged, and the
            // identifier is built without the bundled bit.
            VersionConfig config = VersionUtil.loadVersionConfig();
            String bundledJREPath = config.getBundledJre();
            if (bundledJREPath != null) {
                File bundledJRE = new File(bundledJREPath);
                File javaHome = new File(System.getProperty("java.home"));
                File javaInstallDir = javaHome.getParentFile(); // Parent von <root>/jre ist <root>
                // Compares the absolute configured path with the parent of java.home using
                // File.equals, which compares path names rather than resolved files.
                if (bundledJRE.getAbsoluteFile().equals(javaInstallDir)) {
                    id |= JVM_BUNDLED;
                }
            }
        } catch (ConfigurationException e) {
            LOG.debug("Failed to query application version configuration.", e);
        }

        id |= Arch.getCurrentArch().value;
        // Example: bundled HotSpot on x86_64 with spec 1.8 gives 0x1000 | 0x0800 | 0x0200 | 0x0003
        // = 0x1A03 = 6659.
        id |= JVMSpec.getCurrentVersion().value;
        return id;
    }

    /**
     * Write all possible OS identifiers to the specified CSV.
     */
    public static void dumpOSCSVList(@Nonnull Writer writer) throws IOException
    {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null.");
        }
        // always use unique identifiers
        Set<Integer> identifiers = new HashSet<>();

        // Every family's version list includes its UNDEFINED entry, giving 1 + 7 + 7 + 4 = 19 rows
        // such as 'Windows 7',260.
        for (OperatingSystem os : OperatingSystem.values()) {
            for (Version version : os.getVersions()) {
                writer.write(escapeString(version.getName()));
                writer.write(",");

                int identifier = os.value | version.getValue();
                // Set.add returns false for a repeated number. The AssertionError then stops
                // output partway, after the earlier rows have already been written.
                if (!identifiers.add(identifier))
                    throw new AssertionError("Duplicate identifier found: " + identifier + ". Check flag values.");
                writer.write(String.valueOf(identifier));
                writer.write("\n");
            }
        }
    }

    /**
     * Write all possible JVM identifiers to the specified CSV.
     */
    public static void dumpJVMCSVList(@Nonnull Writer writer) throws IOException
    {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null.");
        }
        // always use unique identifiers
        Set<Integer> identifiers = new HashSet<>();

        // Produces 4 vendors × 2 bundled states × 4 architectures × 4 specifications = 128 rows.
        for (JVMVendor vendor : JVMVendor.values()) {
            StringBuilder sb = new StringBuilder();
            sb.append(escapeString(vendor.name));
            sb.append(",");

            // The length marks let each inner loop cut the builder back to its shared prefix with
            // setLength instead of rebuilding the row.
            final int sbVendorMark = sb.length();

            for (int i : new int[] { 0, JVM_BUNDLED }) {
                sb.setLength(sbVendorMark);
                sb.append(i == JVM_BUNDLED ? "bundled" : "");
                sb.append(",");
                int bundledId = vendor.value | i;
                final int sbBundledMark = sb.length();

                for (Arch arch : Arch.values()) {
                    sb.setLength(sbBundledMark);
                    int archId = bundledId | arch.value;
                    // Appends the enum constant name, so a full row reads 'Oracle
                    // HotSpot',bundled,X86_64,1.8,6659, and the bundled column is empty for i = 0.
                    sb.append(arch);
                    sb.append(",");

                    final int sbArchMark = sb.length();

                    for (JVMSpec spec : JVMSpec.values()) {
                        sb.setLength(sbArchMark);
                        sb.append(spec.majorVersion);
                        sb.append(",");

                        int identifier = archId | spec.value;
                        if (!identifiers.add(identifier)) {
                            throw new AssertionError("Duplicate identifier found: " + identifier + ". Check flag values.");
                        }
                        sb.append(String.valueOf(identifier));
                        sb.append("\n");
                        writer.write(sb.toString());
                    }
                }
            }
        }
    }

    // Captures everything after "Distributor ID:" and the whitespace that follows it.
    private static final Pattern LSB_DISTRIBUTOR_PTN = Pattern.compile("Distributor ID:\\s+(.*)");

    /**
     * Gibt die momentane linux Version zurück.
     * <p>
     * Diese Version ist vom Linux System abhängig!
     * </p>
     *
     * @return die momentane linux Version
     */
    private static Version getCurrentLinuxVersion()
    {

        // prüfen ob lsb_release unterstützt wird

        ProcessBuilder pb = new ProcessBuilder();
        pb.command("lsb_release", "-a");
        // Merges stderr into stdout, so reading a single stream drains all of the output.
        pb.redirectErrorStream(true);

        BufferedReader bis = null;
        try {
            Process p = pb.start();

            String distributor = null;

            bis = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Reads to the end of the output; if several lines match, the last one wins.
            while ((line = bis.readLine()) != null) {
                Matcher m = LSB_DISTRIBUTOR_PTN.matcher(line);
                if (m.matches()) {
                    distributor = m.group(1);
                }
            }

            if (distributor == null)
                return LinuxVersion.UNDEFINED;

            // Case-insensitive substring test: "openSUSE" yields SUSE and "Ubuntu" yields UBUNTU,
            // while a distributor matching no entry falls through to UNDEFINED.
            for (LinuxVersion linuxVersion : LinuxVersion.values()) {
                if (linuxVersion != LinuxVersion.UNDEFINED
                    && distributor.toLowerCase().contains(linuxVersion.identifier.toLowerCase()))
                    return linuxVersion;
            }
        } catch (IOException e) {
            // Any IOException, including failure to start the command, is logged and leads to
            // UNDEFINED.
            LOG.debug("Failed to query lsb_release for distribution info.", e);
        } finally {
            // bis is still null if pb.start() threw an exception, and closeQuietly accepts that.
            IOUtils.closeQuietly(bis);
        }

        // Nichts gefunden
        return LinuxVersion.UNDEFINED;
    }

    // getValue supplies the low bits OR-ed into the OS identifier, and getName supplies the CSV
    // label.
    private interface Version {
        int getValue();

        String getName();
    }

}
