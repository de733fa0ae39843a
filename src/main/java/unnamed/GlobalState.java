/*
 * Holds app-wide static registries and lists, each created once when the class loads and shared by
 * any code that reads or replaces them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class GlobalState 
{
	public static ProviderRegistry providerRegistry=new ProviderRegistry();
	public static OperatorRegistry operatorRegistry = new OperatorRegistry();
	public static List operatorList = new ArrayList();
	public static List fieldList = new ArrayList();
	public static FieldRegistry fieldRegistry = new FieldRegistry();
}
