/*
 * Maps one product-detail JSON response onto Java objects through Gson. Each field's
 * @SerializedName fixes its JSON key, and @Expose marks it for a Gson built to skip unannotated
 * fields. The outer class holds sale-level data: prices as text, stock, limits, service flags,
 * store, supplier, pictures and bundles. The nested Product holds catalog data: goods rows, up to
 * five property dimensions sharing PropCommon, grouped and flat attribute lists, category and
 * brand. Gson fills fields directly by reflection rather than through setters, and every nested
 * type is an inner class, so building one by hand needs an enclosing instance, for example
 * details.new Store().
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取商品基本信息类
 */
public class BLProductDetails extends BLEntity {

	/**
	 * 商品图片
	 */
	@Expose
	@SerializedName("pictures")
	private List<Pictures> pictures;

	/**
	 * 商品数据活动的用户数 
	 */
	@Expose
	@SerializedName("limitBuyPersonSum")
	private int limitBuyPersonSum;

	/**
	 * 商品库存 
	 */
	@Expose
	@SerializedName("stor")
	private int stor;

	/**
	 * 商品名称 
	 */
	@Expose
	@SerializedName("goodsSalesName")
	private String goodsSalesName;

	/**
	 * Kept as plain text with no documented codes; whatever the yunType key holds is stored
	 * unchanged, and an absent key leaves null.
	 */
	@Expose
	@SerializedName("yunType")
	private String yunType;

	/**
	 * 分销属性
	 */
	@Expose
	@SerializedName("proSellBit")
	private int proSellBit;

	
	/**
	 * 门店
	 */
	@Expose
	@SerializedName("store")
	private Store store; 
	
	
	/**
	 * 产品属性1类型id
	 */
	@Expose
	@SerializedName("prop1Sid")
	private String prop1Sid;

	/**
	 * 产品属性2类型id
	 */
	@Expose
	@SerializedName("prop2Sid")
	private String prop2Sid;

	/**
	 * 产品属性3类型id
	 */
	@Expose
	@SerializedName("prop3Sid")
	private String prop3Sid;
	
	/**
	 * 产品属性4类型id
	 */
	@Expose
	@SerializedName("prop4Sid")
	private String prop4Sid;
	
	/**
	 * 产品属性5类型id
	 */
	@Expose
	@SerializedName("prop5Sid")
	private String prop5Sid;
	
	/**
	 * 产品sid
	 */
	@Expose
	@SerializedName("productSid")
	private String productSid;

	/**
	 * ifCOD 是否货到付款 0不支持 1支持
	 */
	@Expose
	@SerializedName("ifCOD")
	private String ifCOD;
	
	/**
	 * ifPickup 是否自提 0不支持 1支持
	 */
	@Expose
	@SerializedName("ifPickup")
	private String ifPickup;
	
	/**
	 * if7Return 是否7天无理由包换  0不支持 1支持
	 */
	@Expose
	@SerializedName("if7Return")
	private String if7Return;
	
	/**
	 * 商品销售信息
	 */
	@Expose
	@SerializedName("sellInfo")
	private String sellInfo;
	
	/**
	 * 商品类型
	 */
	@Expose
	@SerializedName("goodsType")
	private int goodsType;
	
	/**
	 * 价格类型
	 */
	@Expose
	@SerializedName("priceType")
	private int priceType;
	
	/**
	 * 商品活动开始时间
	 */
	@Expose
	@SerializedName("priceStartDate")
	private String priceStartDate;
	
	/**
	 * 商品活动结束时间
	 */
	@Expose
	@SerializedName("priceEndDate")
	private String priceEndDate;
	
	/**
	 * 商品原价格
	 */
	@Expose
	@SerializedName("price")
	private String price;
	
	/**
	 * 商品售价
	 */
	@Expose
	@SerializedName("salePrice")
	private String salePrice;
	
	/**
	 * 活动价格
	 */
	@Expose
	@SerializedName("promotionPrice")
	private String promotionPrice;
	
	/**
	 * 供应商id
	 */
	@Expose
	@SerializedName("com")
	private Com com;

	/**
	 * 供应商
	 */
	@Expose
	@SerializedName("supplier")
	private Supplier supplier;

	/**
	 * 限购
	 */
	@Expose
	@SerializedName("limitBuySum")
	private int limitBuySum;
	
	/**
	 * 商品sid
	 */
	@Expose
	@SerializedName("goodsSid")
	private long goodsSid;

	/**
	 * 激活码
	 */
	@Expose
	@SerializedName("activeCode")
	private Object activeCode;

	/**
	 * 设备编码
	 */
	@Expose
	@SerializedName("deviceNo")
	private Object deviceNo;

	/**
	 * 销售渠道的区域化差异价
	 */
	@Expose
	@SerializedName("priceParityChannel")
	private String priceParityChannel;

	
	/**
	 * 产品基本信息
	 */
	@Expose
	@SerializedName("product")
	private Product prodcut;

	
	/**
	 * PC区域化差异价
	 */
	@Expose
	@SerializedName("pcPrice")
	private String pcPrice;

	/**
	 * App区域化差异价
	 */
	@Expose
	@SerializedName("appPrice")
	private String appPrice;

	/**
	 * H5的区域化差异价格
	 */
	@Expose
	@SerializedName("h5Price")
	private String h5Price;

