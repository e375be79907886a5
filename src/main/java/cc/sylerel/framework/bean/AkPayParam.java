/*
 * Holds the fields of one purchase as plain getters and setters with no checks; DKMPayPlugin hands
 * it unchanged to DkmPay.pay, PayBackDialog keeps it to reopen the pay centre, and AKStatistics
 * passes it to the game payment calls.
 */
package cc.sylerel.framework.bean;

/**
 * One purchase asked for by the game.
 */
public class AkPayParam {

    /**
     * Zero until set; setPrice does not check the value, so a zero or negative price passes on as
     * given.
     */
    private float price;
    /**
     * Each text field starts as an empty string rather than null, so its getter returns "" until a
     * setter runs.
     */
    private String roleName = "";
    private String orderID = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
