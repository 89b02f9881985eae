/*
 * Maps website type codes 0 through 7 to string-resource label ids. TYPE_CUSTOM carries -1 instead
 * of a resource id.
 */
package a7;

import res.StringRes;

public enum WebsiteType
{
	TYPE_CUSTOM(0, -1),
	TYPE_HOMEPAGE(1, StringRes.vc20TypeHomepage),
	TYPE_BLOG(2, StringRes.vc20TypeBlog),
	TYPE_PROFILE(3, StringRes.vc20TypeProfile),
	TYPE_HOME(4, StringRes.vc20TypeHome),
	TYPE_WORK(5, StringRes.vc20TypeWork),
	TYPE_FTP(6, StringRes.vc20TypeFtp),
	TYPE_OTHER(7, StringRes.vc20TypeOther);

	private final int code;
	private final int labelId;

	private WebsiteType(int code, int labelId)
	{
		this.code = code;
		this.labelId = labelId;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Linear scan over every constant. For example, toLabelId(6) returns the FTP label, and any
	 * code without a match returns null.
	 */
	public static Integer toLabelId(int code)
	{
		for (WebsiteType type : WebsiteType.values())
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
