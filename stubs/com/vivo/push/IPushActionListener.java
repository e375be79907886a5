// Stand-in for the vivo push SDK's IPushActionListener: told the state of a push request (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
