/*
 * Lets Java code act as a business service. ProcessInput hands input to the server's
 * dispatchProcessInput together with this service's handle. Requests are sent asynchronously
 * through dispatchSendRequestAsync, with a Message as class name plus JSON and an IRISObject
 * unchanged.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

public class BusinessService extends AbstractBusinessHost {

    public InboundAdapter Adapter=null;

    public Object ProcessInput(Object input) throws Exception {
        // The class method call goes through the handle's iris field, so irisHandle must be set
        // before ProcessInput runs.
        return this.irisHandle.iris.classMethodObject("EnsLib.PEX.BusinessService","dispatchProcessInput",this.irisHandle,input);

    }

    public void SendRequestAsync(String target, Message request) throws Exception {
        SendRequestAsync(target,request,null);
    }

    public void SendRequestAsync(String target, Message request, String description) throws Exception {
        String serializedrequest=serialize(request);
        this.irisHandle.invokeVoid("dispatchSendRequestAsync",target,serializedrequest,description);
    }

    public void SendRequestAsync(String target, IRISObject request) throws Exception {
        SendRequestAsync(target,request,null);
    }

    public void SendRequestAsync(String target, IRISObject request, String description) throws Exception {
        this.irisHandle.invokeVoid("dispatchSendRequestAsync",target,request,description);
    }

    public void setIrisHandles(IRISObject handleCurrent,IRISObject handlePartner) {
        this.irisHandle=handleCurrent;
        // A new InboundAdapter is bound to the partner handle.
        this.Adapter=new InboundAdapter();
        this.Adapter.irisHandle=handlePartner;
    }

    // Object Input - internal object
    public Object OnProcessInput( Object messageInput) throws Exception {
        return null;
    }
}
