package com.garravio.map;

/**
 * Looks up a Telegram user name through the SOAP service: the screen of ClassPhoneStatusSearch with the
 * telegram_username layout, paid in the same points.
 */
public class ClassTelegramUsername extends ClassPhoneStatusSearch {
	public ClassTelegramUsername() {
		views = new int[]{R.layout.telegram_username, R.id.tv_dst_tg_username, R.id.btn_search, R.id.tv_search_result_title,
				R.id.superTextView_search_result_Info, R.id.telegram_username_result_info_tips_bottom3};
		method = "get_telegram_username_info";
		param = "username";
		// Telegram user names: 5 to 32 letters, digits or underscores, given without the "@".
		pattern = "[A-Za-z0-9_]{5,32}";
		inputError = "请输入5-32位的TG用户名（字母、数字或下划线，不含@）";
		result0 = "未查到该用户";
		result1 = "用户名已注册";
	}
}
