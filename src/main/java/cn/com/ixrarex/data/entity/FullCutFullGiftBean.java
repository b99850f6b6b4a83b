/*
 * Holds a response for a full-cut or full-gift request as plain mutable objects with getters and
 * setters, and no logic of their own. The outer object carries a result code, a message, a status
 * code and one nested ResultInfoBean. That object carries order-level totals plus a list of
 * GoodsListBean lines, and each line can carry a list of PopDetailsBean entries. Every value is
 * only stored and returned. Nothing here parses, sums, checks or keeps the levels consistent, so
 * totals and per-line values agree only if whoever fills them makes them agree.
 */
package cn.com.ixrarex.data.entity;

import java.util.List;

/**
 * The class declares no constructor, so Java gives it a public no-arg one. After construction
 * every reference field is null until a setter runs, so readers must check for null before use.
 * There is no equals, hashCode or toString, so two instances holding equal values still compare
 * unequal, and no method is synchronized.
 */
public class FullCutFullGiftBean {

    /**
     * Stored exactly as given. This class never compares it with any success value, so callers
     * decide what counts as success and must handle null.
     */
    private String resultCode;
    /**
     * Null until setResultInfo is called. Code that goes straight to
     * getResultInfo().getGoodsList() throws NullPointerException when no result was set.
     */
    private ResultInfoBean resultInfo;
    private String resultMsg;
    private String statusCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns the held object itself, not a copy, so changes made through the returned reference
     * show in this bean.
     */
    public ResultInfoBean getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfoBean resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * A static nested class, so it can be built on its own as new
     * FullCutFullGiftBean.ResultInfoBean() without an outer instance. Like the outer class, it
     * only stores and returns values.
     */
    public static class ResultInfoBean {

        /**
         * Every amount here is a String, not a number. Conversion happens in callers, so a null,
         * empty or non-numeric value fails only where a caller parses it, never when it is set.
         */
        private String deliveryCharge;
        private String freightDiscount;
        private String orderAmount;
        private String orderDiscount;
        private String orderPay;
        /**
         * Stored apart from deliveryCharge. Nothing here relates the two, so setting one leaves
         * the other unchanged.
         */
        private String oringinDeliveryCharge;
        private String tariffAmount;
        private String ticketMoney;
        /**
         * Nothing here computes this total from goodsList, so it stays as set even if lines are
         * added, removed or changed later.
         */
        private String totalGoodsAmount;
        private String totalGoodsNumber;
        private String totalWeight;
        /**
         * Kept apart from totalGoodsAmount and not derived from the checked flags of the lines. If
         * a caller sets one line's checked to false, a value of "3" in totalcheckedGoodsNumber
         * stays "3" until someone sets it again.
         */
        private String totalcheckedGoodsAmount;
        private String totalcheckedGoodsNumber;
        /**
         * Null by default, not empty. Loops over it need a null check first.
         */
        private List<GoodsListBean> goodsList;

        public String getDeliveryCharge() {
            return deliveryCharge;
        }

        public void setDeliveryCharge(String deliveryCharge) {
            this.deliveryCharge = deliveryCharge;
        }

        public String getFreightDiscount() {
            return freightDiscount;
        }

        public void setFreightDiscount(String freightDiscount) {
            this.freightDiscount = freightDiscount;
        }

        public String getOrderAmount() {
            return orderAmount;
        }

        public void setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
        }

        public String getOrderDiscount() {
            return orderDiscount;
        }

        public void setOrderDiscount(String orderDiscount) {
            this.orderDiscount = orderDiscount;
        }

        public String getOrderPay() {
            return orderPay;
        }

        public void setOrderPay(String orderPay) {
            this.orderPay = orderPay;
        }

        public String getOringinDeliveryCharge() {
            return oringinDeliveryCharge;
        }

        public void setOringinDeliveryCharge(String oringinDeliveryCharge) {
            this.oringinDeliveryCharge = oringinDeliveryCharge;
        }

        public String getTariffAmount() {
            return tariffAmount;
        }

        public void setTariffAmount(String tariffAmount) {
            this.tariffAmount = tariffAmount;
        }

        public String getTicketMoney() {
            return ticketMoney;
        }

        public void setTicketMoney(String ticketMoney) {
            this.ticketMoney = ticketMoney;
        }

        public String getTotalGoodsAmount() {
            return totalGoodsAmount;
        }

