/*
 * Maps phone type codes 0 through 20 to string-resource label ids. TYPE_CUSTOM carries -1 instead
 * of a resource id, and toLabelId performs a linear scan over all constants.
 */
package a7;

import res.StringRes;

public enum PhoneType
{
	TYPE_CUSTOM(0, -1),
	TYPE_HOME(1, StringRes.vc20TypeHome),
	TYPE_MOBILE(2, StringRes.vc20TypeMobile),
	TYPE_WORK(3, StringRes.vc20TypeWork),
	TYPE_FAX_WORK(4, StringRes.vc20TypeFaxWork),
	TYPE_FAX_HOME(5, StringRes.vc20TypeFaxHome),
	TYPE_PAGER(6, StringRes.vc20TypePager),
	TYPE_OTHER(7, StringRes.vc20TypeOther),
	TYPE_CALLBACK(8, StringRes.vc20TypeCallback),
	TYPE_CAR(9, StringRes.vc20TypeCar),
	TYPE_COMPANY_MAIN(10, StringRes.vc20TypeCompanyMain),
	TYPE_ISDN(11, StringRes.vc20TypeIsdn),
	TYPE_MAIN(12, StringRes.vc20TypeMain),
	TYPE_OTHER_FAX(13, StringRes.vc20TypeOtherFax),
	TYPE_RADIO(14, StringRes.vc20TypeRadio),
	TYPE_TELEX(15, StringRes.vc20TypeTelex),
	TYPE_TTY_TDD(16, StringRes.vc20TypeTtyTdd),
	TYPE_WORK_MOBILE(17, StringRes.vc20TypeWorkMobile),
	TYPE_WORK_PAGER(18, StringRes.vc20TypeWorkPager),
	TYPE_ASSISTANT(19, StringRes.vc20TypeAssistant),
	TYPE_MMS(20, StringRes.vc20TypeMms);

	private final int code;
	private final int labelId;

	private PhoneType(int code, int labelId)
	{
		this.code = code;
		this.labelId = labelId;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * For example, toLabelId(20) returns the MMS label, while toLabelId(21) matches nothing and
	 * returns null. Callers must check for null before unboxing.
	 */
	public static Integer toLabelId(int code)
	{
		for (PhoneType type : PhoneType.values())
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
