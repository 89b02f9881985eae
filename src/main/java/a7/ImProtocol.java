/*
 * Maps instant-messaging protocol codes to string-resource label ids. toLabelId scans all
 * constants and returns null when no code matches.
 */
package a7;

import res.StringRes;

public enum ImProtocol
{
	/**
	 * Here the custom code is -1, not 0 as in the sibling type enums, so code 0 resolves to AIM
	 * and toLabelId(-1) returns -1.
	 */
	PROTOCOL_CUSTOM(-1, -1),
	PROTOCOL_AIM(0, StringRes.vc20ProtocolAim),
	PROTOCOL_MSN(1, StringRes.vc20ProtocolMSN),
	PROTOCOL_YAHOO(2, StringRes.vc20ProtocolYahoo),
	PROTOCOL_SKYPE(3, StringRes.vc20ProtocolSkype),
	PROTOCOL_QQ(4, StringRes.vc20ProtocolQQ),
	PROTOCOL_GOOGLE_TALK(5, StringRes.vc20ProtocolGoogleTalk),
	PROTOCOL_ICQ(6, StringRes.vc20ProtocolIcq),
	PROTOCOL_JABBER(7, StringRes.vc20ProtocolJabber),
	PROTOCOL_NETMEETING(8, StringRes.vc20ProtocolNetmeeting),;

	private final int code;
	private final int labelId;

	private ImProtocol(int code, int labelId)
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
		for (ImProtocol imProtocol : ImProtocol.values())
		{
			if (imProtocol.getCode() == code)
			{
				return imProtocol.getLabelId();
			}
		}
		return null;
	}

	public int getLabelId()
	{
		return labelId;
	}
}
