package cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.shoppingcommoditydata;

/**
 * 已选购商品面板中的一行: 名称, 数量(十进制整数文本), 带￥的价格, 商品编号与行号.
 */
public class ShoppingCommodity {
	private String name;
	private String numb;
	private String price;
	private String goodsID;
	private String goodsLineNbr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumb() {
		return numb;
	}

	public void setNumb(String numb) {
		this.numb = numb;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getGoodsLineNbr() {
		return goodsLineNbr;
	}

	public void setGoodsLineNbr(String goodsLineNbr) {
		this.goodsLineNbr = goodsLineNbr;
	}
}