	/**
	 * 预计到货天数。
	 */
	@Expose
	@SerializedName("etdDays")
	private String etdDays;

	/**
	 * 商品标准名称
	 */
	@Expose
	@SerializedName("goodsStandaName")
	private String goodsStandaName;

	/**
	 * 商品描述
	 */
	@Expose
	@SerializedName("goodsDesc")
	private String goodsDesc;

	/**
	 * Generic id/value pair returned by all five property classes in Product through
	 * PropCommon.getValues; because it is an inner class of the outer type, creating one outside
	 * parsing needs a BLProductDetails instance, as in details.new Values().
	 */
	public class Values {
		/**
		 * Typed String, yet a numeric JSON id still parses here, because Gson's String adapter
		 * accepts number tokens: 12 is stored as "12".
		 */
		@Expose
		@SerializedName("id")
		private String id;

		@Expose
		@SerializedName("value")
		private String value;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}

	/**
	 * 基础信息类
	 *
	 */
	public class Product {

		/**
		 * Holds GoodsList rows, each with its own goodsSid, price, stock, limit and propNSid
		 * strings; the field is null, not an empty list, when the key is absent, so callers must
		 * check before iterating.
		 */
		@Expose
		@SerializedName("goodsList")
		private List<GoodsList> goodsList;

		/**
		 * Attributes already grouped under a group name; filled from its own key and never
		 * cross-checked against the flat properties list below.
		 */
		@Expose
		@SerializedName("groupProperties")
		private List<GroupProperties> groupProperties;

		/**
		 * Flat attribute list, parsed independently of groupProperties, so the same attribute can
		 * appear in both or in only one.
		 */
		@Expose
		@SerializedName("properties")
		private List<Properties> properties;
		
		/**
		 * 产品叶子类目
		 */
		@Expose
		@SerializedName("mdmCategory")
		private MdmCategory mdmCategory;

		/**
		 * 品牌
		 */
		@Expose
		@SerializedName("brand")
		private Brand brand;


		/**
		 * 产品标准化字段SID
		 */
		@Expose
		@SerializedName("stan")
		private Object stan;

		/**
		 * 扩展属性字段SID
		 */
		@Expose
		@SerializedName("subStan")
		private Object subStan;

		/**
		 * Declared as Object, so Gson's default handling stores whatever shape arrives: a String,
		 * a Double for any number, a Boolean, a List or a map; check the runtime type before
		 * casting.
		 */
		@Expose
		@SerializedName("color")
		private Object color;

		/**
		 * Separate key from color and equally untyped; this class never reconciles the two.
		 */
		@Expose
		@SerializedName("colours")
		private Object colours;

		/**
		 * 产品属性1详情
		 */
		@Expose
		@SerializedName("prop1")
		private Prop1 prop1;
		
		/**
		 * 产品属性2详情
		 */
		@Expose
		@SerializedName("prop2")
		private Prop2 prop2;
		
		/**
		 * 产品属性3详情
		 */
		@Expose
		@SerializedName("prop3")
		private Prop3 prop3;
		
		/**
		 * 产品属性4详情
		 */
		@Expose
		@SerializedName("prop4")
		private Prop4 prop4;
		
		/**
		 * 产品属性5详情
		 */
		@Expose
		@SerializedName("prop5")
		private Prop5 prop5;
		
		
		
		
		
		/**
		 * Returns the stored list itself rather than a copy, so a caller that adds or removes rows
		 * changes this Product.
		 */
		public List<GoodsList> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(List<GoodsList> goodsList) {
			this.goodsList = goodsList;
		}

		/**
		 * Returns the concrete Prop1; code handling all five dimensions alike can widen each
		 * getPropN result to PropCommon and skip the nulls left by absent keys.
		 */
		public Prop1 getProp1() {
			return prop1;
		}

		public void setProp1(Prop1 prop1) {
			this.prop1 = prop1;
		}

		public Prop2 getProp2() {
			return prop2;
		}

		public void setProp2(Prop2 prop2) {
			this.prop2 = prop2;
		}

		public Prop3 getProp3() {
			return prop3;
		}

		public void setProp3(Prop3 prop3) {
			this.prop3 = prop3;
		}

		public Prop4 getProp4() {
			return prop4;
		}

		public void setProp4(Prop4 prop4) {
			this.prop4 = prop4;
		}

		public Prop5 getProp5() {
			return prop5;
		}

		public void setProp5(Prop5 prop5) {
			this.prop5 = prop5;
		}

		/**
		 * Null when the mdmCategory key is absent; callers must check before reading the category
		 * sid or name.
		 */
		public MdmCategory getMdmCategory() {
			return mdmCategory;
		}

		public void setMdmCategory(MdmCategory mdmCategory) {
			this.mdmCategory = mdmCategory;
		}

		public Brand getBrand() {
			return brand;
		}

		public void setBrand(Brand brand) {
			this.brand = brand;
		}

		public List<Properties> getProperties() {
			return properties;
		}

		public void setProperties(List<Properties> properties) {
			this.properties = properties;
		}


		public List<GroupProperties> getGroupProperties() {
			return groupProperties;
		}

		public void setGroupProperties(List<GroupProperties> groupProperties) {
			this.groupProperties = groupProperties;
		}

