/*
 * Maps postal address type codes to string-resource label ids. toLabelId returns null for an
 * unknown code and -1 for TYPE_CUSTOM, which has no resource label.
 */
package a7;

import res.StringRes;

public enum PostalAddressType
{
	TYPE_CUSTOM(0, -1),
	TYPE_HOME(1, StringRes.vc20TypeHome),
	TYPE_WORK(2, StringRes.vc20TypeWork),
	TYPE_OTHER(3, StringRes.vc20TypeOther);

	private final int code;
	private final int labelId;

	private PostalAddressType(int code, int labelId)
	{
		this.code = code;
		this.labelId = labelId;
	}

	public int getCode()
	{
		return code;
	}

	public static Integer toLabelId(int code)
	{
		for (PostalAddressType type : PostalAddressType.values())
		{
			if (type.getCode() == code)
			{
				return type.getLabelId();
			}
		}
		return null;
	}

	public int getLabelId()
	{
		return labelId;
	}
}
