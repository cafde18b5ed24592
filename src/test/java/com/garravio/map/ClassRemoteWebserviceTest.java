package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The licence and account calls: expiry and registration refused, the account check answers what was sent. */
public class ClassRemoteWebserviceTest extends CellServerTest {

    @Test
    public void licenceCallsAreRefusedAndTheServerDateIsToday() {
        assertEquals("err", ClassRemoteWebservice.getExpDate("860000000000001"));
        assertTrue(ClassRemoteWebservice.mAndroidGetIfRegAndExpDate("860000000000001").startsWith("err,"));
        assertTrue(ClassRemoteWebservice.getRemoteServerDate().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(ClassRemoteWebservice.CallServiceFirstRunRegByIntroQQorPhone("mFirstRunRegByIntroQQorPhoneAndPhoneInfo",
                "860000000000001", "13800138000", "BRAND", "MODEL", "info").startsWith("err"));
    }

    @Test
    public void accountCheckAnswersTheSignedPhoneAndRefusesABadSignature() throws Exception {
        String m = "method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone", imei = "860000000000001", phone = "13800138000";
        JSONObject ok = new JSONObject(ClassRemoteWebservice.CallService_method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone(
                m, imei, phone, ClassPublicFunction.MD5_32("bugujizhan" + imei + phone, "utf-8")));
        assertEquals(200, ok.getInt("status"));
        assertEquals(phone, ok.getString("cIntroQQorPhone"));
        assertFalse(ok.getBoolean("cIsAuthed") || ok.getBoolean("cIsVip"));
        assertEquals(500, new JSONObject(ClassRemoteWebservice.CallService_method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone(
                m, imei, phone, ClassPublicFunction.MD5_32("x" + imei + phone, "utf-8"))).getInt("status"));
    }
}
