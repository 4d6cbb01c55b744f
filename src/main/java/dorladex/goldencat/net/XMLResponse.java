/*
 * Mutable holder for a status flag, an integer code and text.
 */
package dorladex.goldencat.net;

public final class XMLResponse {
	public boolean Status = false;
	public int Code;
	public String Data = "";
}