		public Object getColours() {
			return colours;
		}

		public void setColours(Object colours) {
			this.colours = colours;
		}

		/**
		 * stan and subStan are Object like color, so their runtime type depends on the JSON shape;
		 * a numeric value comes back as a Double under Gson's default Object handling.
		 */
		public Object getStan() {
			return stan;
		}

		public void setStan(Object stan) {
			this.stan = stan;
		}

		public Object getSubStan() {
			return subStan;
		}

		public void setSubStan(Object subStan) {
			this.subStan = subStan;
		}

		public Object getColor() {
			return color;
		}

		public void setColor(Object color) {
			this.color = color;
		}

		/**
		 * 品牌类
		 *
		 */
		public class Brand {

			/**
			 * Brand id kept as text; a numeric id arrives as its string form.
			 */
			@Expose
			@SerializedName("id")
			private String id;

			@Expose
			@SerializedName("name")
			private String name;

			@Expose
			@SerializedName("brandLogoPicture")
			private String brandLogoPicture;

			/**
			 * Country code and country name are Object, unlike id, name and logo, so they need a
			 * type check before use as text.
			 */
			@Expose
			@SerializedName("brandCountryCode")
			private Object brandCountryCode;

			@Expose
			@SerializedName("brandCountryName")
			private Object brandCountryName;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getBrandLogoPicture() {
				return brandLogoPicture;
			}

			public void setBrandLogoPicture(String brandLogoPicture) {
				this.brandLogoPicture = brandLogoPicture;
			}

			public Object getBrandCountryCode() {
				return brandCountryCode;
			}

			public void setBrandCountryCode(Object brandCountryCode) {
				this.brandCountryCode = brandCountryCode;
			}

			public Object getBrandCountryName() {
				return brandCountryName;
			}

			public void setBrandCountryName(Object brandCountryName) {
				this.brandCountryName = brandCountryName;
			}
		}

		/**
		 * 产品属性公共接口
		 */
		public abstract class PropCommon {
			/**
			 * Contract met identically by Prop1 through Prop5, each backing it with typeId, name
			 * and values fields bound to the same three JSON keys; the abstract class holds no
			 * state of its own.
			 */
			public abstract String getName();

			public abstract String getTypeId();

			/**
			 * Returns the outer-level Values pairs; null when the values key is absent for that
			 * dimension.
			 */
			public abstract List<Values> getValues();

			public abstract void setName(String name);

			public abstract void setTypeId(String typeId);

			public abstract void setValues(List<Values> values);
		}
		
		/**
		 * Fifth property dimension; its JSON shape matches the other four exactly, so only the
		 * declared type of the prop5 field decides which class Gson builds.
		 */
		public  class Prop5 extends PropCommon {
			/**
			 * 产品属性5类型id
			 */
			@Expose
			@SerializedName("typeId")
			private String typeId;
			/**
			 * 产品属性5名称
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性5典型值
			 */
			@Expose
			@SerializedName("values")
			private List<Values> values;
			/**
			 * Implements PropCommon.getTypeId by returning the text stored from the typeId key.
			 */
			public String   getTypeId() {
				return typeId;
			}

			public void  setTypeId(String typeId) {
				this.typeId = typeId;
			}
			public String   getName() {
				return name;
			}

			public void  setName(String name) {
				this.name = name;
			}
			
			/**
			 * Returns the stored list without copying; null when the key is absent.
			 */
			public List<Values>   getValues() {
				return values;
			}

			public void  setValues(List<Values>values) {
				this.values = values;
			}
		}

		/**
		 * Fourth dimension, same three keys and behaviour as Prop5; only the prop4 field's
		 * declared type selects it.
		 */
		public  class Prop4 extends PropCommon {
			/**
			 * 产品属性4类型id
			 */
			@Expose
			@SerializedName("typeId")
			private String typeId;
			/**
			 * 产品属性4名称
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性4典型值
			 */
			@Expose
			@SerializedName("values")
			private List<Values> values;
			
			public String   getTypeId() {
				return typeId;
			}

			public void  setTypeId(String typeId) {
				this.typeId = typeId;
			}
			public String   getName() {
				return name;
			}

			public void  setName(String name) {
				this.name = name;
			}
			
			public List<Values>   getValues() {
				return values;
			}

			public void  setValues(List<Values>values) {
				this.values = values;
			}
			
		}
		
		/**
		 * 属性3类
		 *
		 */
		public class Prop3  extends PropCommon{
			/**
			 * 产品属性3类型id
			 */
			@Expose
			@SerializedName("typeId")
			private String typeId;
			/**
			 * 产品属性3名称
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性3典型值
			 */
			@Expose
			@SerializedName("values")
			private List<Values> values;

			
			public String   getTypeId() {
				return typeId;
			}

			public void  setTypeId(String typeId) {
				this.typeId = typeId;
			}
			public String   getName() {
				return name;
			}

			public void  setName(String name) {
				this.name = name;
			}
			
			public List<Values>   getValues() {
				return values;
			}

			public void  setValues(List<Values>values) {
				this.values = values;
			}
			
		}

