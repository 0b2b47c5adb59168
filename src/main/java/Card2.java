/**
 * A helper class to contain the components of a version
 * number and make it easy to compare versions.
 */
public final class Card2
{
	public int major;	
	public int minor;

	public Card2		(int inMajor, int inMinor)
	{
		major		= inMajor;
		minor		= inMinor;
	}

	/**
	 * Compares major first, minor only when majors match; equal versions are not before each
	 * other.
	 */
	public final boolean		isBefore (Card2 inVersion)
	{
		if (major < inVersion.major)
			return true;
		else if (major > inVersion.major)
			return false;

		if (minor < inVersion.minor)
			return true;
		
		return false;
	}
};