        public void setTotalGoodsAmount(String totalGoodsAmount) {
            this.totalGoodsAmount = totalGoodsAmount;
        }

        public String getTotalGoodsNumber() {
            return totalGoodsNumber;
        }

        public void setTotalGoodsNumber(String totalGoodsNumber) {
            this.totalGoodsNumber = totalGoodsNumber;
        }

        public String getTotalWeight() {
            return totalWeight;
        }

        public void setTotalWeight(String totalWeight) {
            this.totalWeight = totalWeight;
        }

        public String getTotalcheckedGoodsAmount() {
            return totalcheckedGoodsAmount;
        }

        public void setTotalcheckedGoodsAmount(String totalcheckedGoodsAmount) {
            this.totalcheckedGoodsAmount = totalcheckedGoodsAmount;
        }

        public String getTotalcheckedGoodsNumber() {
            return totalcheckedGoodsNumber;
        }

        public void setTotalcheckedGoodsNumber(String totalcheckedGoodsNumber) {
            this.totalcheckedGoodsNumber = totalcheckedGoodsNumber;
        }

        /**
         * Returns the live list, so adding or removing elements through the returned reference
         * changes this bean's contents.
         */
        public List<GoodsListBean> getGoodsList() {
            return goodsList;
        }

        /**
         * Keeps the caller's list reference without copying it. Later changes the caller makes to
         * that list show through getGoodsList.
         */
        public void setGoodsList(List<GoodsListBean> goodsList) {
            this.goodsList = goodsList;
        }

        /**
         * One line in the result. Its own deliveryCharge and totalWeight fields are separate from
         * the same-named fields on ResultInfoBean, and no code sums the lines into those
         * order-level fields.
         */
        public static class GoodsListBean {

            /**
             * The getter and setter are named get_id and set_id, so bean introspection sees the
             * property name "_id", matching the field.
             */
            private String _id;
            private String basketProm;
            private String brandName;
            private String brandSid;
            private String capacity;
            private String categoryBackIds;
            private String categoryid;
            /**
             * A primitive, so it defaults to false and cannot be null. An absent value and an
             * explicit false look the same, unlike the String flags in this class, which stay null
             * when unset.
             */
            private boolean checked;
            private String comName;
            private String comSid;
            private String comType;
            private String comsGoodsCode;
            /**
             * Per-line charge. Nothing adds these into ResultInfoBean.deliveryCharge.
             */
            private String deliveryCharge;
            private String editable;
            private String freightMoney;
            private String globalType;
            private String goodsDiscount;
            private String goodsId;
            private String goodsLineNbr;
            private String goodsName;
            /**
             * Count, unit price and totalPrice are all Strings and nothing multiplies them. With
             * goodsNumber "2" and salePrice "9.90", totalPrice holds whatever was set, not
             * "19.80", unless the producer wrote that.
             */
            private String goodsNumber;
            private String goodsPicUrl;
            private String goodsPopDiscount2;
            private String goodsType;
            private String goodsUrl;
            private String groupId;
            private String if7Refund;
            /**
             * Two separate fields, isDelevery and isDelivery, each with its own accessor pair.
             * Setting one never changes the other, so code reading one sees nothing written to the
             * other.
             */
            private String isDelevery;
            private String isDelivery;
            /**
             * A String flag, not a boolean. Callers compare its text, and an unset value is null
             * rather than false.
             */
            private String isGift;
            private String isTakenBySelf;
            private String limitBuyPersonSum;
            private String limitBuySum;
            private String logisticsType;
            private String measureUnit;
            private String normalSalePrice;
            private String numberChangeFlag;
            private String oldSalePrice;
            private String orderLineNbr;
            private String originalPrice;
            private String preBuyFlag;
            private String priceType;
            /**
             * A primitive boolean, read through isPricechange. Like checked, it reads false when
             * never set.
             */
            private boolean pricechange;
            private String proSellBit;
            private String productSid;
            private String promotionMark;
            private String promotionPrice;
            private String referencePrice;
            /**
             * The accessors are getSType and setSType. Java bean introspection keeps the name
             * "SType" unchanged, because its first two letters are upper case. Tools that bind by
             * property see "SType", while tools that bind by field see "sType".
             */
            private String sType;
            private String salePrice;
            private String saleSum;
            private String shipOrigin;
            private String shoppingCartId;
            private String shoppingCartType;
            private String stor;
            private String supplierId;
            private String tariff;
            private String tariffRate;
            private String tax;
            private String totalCapacity;
            private String totalPrice;
            /**
             * Per-line weight, separate from ResultInfoBean.totalWeight. Nothing here sums one
             * into the other.
             */
            private String totalWeight;
            private String updateTime;
            private String userId;
            private String virtualSellFlag;
            private String weight;
            private String yunType;
            /**
             * Declared with a wildcard, so any list can be set. Elements read back come out only
             * as Object and need a cast before use.
             */
            private List<?> couponDetails;
            /**
             * Null by default. When present, each element is a PopDetailsBean for this line, and
             * nothing here checks that it agrees with goodsDiscount or goodsPopDiscount2.
             */
            private List<PopDetailsBean> popDetails;

