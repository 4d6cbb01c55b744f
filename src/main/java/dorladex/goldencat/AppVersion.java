/*
 * Holds fixed catalog and protocol version strings and picks the application id; because
 * isGoogleRelease always returns true, getApplicationId returns the Google id.
 */
package dorladex.goldencat;

public final class AppVersion {
	static public final String kApplicationCatalogVersion = "1";
	static public final String kApplicationProtocolVersion = "1";
	
	static final String kGoldenCatAmazonApplicationId = "1";
	static final String kGoldenCatGoogleApplicationId = "2";
	
	/**
	 * This is string order, not numeric order: "9" compares after "10".
	 */
	static public int compareCatalogVersions(String inCurrentVersion, String inRefVersion) {
		return inCurrentVersion.compareTo(inRefVersion);
	}
	
	static public boolean isGoogleRelease()
	{
		return true;
	}
	
	static public String getApplicationId()
	{
		return isGoogleRelease() ? kGoldenCatGoogleApplicationId : kGoldenCatAmazonApplicationId;
	}
}
