/*
 * Fixed string values for two special groups: "-1" for all and "0" for undetected.
 */
package a7;

public enum SpecialGroup {
	GROUP_ALL("-1"),
	GROUP_UNDETECTED("0"),
	;

	public final String value;

	SpecialGroup(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
