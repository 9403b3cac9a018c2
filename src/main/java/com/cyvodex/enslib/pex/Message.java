package com.cyvodex.enslib.pex;

/** Base class of PEX messages; they travel as "class:json" (see AbstractBusinessHost.serialize) */
public class Message {
}
