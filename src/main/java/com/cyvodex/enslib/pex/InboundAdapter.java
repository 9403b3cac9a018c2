/*
 * Inbound adapter whose setIrisHandles creates a new BusinessService bound to the partner handle,
 * while OnTask is an empty hook.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

public class InboundAdapter extends AbstractAdapter {

    public BusinessService BusinessHost=null;

    public void OnTask() throws Exception {
        //Do Nothing
    }

    public void setIrisHandles(IRISObject handleCurrent,IRISObject handlePartner) {
        this.irisHandle=handleCurrent;
        this.BusinessHost=new BusinessService();
        this.BusinessHost.irisHandle=handlePartner;
    }
}
