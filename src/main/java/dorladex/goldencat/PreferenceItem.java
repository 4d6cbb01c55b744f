/*
 * One settings row: display text, optional preference key, and flags the adapter reads.
 */
package dorladex.goldencat;

public class PreferenceItem {
	public String title;
	public String details;
	public String prefid;
	public boolean        isBoolean   = false;
	public boolean			isEnabled		=  true;
}
