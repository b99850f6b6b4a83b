/*
 * Adds no fields, so Gson parses it exactly as its parent page type.
 */
package cn.com.ixrarex.data.entity;

/**
 * 商品搜索结果的 pageModel (resultInfo.pageModel), 与 BLGoodsPage 同一结构.
 */
public class BLGoodsSearchResultPageModel extends BLGoodsPage {

	private static final long serialVersionUID = 1L;

}
