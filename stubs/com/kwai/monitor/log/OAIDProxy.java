// Stand-in for the KuaiShou attribution SDK's OAIDProxy: the host's source of the OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
