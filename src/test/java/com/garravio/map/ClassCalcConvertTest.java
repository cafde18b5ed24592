package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassCalcConvertTest {

    @Test
    public void convertsEachWayAsTypedAndCopiesTheResult() {
        ClassCalcConvert activity = Robolectric.setupActivity(ClassCalcConvert.class);
        EditText decimal = activity.findViewById(R.id.etDecimal), hex = activity.findViewById(R.id.etHex);
        TextView hexResult = activity.findViewById(R.id.tvHexResult), decimalResult = activity.findViewById(R.id.tvDecimalResult);
        decimal.setText("-255");
        assertEquals("-FF", hexResult.getText().toString());
        decimal.setText("12x");
        assertEquals("输入格式不正确", hexResult.getText().toString());

        activity.findViewById(R.id.tabHexToDecimal).performClick();
        hex.setText("fffffffffffffffff");
        assertEquals("295147905179352825855", decimalResult.getText().toString());
        activity.findViewById(R.id.btnCopyDec).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("295147905179352825855", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals("", hex.getText().toString());
        assertEquals("等待输入", decimalResult.getText().toString());
        assertEquals("12x", decimal.getText().toString());
    }
}
