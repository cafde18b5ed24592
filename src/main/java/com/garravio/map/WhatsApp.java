package com.garravio.map;

/**
 * Looks up whether a mobile number is registered with WhatsApp through the SOAP service: the screen of
 * ClassPhoneStatusSearch with the whatsapp layout, paid in the same points.
 */
public class WhatsApp extends ClassPhoneStatusSearch {
	public WhatsApp() {
		views = new int[]{R.layout.whatsapp, R.id.tv_dst_phone, R.id.btn_search, R.id.tv_search_result_title,
				R.id.superTextView_search_result_Info, R.id.whatsapp_result_info_tips_bottom3};
		method = "get_whatsapp_status";
		result0 = "未注册WhatsApp";
		result1 = "已注册WhatsApp";
	}
}
