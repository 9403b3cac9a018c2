/*
 * Connects an outbound business operation to the server. Requests go out through
 * dispatchSendRequestAsync. Incoming messages enter through dispatchOnMessage, which turns
 * serialized text into a Message, calls the overridable OnMessage and serializes any Message
 * result back. setIrisHandles must run first, since every call goes through irisHandle.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

public class BusinessOperation extends AbstractBusinessHost {

    public OutboundAdapter Adapter=null;

    public void SendRequestAsync(String target, Message request) throws Exception {
        SendRequestAsync(target,request,null);
    }

    public void SendRequestAsync(String target, Message request, String description) throws Exception {
        // A Message travels as its class name, a colon and its JSON, while an IRISObject request
        // is passed through untouched.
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
        // Each call builds a new OutboundAdapter bound to the partner handle.
        this.Adapter=new OutboundAdapter();
        this.Adapter.irisHandle=handlePartner;
    }

    // Object Request - either internal object or serialized message
    public Object dispatchOnMessage(Object request) throws Exception {
        if (request instanceof String) {
            request = deserialize((String)request);
        }
        Object returnObject = OnMessage(request);
        if (returnObject instanceof Message) {
            returnObject = serialize((Message)returnObject);
        }
        return returnObject;
    }

    // Object Request - internal object
    public Object OnMessage(Object request) throws Exception {
        return null;
    }
}
