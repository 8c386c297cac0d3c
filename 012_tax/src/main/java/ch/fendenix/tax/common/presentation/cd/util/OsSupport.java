package ch.fendenix.tax.common.presentation.cd.util;

/**
 * Utility class for detection of the operating system.
 */
public class OsSupport {

	private static final int OS_OTHER = 0;

	private static final int OS_WIN = 1;

	private static final int OS_MAC = 2;

	private static final int OS_LINUX = 4;

	private static final int ARCH_IA32 = 1;

	private static final int ARCH_PPC = 2;

	private static final int ARCH_OTHER = 0;

	// initialize fields with values requested from the OS
	private static int os;

	private static int arch;

	private static final String version;

	static {
		// Both properties are lowercased, so matching ignores case; "Windows", "Mac OS X" and
		// "Linux" all match by prefix.
		String osName = System.getProperty("os.name").toLowerCase();
		String osArch = System.getProperty("os.arch").toLowerCase();
		version = System.getProperty("os.version");
		if (osName.startsWith("win")) {
			os = OS_WIN;
			// Windows and Linux are always recorded as IA32, whatever os.arch reports.
			arch = ARCH_IA32;
		} else if (osName.startsWith("mac")) {
			os = OS_MAC;
			// On a Mac only an exact "i386" counts as Intel; any other value, such as "x86_64", is
			// classed as PPC.
			if (osArch.equals("i386")) {
				arch = ARCH_IA32;
			} else {
				arch = ARCH_PPC;
			}
		} else if (osName.startsWith("lin")) {
			os = OS_LINUX;
			arch = ARCH_IA32;
		} else {
			// Unrecognised systems make every isXxxOs check return false.
			os = OS_OTHER;
			arch = ARCH_OTHER;
		}
	}

	private OsSupport() {
	}

	/**
	 * Check if current OS is Windows.
	 *
	 * @return true if osname starts with win
	 */
	public static boolean isWindowsOs() {
		return os == OS_WIN;
	}

	/**
	 * Check if current OS is Linux.
	 *
	 * @return true if osname starts with lin
	 */
	public static boolean isLinuxOs() {
		return os == OS_LINUX;
	}

	/**
	 * Check if current OS is Macintosh.
	 *
	 * @return true if osname starts with mac
	 */
	public static boolean isMacOs() {
		return os == OS_MAC;
	}

	/**
	 * Check if current OS is Macintosh intelCPU.
	 *
	 * @return true if osname starts with mac and os.arch is i386
	 */
	public static boolean isMaxOsIntel() {
		// True only for a Mac whose os.arch was exactly "i386".
		return (os == OS_MAC && arch == ARCH_IA32);
	}

	/**
	 * Check if current OS is Macintosh PPC.
	 *
	 * @return true if osname starts with mac and os.arch is not i386
	 */
	public static boolean isMaxOsPpc() {
		return (os == OS_MAC && arch == ARCH_PPC);
	}

	/**
	 * Returns the current system version.
	 *
	 * @return system version as given by "os.version"
	 */
	public static String getVersion() {
		return version;
	}

}
