/*
 * Maps event type codes to string-resource label ids. toLabelId returns null for unmatched codes
 * and -1 for TYPE_CUSTOM, and code 1 uses the custom-date label.
 */
package a7;

import res.StringRes;

public enum EventType
{
	TYPE_CUSTOM(0, -1),
	TYPE_ANNIVERSARY(1, StringRes.vc20TypeCustomDate),
	TYPE_OTHER(2, StringRes.vc20TypeOther),
	TYPE_BIRTHDAY(3, StringRes.vc20TypeBirthday);

	private final int code;
	private final int labelId;

	private EventType(int code, int labelId)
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
		for (EventType type : EventType.values())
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
