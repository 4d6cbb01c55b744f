/*
 * Plain holder for one subscription offer: store SKU, display title and details, length in months,
 * and whether it is offered.
 */
package dorladex.goldencat.subscription;

public class SubscriptionProduct
{
	public String sku;
	public String title;
	public String details;
	public int validity; // in months..
	public boolean active;
	
	public SubscriptionProduct(String sku, String title, String details, int vaidity, boolean active)
	{
		this.sku = sku;
		this.title = title;
		this.details = details;
		this.validity = vaidity;
		this.active = active;
	}
}