		/**
		 * Second dimension; identical shape to the other PropN classes and selected by the prop2
		 * field's declared type.
		 */
		public class Prop2 extends PropCommon {
			/**
			 * 产品属性2类型id
			 */
			@Expose
			@SerializedName("typeId")
			private String typeId;
			/**
			 * 产品属性2名称
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性2典型值
			 */
			@Expose
			@SerializedName("values")
			private List<Values> values;
			
			public String getTypeId() {
				return typeId;
			}

			public void setTypeId(String typeId) {
				this.typeId = typeId;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public List<Values> getValues() {
				return values;
			}

			public void setValues(List<Values> values) {
				this.values = values;
			}
			
		}

		/**
		 * First dimension; same contract as the others, selected by the prop1 field's declared
		 * type.
		 */
		public class Prop1 extends PropCommon{

			/**
			 * 产品属性1类型id
			 */
			@Expose
			@SerializedName("typeId")
			private String typeId;

			/**
			 * 产品属性1名称
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性1典型值
			 */
			@Expose
			@SerializedName("values")
			private List<Values> values;
			
			
			
			public String getTypeId() {
				return typeId;
			}
			
			public void setTypeId(String typeId) {
				this.typeId = typeId;
			}
			
			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public List<Values> getValues() {
				return values;
			}

			public void setValues(List<Values> values) {
				this.values = values;
			}

		}

		/**
		 * One goods row under Product. Its proSellBit is a String while the outer proSellBit is an
		 * int, and its salePrice is a String while SubGoodsInfos.salePrice is a Float, so
		 * comparisons across these types need an explicit conversion.
		 */
		public class GoodsList {

			/**
			 *商品ID 
			 */
			@Expose
			@SerializedName("goodsSid")
			private String goodsSid;
			
			
			/**
			 * 分销属性
			 */
			@Expose
			@SerializedName("proSellBit")
			private String proSellBit;
			
			/**
			 *关联产品id1 
			 */
			@Expose
			@SerializedName("prop1Sid")
			private String prop1Sid;
			
			/**
			 *关联产品id2
			 */
			@Expose
			@SerializedName("prop2Sid")
			private String prop2Sid;

			/**
			 *关联产品id3 
			 */
			@Expose
			@SerializedName("prop3Sid")
			private String prop3Sid;
			
			/**
			 * 关联产品id4
			 */
			@Expose
			@SerializedName("prop4Sid")
			private String prop4Sid;

			/**
			 * 关联产品id5
			 */
			@Expose
			@SerializedName("prop5Sid")
			private String prop5Sid;

			/**
			 * 商品名称
			 */
			@Expose
			@SerializedName("goodsSalesName")
			private String goodsSalesName;

			/**
			 * 正常售价
			 */
			@Expose
			@SerializedName("salePrice")
			private String salePrice;

			/**
			 * 数量
			 */
			@Expose
			@SerializedName("stockNum")
			private int stockNum;

			/**
			 * 限购
			 */
			@Expose
			@SerializedName("limitBuySum")
			private int limitBuySum;

			/**
			 * 图片地址。
			 */
			@Expose
			@SerializedName("pictureUrl")
			private String pictureUrl;


			/**
			 * String here, whereas the outer goodsSid is a long: the JSON number 123 parses into
			 * this field as "123", and the outer field accepts both 123 and "123".
			 */
			public String getGoodsSid() {
				return goodsSid;
			}
			
			public void setGoodsSid(String goodsSid) {
				this.goodsSid = goodsSid;
			}
			
			public String getProSellBit() {
				return proSellBit;
			}

			public void setProSellBit(String proSellBit) {
				this.proSellBit = proSellBit;
			}

			public String getGoodsSalesName() {
				return goodsSalesName;
			}

			public void setGoodsSalesName(String goodsSalesName) {
				this.goodsSalesName = goodsSalesName;
			}

			public String getSalePrice() {
				return salePrice;
			}

			public void setSalePrice(String salePrice) {
				this.salePrice = salePrice;
			}

			/**
			 * Primitive int, so a missing stockNum key reads as 0, the same as an explicit zero
			 * stock.
			 */
			public int getStockNum() {
				return stockNum;
			}

			public void setStockNum(int stockNum) {
				this.stockNum = stockNum;
			}

			/**
			 * Also a primitive int; 0 covers both an absent key and a real zero limit, which
			 * callers cannot tell apart.
			 */
			public int getLimitBuySum() {
				return limitBuySum;
			}

			public void setLimitBuySum(int limitBuySum) {
				this.limitBuySum = limitBuySum;
			}

			public String getPictureUrl() {
				return pictureUrl;
			}

			public void setPictureUrl(String pictureUrl) {
				this.pictureUrl = pictureUrl;
			}

			/**
			 * Plain text; nothing in this class matches it against the values of Product.prop1, so
			 * any matching is a string comparison done by the caller.
			 */
			public String getProp1Sid() {
				return prop1Sid;
			}
			
			public void setProp1Sid(String prop1Sid) {
				this.prop1Sid = prop1Sid;
			}
			
			public String getProp2Sid() {
				return prop2Sid;
			}
			
			public void setProp2Sid(String prop2Sid) {
				this.prop2Sid = prop2Sid;
			}
			
			public String getProp3Sid() {
				return prop3Sid;
			}
			
