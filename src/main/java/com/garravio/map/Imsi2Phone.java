package com.garravio.map;

/**
 * Looks up the mobile number of an IMSI through the SOAP service: the screen of ClassPhoneStatusSearch with the
 * imsi2phone layout, paid in the same points.
 */
public class Imsi2Phone extends ClassPhoneStatusSearch {
	public Imsi2Phone() {
		views = new int[]{R.layout.imsi2phone, R.id.tv_dst_phone, R.id.btn_search, R.id.tv_search_result_title,
				R.id.superTextView_search_result_Info, R.id.tv_bottom_phone_status_surplus_cnt};
		method = "get_imsi_to_phone";
		param = "imsi";
		// An IMSI is 15 digits: country 460, network and subscriber number.
		pattern = "\\d{15}";
		inputError = "请输入15位IMSI";
		result0 = "未查到对应手机号";
		result1 = "已查到对应手机号";
	}
}
