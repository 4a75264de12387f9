// Stand-in for the billing SDK's order model: the fields the game fills.
package com.rcgame.sdk.base.model;

public class RCOrderInfo {
    private String extraParams, payMoney, prodectId, productName, productDesc, roleId, level,
            roleName, cpServerId, serverName, vipLv, cpOrderId;

    public void setExtraParams(String extraParams) { this.extraParams = extraParams; }
    public void setPayMoney(String payMoney) { this.payMoney = payMoney; }
    public void setProdectId(String prodectId) { this.prodectId = prodectId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setLevel(String level) { this.level = level; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setCpServerId(String cpServerId) { this.cpServerId = cpServerId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVipLv(String vipLv) { this.vipLv = vipLv; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    @Override
    public String toString() {
        return "RCOrderInfo{cpOrderId=" + cpOrderId + ", product=" + prodectId + " " + productName + " (" + productDesc
                + "), money=" + payMoney + ", role=" + roleId + " " + roleName + " lv" + level + " vip" + vipLv
                + ", server=" + cpServerId + " " + serverName + ", extra=" + extraParams + "}";
    }
}