            /**
             * Accessor for the underscore-named field. The name is kept as is, so introspection
             * maps it to the property "_id".
             */
            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getBasketProm() {
                return basketProm;
            }

            public void setBasketProm(String basketProm) {
                this.basketProm = basketProm;
            }

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public String getBrandSid() {
                return brandSid;
            }

            public void setBrandSid(String brandSid) {
                this.brandSid = brandSid;
            }

            public String getCapacity() {
                return capacity;
            }

            public void setCapacity(String capacity) {
                this.capacity = capacity;
            }

            public String getCategoryBackIds() {
                return categoryBackIds;
            }

            public void setCategoryBackIds(String categoryBackIds) {
                this.categoryBackIds = categoryBackIds;
            }

            public String getCategoryid() {
                return categoryid;
            }

            public void setCategoryid(String categoryid) {
                this.categoryid = categoryid;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public String getComName() {
                return comName;
            }

            public void setComName(String comName) {
                this.comName = comName;
            }

            public String getComSid() {
                return comSid;
            }

            public void setComSid(String comSid) {
                this.comSid = comSid;
            }

            public String getComType() {
                return comType;
            }

            public void setComType(String comType) {
                this.comType = comType;
            }

            public String getComsGoodsCode() {
                return comsGoodsCode;
            }

            public void setComsGoodsCode(String comsGoodsCode) {
                this.comsGoodsCode = comsGoodsCode;
            }

            public String getDeliveryCharge() {
                return deliveryCharge;
            }

            public void setDeliveryCharge(String deliveryCharge) {
                this.deliveryCharge = deliveryCharge;
            }

            public String getEditable() {
                return editable;
            }

            public void setEditable(String editable) {
                this.editable = editable;
            }

            public String getFreightMoney() {
                return freightMoney;
            }

            public void setFreightMoney(String freightMoney) {
                this.freightMoney = freightMoney;
            }

            public String getGlobalType() {
                return globalType;
            }

            public void setGlobalType(String globalType) {
                this.globalType = globalType;
            }

            public String getGoodsDiscount() {
                return goodsDiscount;
            }

            public void setGoodsDiscount(String goodsDiscount) {
                this.goodsDiscount = goodsDiscount;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(String goodsId) {
                this.goodsId = goodsId;
            }

            public String getGoodsLineNbr() {
                return goodsLineNbr;
            }

            public void setGoodsLineNbr(String goodsLineNbr) {
                this.goodsLineNbr = goodsLineNbr;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGoodsNumber() {
                return goodsNumber;
            }

            public void setGoodsNumber(String goodsNumber) {
                this.goodsNumber = goodsNumber;
            }

            public String getGoodsPicUrl() {
                return goodsPicUrl;
            }

            public void setGoodsPicUrl(String goodsPicUrl) {
                this.goodsPicUrl = goodsPicUrl;
            }

            public String getGoodsPopDiscount2() {
                return goodsPopDiscount2;
            }

            public void setGoodsPopDiscount2(String goodsPopDiscount2) {
                this.goodsPopDiscount2 = goodsPopDiscount2;
            }

            public String getGoodsType() {
                return goodsType;
            }

            public void setGoodsType(String goodsType) {
                this.goodsType = goodsType;
            }

            public String getGoodsUrl() {
                return goodsUrl;
            }

            public void setGoodsUrl(String goodsUrl) {
                this.goodsUrl = goodsUrl;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getIf7Refund() {
                return if7Refund;
            }

            public void setIf7Refund(String if7Refund) {
                this.if7Refund = if7Refund;
            }

            public String getIsDelevery() {
                return isDelevery;
            }

            public void setIsDelevery(String isDelevery) {
                this.isDelevery = isDelevery;
            }

            public String getIsDelivery() {
                return isDelivery;
            }

            public void setIsDelivery(String isDelivery) {
                this.isDelivery = isDelivery;
            }

            public String getIsGift() {
                return isGift;
            }

            public void setIsGift(String isGift) {
                this.isGift = isGift;
            }

            public String getIsTakenBySelf() {
                return isTakenBySelf;
            }

            public void setIsTakenBySelf(String isTakenBySelf) {
                this.isTakenBySelf = isTakenBySelf;
            }

            public String getLimitBuyPersonSum() {
                return limitBuyPersonSum;
            }

            public void setLimitBuyPersonSum(String limitBuyPersonSum) {
                this.limitBuyPersonSum = limitBuyPersonSum;
            }

            public String getLimitBuySum() {
                return limitBuySum;
            }

            public void setLimitBuySum(String limitBuySum) {
                this.limitBuySum = limitBuySum;
            }

            public String getLogisticsType() {
                return logisticsType;
            }

            public void setLogisticsType(String logisticsType) {
                this.logisticsType = logisticsType;
            }

            public String getMeasureUnit() {
                return measureUnit;
            }

            public void setMeasureUnit(String measureUnit) {
                this.measureUnit = measureUnit;
            }

            public String getNormalSalePrice() {
                return normalSalePrice;
            }

            public void setNormalSalePrice(String normalSalePrice) {
                this.normalSalePrice = normalSalePrice;
            }

            public String getNumberChangeFlag() {
                return numberChangeFlag;
            }

            public void setNumberChangeFlag(String numberChangeFlag) {
                this.numberChangeFlag = numberChangeFlag;
            }

            public String getOldSalePrice() {
                return oldSalePrice;
            }

            public void setOldSalePrice(String oldSalePrice) {
                this.oldSalePrice = oldSalePrice;
            }

            public String getOrderLineNbr() {
                return orderLineNbr;
            }

            public void setOrderLineNbr(String orderLineNbr) {
                this.orderLineNbr = orderLineNbr;
            }

            public String getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(String originalPrice) {
                this.originalPrice = originalPrice;
            }

            public String getPreBuyFlag() {
                return preBuyFlag;
            }

            public void setPreBuyFlag(String preBuyFlag) {
                this.preBuyFlag = preBuyFlag;
            }

            public String getPriceType() {
                return priceType;
            }

            public void setPriceType(String priceType) {
                this.priceType = priceType;
            }

            public boolean isPricechange() {
                return pricechange;
            }

            public void setPricechange(boolean pricechange) {
                this.pricechange = pricechange;
            }

            public String getProSellBit() {
                return proSellBit;
            }

            public void setProSellBit(String proSellBit) {
                this.proSellBit = proSellBit;
            }

            public String getProductSid() {
                return productSid;
            }

            public void setProductSid(String productSid) {
                this.productSid = productSid;
            }

            public String getPromotionMark() {
                return promotionMark;
            }

            public void setPromotionMark(String promotionMark) {
                this.promotionMark = promotionMark;
            }

            public String getPromotionPrice() {
                return promotionPrice;
            }

            public void setPromotionPrice(String promotionPrice) {
                this.promotionPrice = promotionPrice;
            }

            public String getReferencePrice() {
                return referencePrice;
            }

            public void setReferencePrice(String referencePrice) {
                this.referencePrice = referencePrice;
            }

            /**
             * The capital S makes bean introspection report the property as "SType", not "sType".
             * Renaming this accessor or the field changes which name bean-based and field-based
             * tools match.
             */
            public String getSType() {
                return sType;
            }

            public void setSType(String sType) {
                this.sType = sType;
            }

            public String getSalePrice() {
                return salePrice;
            }

            public void setSalePrice(String salePrice) {
                this.salePrice = salePrice;
            }

            public String getSaleSum() {
                return saleSum;
            }

            public void setSaleSum(String saleSum) {
                this.saleSum = saleSum;
            }

            public String getShipOrigin() {
                return shipOrigin;
            }

            public void setShipOrigin(String shipOrigin) {
                this.shipOrigin = shipOrigin;
            }

            public String getShoppingCartId() {
                return shoppingCartId;
            }

            public void setShoppingCartId(String shoppingCartId) {
                this.shoppingCartId = shoppingCartId;
            }

            public String getShoppingCartType() {
                return shoppingCartType;
            }

            public void setShoppingCartType(String shoppingCartType) {
                this.shoppingCartType = shoppingCartType;
            }

            public String getStor() {
                return stor;
            }

            public void setStor(String stor) {
                this.stor = stor;
            }

            public String getSupplierId() {
                return supplierId;
            }

            public void setSupplierId(String supplierId) {
                this.supplierId = supplierId;
            }

            public String getTariff() {
                return tariff;
            }

            public void setTariff(String tariff) {
                this.tariff = tariff;
            }

            public String getTariffRate() {
                return tariffRate;
            }

            public void setTariffRate(String tariffRate) {
                this.tariffRate = tariffRate;
            }

            public String getTax() {
                return tax;
            }

            public void setTax(String tax) {
                this.tax = tax;
            }

            public String getTotalCapacity() {
                return totalCapacity;
            }

            public void setTotalCapacity(String totalCapacity) {
                this.totalCapacity = totalCapacity;
            }

            public String getTotalPrice() {
                return totalPrice;
            }

            public void setTotalPrice(String totalPrice) {
                this.totalPrice = totalPrice;
            }

            public String getTotalWeight() {
                return totalWeight;
            }

            public void setTotalWeight(String totalWeight) {
                this.totalWeight = totalWeight;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getVirtualSellFlag() {
                return virtualSellFlag;
            }

            public void setVirtualSellFlag(String virtualSellFlag) {
                this.virtualSellFlag = virtualSellFlag;
            }

            public String getWeight() {
                return weight;
            }

            public void setWeight(String weight) {
                this.weight = weight;
            }

            public String getYunType() {
                return yunType;
            }

            public void setYunType(String yunType) {
                this.yunType = yunType;
            }

            /**
             * Returns the stored list as is. Elements come back typed as Object.
             */
            public List<?> getCouponDetails() {
                return couponDetails;
            }

            /**
             * Accepts a list of any element type and stores the reference without copying or
             * checking it.
             */
            public void setCouponDetails(List<?> couponDetails) {
                this.couponDetails = couponDetails;
            }

            /**
             * Returns the live list, so changes made through it change this line's entries.
             */
            public List<PopDetailsBean> getPopDetails() {
                return popDetails;
            }

            public void setPopDetails(List<PopDetailsBean> popDetails) {
                this.popDetails = popDetails;
            }

            /**
             * One entry in a line's popDetails. It is a static nested class, so it can be built
             * without a GoodsListBean instance.
             */
            public static class PopDetailsBean {

                private String activityId;
                /**
                 * A String amount that nothing here parses or adds into any line or order total.
                 */
                private String discountAmount;
                /**
                 * A primitive boolean, so it reads false when never set.
                 */
                private boolean isMatch;
                private String popName;
                private String popRuleId;
                private String popType;

                public String getActivityId() {
                    return activityId;
                }

                public void setActivityId(String activityId) {
                    this.activityId = activityId;
                }

                public String getDiscountAmount() {
                    return discountAmount;
                }

                public void setDiscountAmount(String discountAmount) {
                    this.discountAmount = discountAmount;
                }

                /**
                 * The getter name is isIsMatch. Introspection strips the "is" prefix and reports
                 * the property "isMatch", the same name setIsMatch gives, so bean tools pair the
                 * two correctly.
                 */
                public boolean isIsMatch() {
                    return isMatch;
                }

                /**
                 * Stores the flag read by isIsMatch. Renaming either accessor breaks that pairing
                 * for bean-based tools.
                 */
                public void setIsMatch(boolean isMatch) {
                    this.isMatch = isMatch;
                }

                public String getPopName() {
                    return popName;
                }

                public void setPopName(String popName) {
                    this.popName = popName;
                }

                /**
                 * Rule and activity identifiers are kept as separate Strings. Nothing here checks
                 * that they refer to each other.
                 */
                public String getPopRuleId() {
                    return popRuleId;
                }

                public void setPopRuleId(String popRuleId) {
                    this.popRuleId = popRuleId;
                }

                /**
                 * Stored as free text. Any branching on the type happens in callers, which must
                 * handle null.
                 */
                public String getPopType() {
                    return popType;
                }

                public void setPopType(String popType) {
                    this.popType = popType;
                }
            }
        }
    }
}