			public void setProp3Sid(String prop3Sid) {
				this.prop3Sid = prop3Sid;
			}
			public String   getProp4Sid() {
				return prop4Sid;
			}

			public void  setProp4Sid(String prop4Sid) {
				this.prop4Sid = prop4Sid;
			}
			
			public String   getProp5Sid() {
				return prop5Sid;
			}

			public void  setProp5Sid(String prop5Sid) {
				this.prop5Sid = prop5Sid;
			}
			
		}

		/**
		 * 属性分组类
		 *
		 */
		public class GroupProperties {

			/**
			 * Group label as sent; duplicate group names are kept as separate entries because the
			 * list is not deduplicated.
			 */
			@Expose
			@SerializedName("groupName")
			private String groupName;

			/**
			 * Name/value pairs for this group; PropValueList is nested inside GroupProperties, so
			 * a hand-built entry needs group.new PropValueList().
			 */
			@Expose
			@SerializedName("propValueList")
			private List<PropValueList> propValueList;

			public String getGroupName() {
				return groupName;
			}

			public void setGroupName(String groupName) {
				this.groupName = groupName;
			}

			public List<PropValueList> getPropValueList() {
				return propValueList;
			}

			public void setPropValueList(List<PropValueList> propValueList) {
				this.propValueList = propValueList;
			}
			
			/**
			 * 属性
			 *
			 */
			public class PropValueList {
				/**
				 * 产品属性名称
				 */
				@Expose
				@SerializedName("name")
				private String name;

				/**
				 * 属性值
				 */
				@Expose
				@SerializedName("value")
				private String value;

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}

				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.value = value;
				}
			}
		
		}

		
		/**
		 * One flat attribute. name and value are Strings, while prosValueSid, prosSid and
		 * valueAlias are Object and take whatever JSON shape arrives.
		 */
		public class Properties {
			/**
			 * 属性名
			 */
			@Expose
			@SerializedName("name")
			private String name;

			/**
			 * 产品属性值SID
			 */
			@Expose
			@SerializedName("prosValueSid")
			private Object prosValueSid;

			/**
			 * 产品属性SID
			 */
			@Expose
			@SerializedName("prosSid")
			private Object prosSid;

			/**
			 * 属性值
			 */
			@Expose
			@SerializedName("value")
			private String value;

			/**
			 * 属性值别名
			 */
			@Expose
			@SerializedName("valueAlias")
			private Object valueAlias;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			/**
			 * Returns Object. A numeric id comes back as a Double under Gson's default handling,
			 * so 1001 reads as 1001.0; convert before comparing with a String or integer id.
			 */
			public Object getProsSid() {
				return prosSid;
			}

			public void setProsSid(Object prosSid) {
				this.prosSid = prosSid;
			}

			public Object getProsValueSid() {
				return prosValueSid;
			}

			public void setProsValueSid(Object prosValueSid) {
				this.prosValueSid = prosValueSid;
			}

			public Object getValueAlias() {
				return valueAlias;
			}

			public void setValueAlias(Object valueAlias) {
				this.valueAlias = valueAlias;
			}
		}

		/**
		 * 产品叶子类目
		 *
		 */
		public class MdmCategory {
			/**
			 * 产品叶子类目SID
			 */
			@Expose
			@SerializedName("sid")
			private String sid;

			/**
			 * 产品叶子类目SID
			 */
			@Expose
			@SerializedName("mdmCategorySid")
			private String mdmCategorySid;

			/**
			 * 产品叶子类目名
			 */
			@Expose
			@SerializedName("mdmCategoryName")
			private String mdmCategoryName;

			/**
			 * sid and mdmCategorySid come from two distinct keys and are filled independently;
			 * nothing here makes them agree.
			 */
			public String getSid() {
				return sid;
			}

			public void setSid(String sid) {
				this.sid = sid;
			}

			public String getMdmCategorySid() {
				return mdmCategorySid;
			}

			public void setMdmCategorySid(String mdmCategorySid) {
				this.mdmCategorySid = mdmCategorySid;
			}

			public String getMdmCategoryName() {
				return mdmCategoryName;
			}

