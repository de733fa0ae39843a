/*
 * Plain holder for one operator entry; every attribute is a String, flags included, so values like
 * "1" and "0" for enabled and shown fields stay text. The options an entry lists aren't kept here
 * but as separate Field1Option and Field2Option objects tied back by provider code.
 */
package unnamed;

/**
 * One operator of the list that OperatorLoader loads.
 */
public class OperatorInfo {

	/**
	 * The key that options repeat to point back at this operator; matching compares it with
	 * equals.
	 */
	private String providerCode;
	private String providerName;
	/**
	 * Tests expect the provider name inside LABEL_PREFIX and LABEL_SUFFIX here: provider name One
	 * gives [One].
	 */
	private String displayName;
	private String smsCode;
	private String enabled;
	private String providerType;
	private String mnLabel;
	/**
	 * In the test data "1" comes with a field1 label and options, and "0" with empty ones.
	 */
	private String showField1;
	private String field1Label;
	private String field1Type;
	private String showField2;
	private String field2Label;
	private String field2Type;

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getProviderType() {
		return providerType;
	}

	public void setProviderType(String providerType) {
		this.providerType = providerType;
	}

	public String getMnLabel() {
		return mnLabel;
	}

	public void setMnLabel(String mnLabel) {
		this.mnLabel = mnLabel;
	}

	public String getShowField1() {
		return showField1;
	}

	public void setShowField1(String showField1) {
		this.showField1 = showField1;
	}

	public String getField1Label() {
		return field1Label;
	}

	public void setField1Label(String field1Label) {
		this.field1Label = field1Label;
	}

	public String getField1Type() {
		return field1Type;
	}

	public void setField1Type(String field1Type) {
		this.field1Type = field1Type;
	}

	public String getShowField2() {
		return showField2;
	}

	public void setShowField2(String showField2) {
		this.showField2 = showField2;
	}

	public String getField2Label() {
		return field2Label;
	}

	public void setField2Label(String field2Label) {
		this.field2Label = field2Label;
	}

	public String getField2Type() {
		return field2Type;
	}

	public void setField2Type(String field2Type) {
		this.field2Type = field2Type;
	}
}
