/*
 * Holds one pay channel's name, icon, icon address and pay value, plus the RadioButton that stands
 * for it in the pay centre; every field starts null.
 */
package cc.sylerel.framework.bean;

import android.widget.RadioButton;

/**
 * One pay channel of the pay centre.
 */
public class PayEntity {

    private String name;
    private String ico;
    private String ico_url;
    private String pay;
    private RadioButton radioButton;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ico has a setter but no getter, so its value comes back only through toString.
     */
    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    @Override
    public String toString() {
        // Leaves out the radio button, so the text describes only the channel's data.
        return "PayEntity{name='" + name + "', ico='" + ico + "', ico_url='" + ico_url
                + "', pay='" + pay + "'}";
    }
}