			public void setMdmCategoryName(String mdmCategoryName) {
				this.mdmCategoryName = mdmCategoryName;
			}
		}

	}

	/**
	 * 门店类
	 *
	 */
	public class Store {
		/**
		 * 门店id
		 */
		@Expose
		@SerializedName("sid")
		private String sid;

		/**
		 * 门店名
		 */
		@Expose
		@SerializedName("storeName")
		private String storeName;

		/**
		 * 是否可用 0：不可用 1：可用
		 */
		@Expose
		@SerializedName("ifUse")
		private int ifUse;

		/**
		 * Store id kept as text; the whole store object is null when the store key is absent.
		 */
		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		/**
		 * The field note gives 0 or 1, but an absent key also yields 0, so a missing flag reads
		 * the same as not usable.
		 */
		public int getIfUse() {
			return ifUse;
		}

		public void setIfUse(int ifUse) {
			this.ifUse = ifUse;
		}
	}

	
	/**
	 * 供应商
	 *
	 */
	public class Supplier {
		/**
		 * 供应商id
		 */
		@Expose
		@SerializedName("id")
		private String id;

		/**
		 * 供应商名
		 */
		@Expose
		@SerializedName("name")
		private String name;

		/**
		 * Supplier id as text, filled from the supplier key and independent of Com.
		 */
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	
	
	/**
	 * 供应商
	 *
	 */
	public class Com {
		/**
		 * 供应商id
		 */
		@Expose
		@SerializedName("id")
		private String id;

		/**
		 * 供应商名称
		 */
		@Expose
		@SerializedName("name")
		private Object name;

		/**
		 * Returns Object, unlike Supplier.getName, which is a String; callers must check the
		 * runtime type before treating it as text.
		 */
		public Object getName() {
			return name;
		}

		public void setName(Object name) {
			this.name = name;
		}

		/**
		 * Id is a String even though name is untyped; a numeric id still arrives as its string
		 * form.
		 */
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
	/**
	 * 商品图片类
	 *
	 */
	public class Pictures {
		/**
		 * 图片类型(颜色属性有，详见 Colours 的图片类型。其它
		 * 属性为空)
		 */
		@Expose
		@SerializedName("type")
		private int type;

		/**
		 * 图片顺序
		 */
		@Expose
		@SerializedName("sort")
		private int sort;

		/**
		 * 图片地址
		 */
		@Expose
		@SerializedName("url")
		private String url;

		/**
		 * 是否启用
		 */
		@Expose
		@SerializedName("isEnable")
		private int isEnable;

		/**
		 * 颜色编码
		 */
		@Expose
		@SerializedName("specCode")
		private String specCode;

		/**
		 * Primitive int; per the field note only colour pictures carry a type, so for other
		 * pictures the absent key yields 0.
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Order value only; the pictures list keeps JSON array order, and nothing here sorts by
		 * this number.
		 */
		public int getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Enable flag as int; an absent key gives 0, and filtering on it is left to the caller.
		 */
		public int getIsEnable() {
			return isEnable;
		}

		public void setIsEnable(int isEnable) {
			this.isEnable = isEnable;
		}

		public String getSpecCode() {
			return specCode;
		}

		public void setSpecCode(String specCode) {
			this.specCode = specCode;
		}
	}

	
	
	
	/**
	 * 商品卖点
	 *
	 */
	public class SellPoint {
		/**
		 * 描述
		 */
		@Expose
		@SerializedName("value")
		private String value;

		/**
		 * 开始时间
		 */
		@Expose
		@SerializedName("startTime")
		private String startTime;
		/**
		 * 结束时间
		 */
		@Expose
		@SerializedName("endTime")
		private String endTime;

		/**
		 * Selling-point text; start and end times are plain Strings and are never parsed or
		 * compared here.
		 */
		public String getValue() {
			return value;
		}

		public void setValue(String value) {  
			this.value = value;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}
	/**
	 * com and supplier come from separate keys with separate types, and either can be null without
	 * the other.
	 */
	public Com getCom() {
		return com;
	}
	
	public void setCom(Com com) {
		this.com = com;
	}
	
	public Supplier getSupplier() {
		return supplier;
	}
	
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	
	/**
	 * Returns the stored picture list or null; entries are not filtered by isEnable.
	 */
	public List<Pictures> getPictures() {
		return pictures;
	}
	
	public void setPictures(List<Pictures> pictures) {
		this.pictures = pictures;
	}
	
	/**
	 * Primitive long; a missing goodsSid key reads as 0.
	 */
	public long getGoodsSid() {
		return goodsSid;
	}

	public void setGoodsSid(long goodsSid) {
		this.goodsSid = goodsSid;
	}
	
	/**
	 * Purchase limit as int; 0 stands for both an absent key and an explicit zero.
	 */
	public int getLimitBuySum() {
		return limitBuySum;
	}
	
	public void setLimitBuySum(int limitBuySum) {
		this.limitBuySum = limitBuySum;
	}
	
	/**
	 * Also an int with the same rule: an absent key and a real zero both read as 0.
	 */
	public int getLimitBuyPersonSum() {
		return limitBuyPersonSum;
	}
	
	public void setLimitBuyPersonSum(int limitBuyPersonSum) {
		this.limitBuyPersonSum = limitBuyPersonSum;
	}
	
	/**
	 * price, salePrice and promotionPrice are Strings holding whatever text the response sends;
	 * arithmetic needs parsing, e.g. new BigDecimal(getSalePrice()), which throws on null or
	 * non-numeric text.
	 */
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getSalePrice() {
		return salePrice;
	}
	
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	
	public String getPromotionPrice() {
		return promotionPrice;
	}
	
	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}
	
	public String getGoodsSalesName() {
		return goodsSalesName;
	}

	public void setGoodsSalesName(String goodsSalesName) {
		this.goodsSalesName = goodsSalesName;
	}
	
	public String getGoodsStandaName() {
		return goodsStandaName;
	}

	public void setGoodsStandaName(String goodsStandaName) {
		this.goodsStandaName = goodsStandaName;
	}

	/**
	 * Start and end dates stay as raw text; no format is enforced, and comparing them as strings
	 * is only meaningful if the format sorts lexically.
	 */
	public String getPriceStartDate() {
		return priceStartDate;
	}

	public void setPriceStartDate(String priceStartDate) {
		this.priceStartDate = priceStartDate;
	}

	public String getPriceEndDate() {
		return priceEndDate;
	}

	public void setPriceEndDate(String priceEndDate) {
		this.priceEndDate = priceEndDate;
	}
	
	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
	
	/**
	 * Stock as int; an absent key reads as 0, which looks like sold out.
	 */
	public int getStor() {
		return stor;
	}

	public void setStor(int stor) {
		this.stor = stor;
	}
	
	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	
	/**
	 * sellInfo is free text from its own key and is separate from the structured sellPoint object.
	 */
	public String getSellInfo() {
		return sellInfo;
	}
	
	public void setSellInfo(String sellInfo) {
		this.sellInfo = sellInfo;
	}
	
	public String getYunType() {
		return yunType;
	}

	public void setYunType(String yunType) {
		this.yunType = yunType;
	}
	
	
	
	public int getProSellBit() {
		return proSellBit;
	}

	public void setProSellBit(int proSellBit) {
		this.proSellBit = proSellBit;
	}
	
	
	/**
	 * Reads sellPoint, which is declared near the end of the class; Java lets methods use fields
	 * declared after them, so the position has no effect.
	 */
	public SellPoint getSellPoint() {
		return sellPoint;
	}

	public void setSellPoint(SellPoint sellPoint) {
		this.sellPoint = sellPoint;
	}

	
	public Product getProdcut() {
		return prodcut;
	}

	public void setProdcut(Product prodcut) {
		this.prodcut = prodcut;
	}

	public String getProductSid() {
		return productSid;
	}

	public void setProductSid(String productSid) {
		this.productSid = productSid;
	}
	
	/**
	 * Text "0" or "1" per the field note; "1".equals(getIfCOD()) treats a missing key (null) as
	 * unsupported instead of throwing.
	 */
	public String getIfCOD() {
		return ifCOD;
	}
	
	public void setIfCOD(String ifCOD) {
		this.ifCOD = ifCOD;
	}
	
	/**
	 * Same text-flag rule as ifCOD: compare against "1", and expect null when the key is absent.
	 */
	public String getIfPickup() {
		return ifPickup;
	}
	
	public void setIfPickup(String ifPickup) {
		this.ifPickup = ifPickup;
	}
	
	/**
	 * Same text-flag rule: "1" means supported, and null means the key was absent.
	 */
	public String getIf7Return() {
		return if7Return;
	}

	public void setIf7Return(String if7Return) {
		this.if7Return = if7Return;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}
	
	/**
	 * Outer property-1 id, stored apart from the per-row GoodsList.prop1Sid; the class does not
	 * keep the two in step.
	 */
	public String getProp1Sid() {
		return prop1Sid;
	}
	
	public void setProp1Sid(String prop1Sid) {
		this.prop1Sid = prop1Sid;
	}
	
	
	public String getProp2Sid() {
		return prop2Sid;
	}
	
	public void setProp2Sid(String prop2Sid) {
		this.prop2Sid = prop2Sid;
	}
	
	public String getProp3Sid() {
		return prop3Sid;
	}
	
	public void setProp3Sid(String prop3Sid) {
		this.prop3Sid = prop3Sid;
	}

	public String   getProp4Sid() {
		return prop4Sid;
	}

	public void  setProp4Sid(String prop4Sid) {
		this.prop4Sid = prop4Sid;
	}
	
	
	public String   getProp5Sid() {
		return prop5Sid;
	}

	public void  setProp5Sid(String prop5Sid) {
		this.prop5Sid = prop5Sid;
	}

	/**
	 * Object-typed, so the value may be a String, Double, Boolean, List or map depending on the
	 * JSON.
	 */
	public Object getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(Object activeCode) {
		this.activeCode = activeCode;
	}

	public Object getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(Object deviceNo) {
		this.deviceNo = deviceNo;
	}

	/**
	 * Kept as text; the class neither interprets it nor uses it to choose among the per-channel
	 * prices.
	 */
	public String getPriceParityChannel() {
		return priceParityChannel;
	}

	public void setPriceParityChannel(String priceParityChannel) {
		this.priceParityChannel = priceParityChannel;
	}

	/**
	 * pcPrice, appPrice and h5Price are three separate Strings; this class never picks among them
	 * or falls back to salePrice.
	 */
	public String getPcPrice() {
		return pcPrice;
	}

	public void setPcPrice(String pcPrice) {
		this.pcPrice = pcPrice;
	}

	public String getAppPrice() {
		return appPrice;
	}

	public void setAppPrice(String appPrice) {
		this.appPrice = appPrice;
	}

	public String getH5Price() {
		return h5Price;
	}

	public void setH5Price(String h5Price) {
		this.h5Price = h5Price;
	}

	/**
	 * Day count kept as a String; parse with Integer.parseInt only after a null check, since an
	 * absent key leaves null.
	 */
	public String getEtdDays() {
		return etdDays;
	}

	public void setEtdDays(String etdDays) {
		this.etdDays = etdDays;
	}
	
	/**
	 * Returns the bundle list or null; the isSelected flag on each entry is the only state here
	 * that can change without a reparse.
	 */
	public List<GroupGoods> getPackageInfoList() {
		return packageInfoList;
	}

	public void setPackageInfoList(List<GroupGoods> packageInfoList) {
		this.packageInfoList = packageInfoList;
	}
	
	@Expose
	@SerializedName("sellPoint")
	private SellPoint sellPoint;
	/**
	 * 捆绑商品信息
	 */
	@Expose
	@SerializedName("packageInfoList")
	private List<GroupGoods> packageInfoList;
	
	public class GroupGoods {
		/**
		 * 商品捆绑sid
		 */
		@Expose
		@SerializedName("bindingGoodsSid")
		private String bindingGoodsSid;
		
		/**
		 * 商品名
		 */
		@Expose
		@SerializedName("shortName")
		private String shortName;
		
		/**
		 * 正常售价
		 */
		@Expose
		@SerializedName("salePrice")
		private String salePrice;
		
		/**
		 * 商品库存
		 */
		@Expose
		@SerializedName("stockNum")
		private Long stockNum;
		
		/**
		 * 捆绑后减少的金额
		 */
		@Expose
		@SerializedName("reducePrice")
		private Float reducePrice;
		
		/**
		 * Components of the bundle; null when the key is absent.
		 */
		@Expose
		@SerializedName("subGoodsInfos")
		private List<SubGoodsInfos> subGoodsInfos;
		
		/**
		 * 是否选中
		 */
		private boolean isSelected = false;

		public String getBindingGoodsSid() {
			return bindingGoodsSid;
		}

		public void setBindingGoodsSid(String bindingGoodsSid) {
			this.bindingGoodsSid = bindingGoodsSid;
		}

		public String getShortName() {
			return shortName;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		/**
		 * Boxed Long, so a missing key returns null, and assigning the result to a primitive long
		 * then throws NullPointerException.
		 */
		public Long getStockNum() {
			return stockNum;
		}

		public void setStockNum(Long stockNum) {
			this.stockNum = stockNum;
		}

		/**
		 * Boxed Float with the same null rule; Float keeps about seven significant digits, so 0.1
		 * is stored as roughly 0.100000001.
		 */
		public Float getReducePrice() {
			return reducePrice;
		}

		public void setReducePrice(Float reducePrice) {
			this.reducePrice = reducePrice;
		}

		public List<SubGoodsInfos> getSubGoodsInfos() {
			return subGoodsInfos;
		}

		public void setSubGoodsInfos(List<SubGoodsInfos> subGoodsInfos) {
			this.subGoodsInfos = subGoodsInfos;
		}
		public boolean isSelected() {
			return isSelected;
		}

		/**
		 * Changes only this in-memory bundle entry; a fresh parse resets it to its initializer,
		 * false.
		 */
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		/**
		 * One component of a bundle. Its two prices are Float rather than String, and Gson's Float
		 * adapter also accepts a quoted number, so "9.9" parses as 9.9f.
		 */
		public class SubGoodsInfos {
			
			@Expose
			@SerializedName("categorySid")
			private String categorySid;

			@Expose
			@SerializedName("propList")
			private List<PropList> propList;
			
			@Expose
			@SerializedName("goodsSid")
			private String goodsSid;
			
			@Expose
			@SerializedName("goodsSalesName")
			private String goodsSalesName;

			@Expose
			@SerializedName("pictureUrl")
			private String pictureUrl;
			
			/**
			 * Quantity as a primitive int; an absent key reads as 0.
			 */
			@Expose
			@SerializedName("num")
			private int num;
			
			/**
			 * oriPrice and salePrice are boxed, so either may be null and must be checked before
			 * unboxing or arithmetic.
			 */
			@Expose
			@SerializedName("oriPrice")
			private Float oriPrice;
			
			@Expose
			@SerializedName("salePrice")
			private Float salePrice;
			
			public String getCategorySid() {
				return categorySid;
			}

			public void setCategorySid(String categorySid) {
				this.categorySid = categorySid;
			}

			public List<PropList> getPropList() {
				return propList;
			}

			public void setPropList(List<PropList> propList) {
				this.propList = propList;
			}
			
			public String getGoodsSid() {
				return goodsSid;
			}

			public void setGoodsSid(String goodsSid) {
				this.goodsSid = goodsSid;
			}

			public String getGoodsSalesName() {
				return goodsSalesName;
			}

			public void setGoodsSalesName(String goodsSalesName) {
				this.goodsSalesName = goodsSalesName;
			}
			
			public String getPictureUrl() {
				return pictureUrl;
			}

			public void setPictureUrl(String pictureUrl) {
				this.pictureUrl = pictureUrl;
			}

			public int getNum() {
				return num;
			}

			public void setNum(int num) {
				this.num = num;
			}

			public Float getOriPrice() {
				return oriPrice;
			}

			public void setOriPrice(Float oriPrice) {
				this.oriPrice = oriPrice;
			}

			public Float getSalePrice() {
				return salePrice;
			}

			public void setSalePrice(Float salePrice) {
				this.salePrice = salePrice;
			}

			/**
			 * Name/value pair for one property of a bundle component. It has the same shape as
			 * Values and PropValueList but is a distinct type, so a list of one cannot be assigned
			 * to a list of the other.
			 */
			public class PropList {
				
				@Expose
				@SerializedName("name")
				private String name;

				@Expose
				@SerializedName("value")
				private String value;

				/**
				 * Property name as sent; duplicates within propList are kept as separate entries.
				 */
				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}

				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.value = value;
				}
			}
		}
	}

}
