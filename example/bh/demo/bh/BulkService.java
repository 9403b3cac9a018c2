package demo.bh;

import com.cyvodex.gateway.bh.BusinessService;
import com.cyvodex.gateway.bh.Production;

/** A Java Business Service: sends a small request and one of over 2 MB, which goes in pieces */
public class BulkService implements BusinessService {
	public boolean OnInit(Production production) throws Exception {
		production.SendRequest("small request");
		production.SendRequest("large request · ".repeat(200000));
		return true;
	}

	public boolean OnTearDown() throws Exception {
		return true;
	}
}
