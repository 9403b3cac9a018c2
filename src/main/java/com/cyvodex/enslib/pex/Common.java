/*
 * Base of every host and adapter, holding the server handle in the package-private irisHandle
 * field that subclasses set in setIrisHandles. The dispatchOnInit and dispatchOnTearDown entry
 * points call the empty OnInit and OnTearDown hooks. The LOG methods forward a message to
 * Ens.Util.Log with the caller's class and method name.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRISObject;

public class Common {

    /**
     * This field is null until setIrisHandles runs. Every LOG method and outgoing call uses it, so
     * calling them before then throws NullPointerException.
     */
    IRISObject irisHandle=null;

    
    public void setIrisHandles(IRISObject handleCurrent,IRISObject handlePartner) {
        // Do nothing - leave to each Business Host and Adapter to implement as appropriate
    }

    public void dispatchOnInit(IRISObject hostObject) throws Exception {
       OnInit();
    }

    public void dispatchOnTearDown(IRISObject hostObject) throws Exception {
       OnTearDown();
    }


    public void OnInit() throws Exception {
       
    }

    public void OnTearDown() throws Exception {
       
    }

    public void LOGINFO(String message) {
        String currentClass=null;
        String currentMethod=null;
        try {
            // Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller. For a
            // call from OnRequest in MyProcess, the class MyProcess and the method OnRequest are
            // logged.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            currentClass = stackTraceElements[2].getClassName();
            currentMethod = stackTraceElements[2].getMethodName();
        } catch (Exception e) {}
        this.irisHandle.iris.classMethodVoid("Ens.Util.Log","LogInfo",currentClass,currentMethod,message);
    }

    /**
     * The other LOG methods work the same way and differ only in the Ens.Util.Log method they
     * call.
     */
    public void LOGALERT(String message) {
        String currentClass=null;
        String currentMethod=null;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            currentClass = stackTraceElements[2].getClassName();
            currentMethod = stackTraceElements[2].getMethodName();
        } catch (Exception e) {}
        this.irisHandle.iris.classMethodVoid("Ens.Util.Log","LogAlert",currentClass,currentMethod,message);
    }

    public void LOGWARNING(String message) {
        String currentClass=null;
        String currentMethod=null;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            currentClass = stackTraceElements[2].getClassName();
            currentMethod = stackTraceElements[2].getMethodName();
        } catch (Exception e) {}
        this.irisHandle.iris.classMethodVoid("Ens.Util.Log","LogWarning",currentClass,currentMethod,message);
    }

    public void LOGERROR(String message) {
        String currentClass=null;
        String currentMethod=null;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            currentClass = stackTraceElements[2].getClassName();
            currentMethod = stackTraceElements[2].getMethodName();
        } catch (Exception e) {}
        this.irisHandle.iris.classMethodVoid("Ens.Util.Log","LogError",currentClass,currentMethod,message);
    }

    public void LOGASSERT(String message) {
        String currentClass=null;
        String currentMethod=null;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            currentClass = stackTraceElements[2].getClassName();
            currentMethod = stackTraceElements[2].getMethodName();
        } catch (Exception e) {}
        this.irisHandle.iris.classMethodVoid("Ens.Util.Log","LogAssert",currentClass,currentMethod,message);
    }
}
