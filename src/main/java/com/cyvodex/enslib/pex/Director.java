/*
 * Creates a business service from Java. The server's dispatchCreateBusinessService returns a
 * handle, which is wrapped in a new BusinessService whose adapter gets a null partner handle.
 */
package com.cyvodex.enslib.pex;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

public class Director {


    public static BusinessService CreateBusinessService(IRISConnection connection, String target) throws SQLException {
        IRIS iris=IRIS.createIRIS(connection);
        IRISObject irisobject=(IRISObject)iris.classMethodObject("EnsLib.PEX.Director","dispatchCreateBusinessService",target);
        BusinessService service=new BusinessService();
        service.setIrisHandles(irisobject,null);
        return service;
    }
 
}
