/*
 * Base adapter type that holds a link back to its business host.
 */
package com.cyvodex.enslib.pex;

public class AbstractAdapter extends Common {

    public AbstractBusinessHost BusinessHost=null;

}
