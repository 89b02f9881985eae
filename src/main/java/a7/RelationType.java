/*
 * Maps relationship type codes 0 through 14 to string-resource label ids. TYPE_CUSTOM carries -1
 * in place of a resource id.
 */
package a7;

import res.StringRes;

public enum RelationType
{
	TYPE_CUSTOM(0, -1),
	TYPE_ASSISTANT(1, StringRes.vc20TypeAssistant),
	TYPE_BROTHER(2, StringRes.vc20TypeBrother),
	TYPE_CHILD(3, StringRes.vc20TypeChild),
	TYPE_DOMESTIC_PARTNER(4, StringRes.vc20TypeDomesticPartner),
	TYPE_FATHER(5, StringRes.vc20TypeFather),
	TYPE_FRIEND(6, StringRes.vc20TypeFriend),
	TYPE_MANAGER(7, StringRes.vc20TypeManager),
	TYPE_MOTHER(8, StringRes.vc20TypeMother),
	TYPE_PARENT(9, StringRes.vc20TypeParent),
	TYPE_PARTNER(10, StringRes.vc20TypePartner),
	TYPE_REFERRED_BY(11, StringRes.vc20TypeReferredBy),
	TYPE_RELATIVE(12, StringRes.vc20TypeRelative),
	TYPE_SISTER(13, StringRes.vc20TypeSister),
	TYPE_SPOUSE(14, StringRes.vc20TypeSpouse);

	private final int code;
	private final int labelId;

	private RelationType(int code, int labelId)
	{
		this.code = code;
		this.labelId = labelId;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Linear scan over every constant. For example, toLabelId(0) returns -1 for TYPE_CUSTOM, which
	 * differs from the null returned for codes outside 0 to 14.
	 */
	public static Integer toLabelId(int code)
	{
		for (RelationType type : RelationType.values())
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
