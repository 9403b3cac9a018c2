package demo;

import com.cyvodex.enslib.pex.BusinessService;
import com.cyvodex.enslib.pex.Director;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISDriver;

import java.util.Properties;

/** Usage: DirectorCaller URL USER PASSWORD SERVICE INPUT; hands the input to a business service and prints what comes back */
public class DirectorCaller {
	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		properties.put("user", args[1]);
		properties.put("password", args[2]);
		IRISConnection connection = new IRISDriver().connect(args[0], properties);
		BusinessService service = Director.CreateBusinessService(connection, args[3]);
		System.out.println(service.ProcessInput(args[4]));
		connection.close();
	}
}
