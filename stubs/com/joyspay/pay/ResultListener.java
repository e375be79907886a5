// Stand-in for the YouYu (JoyPay) billing SDK's ResultListener: told the pay result code and message.
package com.joyspay.pay;

public interface ResultListener {
    void result(int code, String msg);
}
