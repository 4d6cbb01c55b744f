/*
 * Plain record for one bookmark row; -1 marks id, location and comic as unset.
 */
package dorladex.goldencat.data;

public final class BookmarkData 
{
	public int id;
	public int location;
	public int comicId;
	public String comment;
	
	public BookmarkData()
	{
		id = -1;
		location = -1;
		comicId = -1;
		comment = "";
	}
}
