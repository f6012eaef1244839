package com.ixrefen.common.ui;

import com.ixrefen.domainbase.EntityBase;

/**
 * 弹出菜单选项信息
 */
public class MenuItemInfo extends EntityBase {

    /**
     * Keep this fixed so previously serialized menu items still deserialize while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public MenuItemInfo() {

    }

    /**
     * 构造函数
     *
     * @param gid   菜单选项所属分组的ID
     * @param iid   菜单选项所属内容的ID
     * @param oid   菜单选项排序ID
     * @param title 菜单标题
     */
    public MenuItemInfo(int gid, int iid, int oid, String title) {
        // Values are stored as given, without range or null checks.
        GroupId = gid;
        ItemId = iid;
        OrderId = oid;
        Title = title;
    }

    /**
     * 菜单选项所属分组的ID
     */
    public int GroupId;

    /**
     * 菜单选项所属内容的ID
     */
    public int ItemId;

    /**
     * 菜单选项排序ID
     */
    public int OrderId;

    /**
     * 菜单标题
     */
    public String Title;
}
