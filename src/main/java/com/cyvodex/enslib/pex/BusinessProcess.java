/*
 * Runs a business process for the server. Each dispatch method first restores public @Persistent
 * fields from the host object and turns serialized String arguments back into Message objects. It
 * then calls the overridable handler, serializes a Message result and saves the fields again.
 * Persistent state therefore lives on the host object between calls, not in this Java instance.
 * Outgoing traffic goes through irisHandle with dispatchSendRequestAsync, dispatchReply and
 * dispatchSetTimer, so setIrisHandles must run before any of them.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

import java.lang.reflect.Field;

public class BusinessProcess extends AbstractBusinessHost {

    public void SendRequestAsync(String target, Message request) throws Exception {
        // The shorter overloads set responseRequired to true and set completionKey and description
        // to null.
        SendRequestAsync(target,request,true,null,null);
    }

    public void SendRequestAsync(String target, Message request, Boolean responseRequired) throws Exception {
        SendRequestAsync(target,request,responseRequired,null,null);
    }

    public void SendRequestAsync(String target, Message request, Boolean responseRequired, String completionKey) throws Exception {
        SendRequestAsync(target,request,responseRequired,completionKey,null);
    }

    public void SendRequestAsync(String target, Message request, Boolean responseRequired, String completionKey, String description) throws Exception {
        // A null request serializes to null. Otherwise the text is the class name, a colon and the
        // JSON, which deserialize splits at the first colon.
        String serializedrequest=serialize(request);
        this.irisHandle.invokeVoid("dispatchSendRequestAsync",target,serializedrequest,responseRequired,completionKey,description);
    }

    public void SendRequestAsync(String target, IRISObject request) throws Exception {
        SendRequestAsync(target,request,true,null,null);
    }

    public void SendRequestAsync(String target, IRISObject request, Boolean responseRequired) throws Exception {
        SendRequestAsync(target,request,responseRequired,null,null);
    }

    public void SendRequestAsync(String target, IRISObject request, Boolean responseRequired, String completionKey) throws Exception {
        SendRequestAsync(target,request,responseRequired,completionKey,null);
    }

    public void SendRequestAsync(String target, IRISObject request, Boolean responseRequired, String completionKey, String description) throws Exception {
        this.irisHandle.invokeVoid("dispatchSendRequestAsync",target,request,responseRequired,completionKey,description);
    }

    public void setIrisHandles(IRISObject handleCurrent,IRISObject handlePartner) {
        // Only the current handle is kept, because a process has no adapter, so handlePartner is
        // ignored.
        this.irisHandle=handleCurrent;
    }
        
    /**
     * Covers public fields only, inherited ones included. Each value is stored through toString, and
     * a null value as null. A store call that fails throws.
     */
    public void savePersistentProperties(IRISObject hostObject) throws Exception {
        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Persistent.class)) {
                Object value=field.get(this);
                hostObject.invoke("setPersistentProperty",field.getName(),value == null ? null : value.toString());
            }
        }
    }
    
    public void restorePersistentProperties(IRISObject hostObject) throws Exception {
        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Persistent.class)) {
                try {
                    // Any exception from the lookup, the String cast or the parsing is swallowed,
                    // and that field keeps its old value. For an int field, a null or "abc" value
                    // throws NumberFormatException and is skipped, and for a char field an empty
                    // value fails on charAt(0). A null value still sets a String field to null and
                    // a boolean to false, since parseBoolean(null) returns false.
                    String value=(String)hostObject.invoke("getPersistentProperty",field.getName());
                    Class<?> type= field.getType();
                    // Fields of types not listed here are never written. The checks are separate
                    // ifs, but at most one matches any given type.
                    if (type == Byte.class || type == byte.class) field.set(this,Byte.parseByte(value));
                    if (type == Character.class || type == char.class) field.set(this,value.charAt(0));
                    if (type == Short.class || type == short.class) field.set(this,Short.parseShort(value));
                    if (type == Integer.class || type == int.class) field.set(this,Integer.parseInt(value));
                    if (type == Long.class || type == long.class) field.set(this,Long.parseLong(value));
                    if (type == Float.class || type == float.class) field.set(this,Float.parseFloat(value));
                    if (type == Double.class || type == double.class) field.set(this,Double.parseDouble(value));
                    if (type == Boolean.class || type == boolean.class) field.set(this,Boolean.parseBoolean(value));
                    if (type == String.class) field.set(this,value);
                } catch (Exception e) {
                }
            }
        }
    }

    public void dispatchOnInit(IRISObject hostObject) throws Exception {
        // State set up by OnInit is written out without a restore first, so it becomes the
        // starting point for later calls.
        OnInit();
        savePersistentProperties(hostObject);
    } 
    
    public void dispatchOnTearDown(IRISObject hostObject) throws Exception {
        // Restoring before OnTearDown lets the handler see the latest saved state, and saving
        // afterwards keeps any final changes.
        restorePersistentProperties(hostObject);
        OnTearDown();
        savePersistentProperties(hostObject);
    } 

    // Object Request - either internal object or serialized message
    public Object dispatchOnRequest(IRISObject hostObject, Object request) throws Exception {
        // Restoring first gives OnRequest the values saved by the previous call. If a step below
        // throws, the closing save is skipped and those changes are not stored.
        restorePersistentProperties(hostObject);
        if (request instanceof String) {
            request = deserialize((String)request);
        }
        // A request that is not a String, such as an IRISObject, reaches OnRequest unchanged.
        Object returnObject = OnRequest(request);
        if (returnObject instanceof Message) {
            returnObject = serialize((Message)returnObject);
        }
        savePersistentProperties(hostObject);
        return returnObject;
    } 

    // Object Request, Object Response - either internal object or serialized message
    public Object dispatchOnResponse(IRISObject hostObject, Object request, Object response, Object callrequest, Object callresponse, String completionKey) throws Exception {
        // Each of the four message arguments is converted on its own, so any mix of serialized and
        // native objects is accepted. completionKey is passed through as given.
        restorePersistentProperties(hostObject);
        if (request instanceof String) {
            request = deserialize((String)request);
        }
        if (response instanceof String) {
            response = deserialize((String)response);
        }
        if (callrequest instanceof String) {
            callrequest = deserialize((String)callrequest);
        }
        if (callresponse instanceof String) {
            callresponse = deserialize((String)callresponse);
        }
        Object returnObject = OnResponse(request,response,callrequest,callresponse,completionKey);
        if (returnObject instanceof Message) {
            returnObject = serialize((Message)returnObject);
        }
        savePersistentProperties(hostObject);
        return returnObject;
    } 

    // Object Request, Object Response - either internal object or serialized message
    public Object dispatchOnComplete(IRISObject hostObject, Object request, Object response) throws Exception {
        restorePersistentProperties(hostObject);
        if (request instanceof String) {
            request = deserialize((String)request);
        }
        if (response instanceof String) {
            response = deserialize((String)response);
        }
        Object returnObject = OnComplete(request,response);
        if (returnObject instanceof Message) {
            returnObject = serialize((Message)returnObject);
        }
        savePersistentProperties(hostObject);
        return returnObject;
    }

    // Object Request - internal object
    public Object OnRequest(Object request) throws Exception {
       // The default handlers return null, which passes through the dispatch methods unchanged,
       // and subclasses override them.
       return null;
    }

    // Object Request, Object Response - internal object
    public Object OnResponse(Object request, Object response, Object callrequest, Object callresponse, String completionKey) throws Exception {
        return null;
    }

    // Object Request, Object Response - internal object
    public Object OnComplete(Object request, Object response) throws Exception {
        return null;
    }


    /**
     * @param response - response object; a Message is serialized before sending
     */
    public void Reply(Object response) throws Exception {
        // A String or IRISObject response is sent unchanged; only a Message is turned into class
        // name plus JSON text.
        if (response instanceof Message) {
            response = serialize((Message)response);
        }
        this.irisHandle.invokeVoid("dispatchReply",response);
    }

    public void SetTimer(int timeout) throws Exception {
        // The timeout goes to dispatchSetTimer as given. The int and String overloads differ only
        // in argument type, and the two-argument forms add a completionKey.
        this.irisHandle.invokeVoid("dispatchSetTimer",timeout);
    }

    public void SetTimer(String timeout) throws Exception {
        this.irisHandle.invokeVoid("dispatchSetTimer",timeout);
    }

    public void SetTimer(int timeout, String completionKey) throws Exception {
        this.irisHandle.invokeVoid("dispatchSetTimer",timeout,completionKey);
    }

    public void SetTimer(String timeout, String completionKey) throws Exception {
        this.irisHandle.invokeVoid("dispatchSetTimer",timeout,completionKey);
    }

}
