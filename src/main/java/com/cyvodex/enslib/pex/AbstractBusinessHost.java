package com.cyvodex.enslib.pex;

import com.google.gson.Gson;
import com.cyvodex.jdbc.IRISObject;

public class AbstractBusinessHost extends Common {

	/**
	 * One Gson instance is shared by every host. Gson is thread-safe, so serialize and deserialize
	 * need no locking.
	 */
	static Gson gson;
    static {
        gson = new Gson();
    }

    public AbstractBusinessHost() {
    }

    /**
     * Send a message to a target and synchronously wait for response
     * 
     * @param target name of target to send message
     * @param request message object to send
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, Message request) throws Exception {
        return SendRequestSync(target, request, -1, null);
    }

    /**
     * Send a message to a target and synchronously wait for response
     * 
     * @param target name of target to send message
     * @param request message object to send
     * @param timeout  The time to wait for a response to return
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, Message request, int timeout) throws Exception {
        return SendRequestSync(target, request, timeout, null);
    }

    /**
     * Send a message to a target and synchronously wait for response
     * 
     * @param target name of target to send message
     * @param request message object to send
     * @param timeout  The time to wait for a response to return
     * @param description text description of the message
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, Message request, int timeout, String description) throws Exception {
        // A Message is sent to IRIS as a "class:json" string. A String reply is taken to be in the
        // same form and rebuilt. Any other reply, such as an IRISObject, is returned unchanged.
        String serializedrequest=serialize(request);
        Object returnObject = this.irisHandle.invoke("dispatchSendRequestSync",target,serializedrequest,timeout,description);
        if (returnObject instanceof String) {
            returnObject = deserialize((String)returnObject );
        } 
        return returnObject;
    }
    
    /**
     * Send a message to a target and synchronously wait for response
     * @param target name of target to send message
     * @param request message object to send
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, IRISObject request) throws Exception {
        return SendRequestSync(target, request, -1, null);
    }
    
    /**
     * Send a message to a target and synchronously wait for response
     * @param target name of target to send message
     * @param request message object to send
     * @param timeout The time to wait for a response to return
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, IRISObject request, int timeout) throws Exception {
        return SendRequestSync(target, request, timeout, null);
    }
        
    /**
     * Send a message to a target and synchronously wait for response
     * @param target name of target to send message
     * @param request message object to send
     * @param timeout The time to wait for a response to return
     * @param description Text description of the message
     * @return the returned message object
     * @throws Exception
     */
    public Object SendRequestSync(String target, IRISObject request, int timeout, String description) throws Exception {
        // The IRISObject request is passed unchanged, without serialization. Only a String reply
        // is deserialized.
        Object returnObject = this.irisHandle.invoke("dispatchSendRequestSync",target,request,timeout,description);
        if (returnObject instanceof String) {
            returnObject = deserialize((String)returnObject);
        }
        return returnObject;
    }
    
    /**
     * Records the runtime class so that deserialize can rebuild the same subclass. For example, a
     * message of class pkg.Order with field id=7 becomes "pkg.Order:{"id":7}". A null message
     * gives null.
     */
    static public String serialize(Message message) {
        if (message!=null) {
            String json = gson.toJson(message);
            return message.getClass().getName() + ":" + json;
        }
        return null;
    }

    /**
     * Splits at the first colon, so colons inside the JSON are kept. A string with no colon makes
     * substring throw. The class is loaded without running its static initializers. asSubclass
     * throws ClassCastException if the class does not extend Message. Null gives null.
     */
    static public Message deserialize(String serial) throws Exception {
        if (serial!=null) {
            int index=serial.indexOf(":");
            String classname=serial.substring(0,index);
            String json=serial.substring(index+1);
            Class<? extends Message> messageClass = Class.forName(classname, false, AbstractBusinessHost.class.getClassLoader()).asSubclass(Message.class);
            return gson.fromJson(json, messageClass);
        }
        return null;
    }
}
