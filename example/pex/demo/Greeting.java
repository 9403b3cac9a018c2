package demo;

import com.cyvodex.enslib.pex.Message;

/** A PEX message */
public class Greeting extends Message {
	public String name;
	public String text;
}
