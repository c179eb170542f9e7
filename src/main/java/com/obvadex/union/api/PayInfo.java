package com.obvadex.union.api;

/**
 * A purchase as the game asks for it (price in fen). EgSDK sends it to the union server, whose
 * order answer becomes the server pay data that the channel plug-in pays with.
 */
public class PayInfo {
    int price;
    int priceUnit;
    String orderId;
    String serverId;
    String serverName;
    String roleId;
    String roleName;
    String roleLevel;
    String ext1;
    String ext2;
    private String serverPayData;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceUnit(int priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }
}
