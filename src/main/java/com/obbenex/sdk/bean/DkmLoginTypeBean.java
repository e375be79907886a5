/*
 * Holds the name, icon and tag icon of one login type as plain get/set fields, with toString
 * printing all three in quotes.
 */
package com.obbenex.sdk.bean;

public class DkmLoginTypeBean {
    private String name;//登录类型名称
    private String loginIcon;//登录类型图标
    private String loginTagIcon;//登录类型标签图标

    public String getLoginIcon() {
        return loginIcon;
    }

    public void setLoginIcon(String loginIcon) {
        this.loginIcon = loginIcon;
    }

    public String getLoginTagIcon() {
        return loginTagIcon;
    }

    public void setLoginTagIcon(String loginTagIcon) {
        this.loginTagIcon = loginTagIcon;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    /**
     * A null field prints as null inside its quotes, because string concatenation turns null into
     * that text.
     */
    @Override
    public String toString() {
        return "DkmLoginTypeBean{" +
                "name='" + name + '\'' +
                ", loginIcon='" + loginIcon + '\'' +
                ", loginTagIcon='" + loginTagIcon + '\'' +
                '}';
    }
}
