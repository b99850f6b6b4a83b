/*
 * Models a three-level category tree deserialized by Gson: a BLCategory holds a list of
 * CategoryGroup objects, and each group holds a list of BLCategoryItem leaves. All three levels
 * read the same JSON keys (categoryId, categoryName, lev, parentId, sortOrder, categoryPicture)
 * into level-prefixed Java fields, and the two lower levels add arrays for show names, urls and
 * url types plus ids, icons and a color. Each level overrides equals, comparing strings with
 * TextUtils.equals and arrays and child lists with Utils.isEquals, so equality at the top reaches
 * down into the nested lists.
 */
package cn.com.ixrarex.data.entity;

import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root node: its own fields describe one parent category and categorys carries its groups; values
 * are filled by Gson, and the setters only assign.
 */
public class BLCategory extends BLEntity {
    /**
     * Fixed serialization version, so Java serialization does not derive a new one whenever fields
     * change.
     */
    private static final long serialVersionUID = -2223573227662116560L;

    /**
     * Despite the name this holds the categoryId key, the node's own id; it is read through
     * getCategoryParentId_, not getCategoryParentId.
     */
    @Expose
    @SerializedName("categoryId")
    private String categoryParentId_;

    @Expose
    @SerializedName("categoryName")
    private String categoryParentName;

    /**
     * The level and sort order arrive as text and are never converted here.
     */
    @Expose
    @SerializedName("lev")
    private String categoryParentLev;

    /**
     * Holds the parentId key, so getCategoryParentId returns the parent's id rather than this
     * category's own id.
     */
    @Expose
    @SerializedName("parentId")
    private String categoryParentId;

    /**
     * Being a String, sort order compares as text: "10" sorts before "9" unless a caller parses it
     * to a number first.
     */
    @Expose
    @SerializedName("sortOrder")
    private String categoryParentSortOrder;

    @Expose
    @SerializedName("categoryPicture")
    private String categoryParentPicture;

    /**
     * Groups under this category, from the JSON key categorys; null when the key is missing, so
     * callers must check before iterating.
     */
    @Expose
    private List<CategoryGroup> categorys;

    public String getCategoryParentId() {
        return categoryParentId;
    }

    public void setCategoryParentId(String categoryParentId) {
        this.categoryParentId = categoryParentId;
    }

    public String getCategoryParentName() {
        return categoryParentName;
    }

    public void setCategoryParentName(String categoryParentName) {
        this.categoryParentName = categoryParentName;
    }

    public String getCategoryParentLev() {
        return categoryParentLev;
    }

    public void setCategoryParentLev(String categoryParentLev) {
        this.categoryParentLev = categoryParentLev;
    }

    public String getCategoryParentSortOrder() {
        return categoryParentSortOrder;
    }

    public void setCategoryParentSortOrder(String categoryParentSortOrder) {
        this.categoryParentSortOrder = categoryParentSortOrder;
    }

    public String getCategoryParentPicture() {
        return categoryParentPicture;
    }

