package unnamed;

/**
 * One field2 option of an operator, named by its operator's provider code.
 */
public class Field2Option {

	private String providerCode;
	private String name;
	private String value;

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
