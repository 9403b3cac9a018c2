/*
 * Outbound adapter that forwards any named method and its arguments to the server object through
 * irisHandle, and binds a new BusinessOperation to the partner handle.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

public class OutboundAdapter extends AbstractAdapter {

    public BusinessOperation BusinessHost=null;

    public Object invoke(String method, Object ...arguments) throws Exception {
        return this.irisHandle.invoke(method,arguments);
    }

    public void setIrisHandles(IRISObject handleCurrent,IRISObject handlePartner) {
        this.irisHandle=handleCurrent;
        this.BusinessHost=new BusinessOperation();
        this.BusinessHost.irisHandle=handlePartner;
    }
}