    public void setCategoryParentPicture(String categoryParentPicture) {
        this.categoryParentPicture = categoryParentPicture;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object and
     * in later equals results.
     */
    public List<CategoryGroup> getCategorys() {
        return categorys;
    }

    /**
     * Stores the given list reference without copying; a list later changed by the caller changes
     * this category too.
     */
    public void setCategorys(List<CategoryGroup> categorys) {
        this.categorys = categorys;
    }

    public String getCategoryParentId_() {
        return categoryParentId_;
    }

    public void setCategoryParentId_(String categoryParentId_) {
        this.categoryParentId_ = categoryParentId_;
    }

    /**
     * Value equality over all seven fields, with a shortcut when both references are the same
     * object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(o instanceof BLCategory)) {
            return false;
        }
        BLCategory c = (BLCategory) o;

        // TextUtils.equals treats two nulls as equal, so fields absent from both JSON payloads do
        // not break equality; the && chain stops at the first differing string, so the list
        // comparison through Utils.isEquals only runs when every scalar field matches.
        return (TextUtils.equals(c.categoryParentId, categoryParentId)
                && TextUtils.equals(c.categoryParentId_, categoryParentId_)
                && TextUtils.equals(c.categoryParentLev, categoryParentLev)
                && TextUtils.equals(c.categoryParentName, categoryParentName)
                && TextUtils.equals(c.categoryParentPicture, categoryParentPicture)
                && TextUtils.equals(c.categoryParentSortOrder, categoryParentSortOrder)) && Utils.isEquals(c.categorys, categorys);
    }

    /**
     * Middle level of the tree, static so Gson can create it without an enclosing BLCategory; it
     * reads the same core keys as the root plus display arrays, channel, merchant and shop ids,
     * two icons and a color.
     */
    public static class CategoryGroup extends BLEntity {

        /**
         * Own fixed serialization version, separate from the outer class's.
         */
        private static final long serialVersionUID = 952675802666446341L;

        /**
         * Maps categoryId; the getter and setter drop the trailing underscore.
         */
        @Expose
        @SerializedName("categoryId")
        private String categoryGroupId_;

        @Expose
        @SerializedName("categoryName")
        private String categoryGroupName;

        @Expose
        @SerializedName("lev")
        private String categoryGroupLev;

        /**
         * Holds parentId, the id of the category above this group; nothing here checks it matches
         * the enclosing BLCategory's categoryParentId_.
         */
        @Expose
        @SerializedName("parentId")
        private String categoryGroupParentId;

        @Expose
        @SerializedName("sortOrder")
        private String categoryGroupSortOrder;

        @Expose
        @SerializedName("categoryPicture")
        private String categoryGroupPicture;

        /**
         * Show names, urls and url types arrive as three separate arrays; nothing in this class
         * keeps their lengths equal, so code pairing them by index must check each length.
         */
        @Expose
        @SerializedName("showNames")
        private String[] categoryGroupShowNames;

        @Expose
        @SerializedName("urls")
        private String[] categoryGroupurls;

        @Expose
        @SerializedName("urlTypes")
        private String[] categoryGroupUrlTypes;

        /**
         * Channel, merchant and shop ids are plain strings carried for callers; this class never
         * reads them itself except in equals.
         */
        @Expose
        @SerializedName("channelSid")
        private String categoryGroupChannelSid;

        @Expose
        @SerializedName("categoryIcon")
        private String categoryGroupIcon;

        @Expose
        @SerializedName("categoryIconOn")
        private String categoryGroupIconOn;

        @Expose
        @SerializedName("merchantId")
        private String categoryGroupMerchantId;

        @Expose
        @SerializedName("shopId")
        private String categoryGroupShopId;

        @Expose
        @SerializedName("categoryColor")
        private String categoryGroupColor;

        /**
         * Leaf items of this group under the JSON key categorys, the same key name the root uses
         * for its groups; Gson tells them apart only by the declared element type.
         */
        @Expose
        private List<BLCategoryItem> categorys;

        /**
         * Returns the value read from categoryId.
         */
        public String getCategoryGroupId() {
            return categoryGroupId_;
        }

        public void setCategoryGroupId(String categoryGroupId) {
            this.categoryGroupId_ = categoryGroupId;
        }

        public String getCategoryGroupName() {
            return categoryGroupName;
        }

        public void setCategoryGroupName(String categoryGroupName) {
            this.categoryGroupName = categoryGroupName;
        }

        public String getCategoryGroupLev() {
            return categoryGroupLev;
        }

        public void setCategoryGroupLev(String categoryGroupLev) {
            this.categoryGroupLev = categoryGroupLev;
        }

        public String getCategoryGroupParentId() {
            return categoryGroupParentId;
        }

        public void setCategoryGroupParentId(String categoryGroupParentId) {
            this.categoryGroupParentId = categoryGroupParentId;
        }

        public String getCategoryGroupSortOrder() {
            return categoryGroupSortOrder;
        }

        public void setCategoryGroupSortOrder(String categoryGroupSortOrder) {
            this.categoryGroupSortOrder = categoryGroupSortOrder;
        }

        public String getCategoryGroupPicture() {
            return categoryGroupPicture;
        }

        public void setCategoryGroupPicture(String categoryGroupPicture) {
            this.categoryGroupPicture = categoryGroupPicture;
        }

        public String[] getCategoryGroupShowNames() {
            return categoryGroupShowNames;
        }

        /**
         * Stores the caller's array itself; writing into that array later changes this group and
         * its equals result.
         */
        public void setCategoryGroupShowNames(String[] categoryGroupShowNames) {
            this.categoryGroupShowNames = categoryGroupShowNames;
        }

        public String[] getCategoryGroupurls() {
            return categoryGroupurls;
        }

        public void setCategoryGroupurls(String[] categoryGroupurls) {
            this.categoryGroupurls = categoryGroupurls;
        }

        public String[] getCategoryGroupUrlTypes() {
            return categoryGroupUrlTypes;
        }

        public void setCategoryGroupUrlTypes(String[] categoryGroupUrlTypes) {
            this.categoryGroupUrlTypes = categoryGroupUrlTypes;
        }

        public String getCategoryGroupChannelSid() {
            return categoryGroupChannelSid;
        }

        public void setCategoryGroupChannelSid(String categoryGroupChannelSid) {
            this.categoryGroupChannelSid = categoryGroupChannelSid;
        }

        public String getCategoryGroupIcon() {
            return categoryGroupIcon;
        }

        public void setCategoryGroupIcon(String categoryGroupIcon) {
            this.categoryGroupIcon = categoryGroupIcon;
        }

        public String getCategoryGroupIconOn() {
            return categoryGroupIconOn;
        }

        public void setCategoryGroupIconOn(String categoryGroupIconOn) {
            this.categoryGroupIconOn = categoryGroupIconOn;
        }

        public String getCategoryGroupMerchantId() {
            return categoryGroupMerchantId;
        }

        public void setCategoryGroupMerchantId(String categoryGroupMerchantId) {
            this.categoryGroupMerchantId = categoryGroupMerchantId;
        }

        public String getCategoryGroupShopId() {
            return categoryGroupShopId;
        }

        public void setCategoryGroupShopId(String categoryGroupShopId) {
            this.categoryGroupShopId = categoryGroupShopId;
        }

        public String getCategoryGroupColor() {
            return categoryGroupColor;
        }

        public void setCategoryGroupColor(String categoryGroupColor) {
            this.categoryGroupColor = categoryGroupColor;
        }

        /**
         * Returns the live list, so edits by a caller alter this group.
         */
        public List<BLCategoryItem> getCategorys() {
            return categorys;
        }

        public void setCategorys(List<BLCategoryItem> categorys) {
            this.categorys = categorys;
        }

        /**
         * Field-by-field equality that returns false at the first mismatch; identity and type are
         * checked first, and a null argument fails the instanceof test.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof CategoryGroup)) {
                return false;
            }
            CategoryGroup c = (CategoryGroup) o;

            // Strings go through TextUtils.equals, which is null-tolerant and counts two nulls as
            // equal.
            if (!(TextUtils.equals(c.categoryGroupChannelSid, categoryGroupChannelSid))) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupColor, categoryGroupColor)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupIcon, categoryGroupIcon)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupIconOn, categoryGroupIconOn)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupId_, categoryGroupId_)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupLev, categoryGroupLev)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupMerchantId, categoryGroupMerchantId)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupName, categoryGroupName)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupParentId, categoryGroupParentId)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupPicture, categoryGroupPicture)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupShopId, categoryGroupShopId)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupSortOrder, categoryGroupSortOrder)) {
                return false;
            }
            // Arrays use Utils.isEquals, since an array's own equals only tests reference identity
            // and two separately parsed arrays with equal contents would otherwise differ.
            if (!Utils.isEquals(c.categoryGroupShowNames, categoryGroupShowNames)) {
                return false;
            }
            if (!TextUtils.equals(c.categoryGroupSortOrder, categoryGroupSortOrder)) {
                return false;
            }
            if (!Utils.isEquals(c.categoryGroupurls, categoryGroupurls)) {
                return false;
            }
            if (!Utils.isEquals(c.categoryGroupUrlTypes, categoryGroupUrlTypes)) {
                return false;
            }

            // The child list is compared last, so the deeper comparison happens only after every
            // scalar and array field matched; its result is returned directly.
            return Utils.isEquals(c.categorys, categorys);
        }

        /**
         * Leaf level: the same keys and display fields as CategoryGroup but no child list, so the
         * tree ends here.
         */
        public static class BLCategoryItem extends BLEntity {

            /**
             * Fixed serialization version for the leaf class.
             */
            private static final long serialVersionUID = -215371702980043774L;

            /**
             * Maps categoryId; exposed through getCategoryItemId and setCategoryItemId without the
             * underscore.
             */
            @Expose
            @SerializedName("categoryId")
            private String categoryItemId_;

            @Expose
            @SerializedName("categoryName")
            private String categoryItemName;

            @Expose
            @SerializedName("lev")
            private String categoryItemLev;

            /**
             * Holds parentId, the group this item sits under; no check ties it to the enclosing
             * group's id.
             */
            @Expose
            @SerializedName("parentId")
            private String categoryItemParentId;

            @Expose
            @SerializedName("sortOrder")
            private String categoryItemSortOrder;

            @Expose
            @SerializedName("categoryPicture")
            private String categoryItemPicture;

            /**
             * Three independent arrays; their lengths are not tied together here.
             */
            @Expose
            @SerializedName("showNames")
            private String[] categoryItemShowNames;

            @Expose
            @SerializedName("urls")
            private String[] categoryItemurls;

            @Expose
            @SerializedName("urlTypes")
            private String[] categoryItemUrlTypes;

            /**
             * Channel, merchant and shop ids are only stored and compared in equals; nothing in
             * this class reads them otherwise.
             */
            @Expose
            @SerializedName("channelSid")
            private String categoryItemChannelSid;

            @Expose
            @SerializedName("categoryIcon")
            private String categoryItemIcon;

            @Expose
            @SerializedName("categoryIconOn")
            private String categoryItemIconOn;

            @Expose
            @SerializedName("merchantId")
            private String categoryItemMerchantId;

            @Expose
            @SerializedName("shopId")
            private String categoryItemShopId;

            @Expose
            @SerializedName("categoryColor")
            private String categoryItemColor;

            public String getCategoryItemId() {
                return categoryItemId_;
            }

            public void setCategoryItemId(String categoryItemId) {
                this.categoryItemId_ = categoryItemId;
            }

            public String getCategoryItemName() {
                return categoryItemName;
            }

            public void setCategoryItemName(String categoryItemName) {
                this.categoryItemName = categoryItemName;
            }

            public String getCategoryItemLev() {
                return categoryItemLev;
            }

            public void setCategoryItemLev(String categoryItemLev) {
                this.categoryItemLev = categoryItemLev;
            }

            public String getCategoryItemParentId() {
                return categoryItemParentId;
            }

            public void setCategoryItemParentId(String categoryItemParentId) {
                this.categoryItemParentId = categoryItemParentId;
            }

            public String getCategoryItemSortOrder() {
                return categoryItemSortOrder;
            }

            public void setCategoryItemSortOrder(String categoryItemSortOrder) {
                this.categoryItemSortOrder = categoryItemSortOrder;
            }

            public String getCategoryItemPicture() {
                return categoryItemPicture;
            }

            public void setCategoryItemPicture(String categoryItemPicture) {
                this.categoryItemPicture = categoryItemPicture;
            }

            public String[] getCategoryItemShowNames() {
                return categoryItemShowNames;
            }

            public void setCategoryItemShowNames(String[] categoryItemShowNames) {
                this.categoryItemShowNames = categoryItemShowNames;
            }

            public String[] getCategoryItemurls() {
                return categoryItemurls;
            }

            /**
             * Keeps the passed array by reference, so later writes to it by the caller alter this
             * item.
             */
            public void setCategoryItemurls(String[] categoryItemurls) {
                this.categoryItemurls = categoryItemurls;
            }

            public String[] getCategoryItemUrlTypes() {
                return categoryItemUrlTypes;
            }

            public void setCategoryItemUrlTypes(String[] categoryItemUrlTypes) {
                this.categoryItemUrlTypes = categoryItemUrlTypes;
            }

            public String getCategoryItemChannelSid() {
                return categoryItemChannelSid;
            }

            public void setCategoryItemChannelSid(String categoryItemChannelSid) {
                this.categoryItemChannelSid = categoryItemChannelSid;
            }

            public String getCategoryItemIcon() {
                return categoryItemIcon;
            }

            public void setCategoryItemIcon(String categoryItemIcon) {
                this.categoryItemIcon = categoryItemIcon;
            }

            public String getCategoryItemIconOn() {
                return categoryItemIconOn;
            }

            public void setCategoryItemIconOn(String categoryItemIconOn) {
                this.categoryItemIconOn = categoryItemIconOn;
            }

            public String getCategoryItemMerchantId() {
                return categoryItemMerchantId;
            }

            public void setCategoryItemMerchantId(String categoryItemMerchantId) {
                this.categoryItemMerchantId = categoryItemMerchantId;
            }

            public String getCategoryItemShopId() {
                return categoryItemShopId;
            }

            public void setCategoryItemShopId(String categoryItemShopId) {
                this.categoryItemShopId = categoryItemShopId;
            }

            public String getCategoryItemColor() {
                return categoryItemColor;
            }

            public void setCategoryItemColor(String categoryItemColor) {
                this.categoryItemColor = categoryItemColor;
            }

            /**
             * Same pattern as the group's equals without a child list: identity shortcut, an
             * instanceof test that also rejects null, then each string via TextUtils.equals.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof BLCategoryItem)) {
                    return false;
                }
                // The cast cannot fail after the instanceof check and gives direct access to the
                // other item's private fields.
                BLCategoryItem c = (BLCategoryItem) o;

                if (!TextUtils.equals(c.categoryItemChannelSid, categoryItemChannelSid)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemColor, categoryItemColor)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemIcon, categoryItemIcon)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemIconOn, categoryItemIconOn)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemId_, categoryItemId_)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemLev, categoryItemLev)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemMerchantId, categoryItemMerchantId)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemName, categoryItemName)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemParentId, categoryItemParentId)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemPicture, categoryItemPicture)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemShopId, categoryItemShopId)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemSortOrder, categoryItemSortOrder)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemChannelSid, categoryItemChannelSid)) {
                    return false;
                }
                if (!TextUtils.equals(c.categoryItemChannelSid, categoryItemChannelSid)) {
                    return false;
                }
                // Arrays come last and go through Utils.isEquals because array equals compares
                // references only.
                if (!Utils.isEquals(c.categoryItemShowNames, categoryItemShowNames)) {
                    return false;
                }
                if (!Utils.isEquals(c.categoryItemurls, categoryItemurls)) {
                    return false;
                }
                // The last array comparison decides the result once every earlier field matched.
                return Utils.isEquals(c.categoryItemUrlTypes, categoryItemUrlTypes);
            }

        }
    }
}
