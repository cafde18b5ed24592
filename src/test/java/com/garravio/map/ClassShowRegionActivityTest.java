package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ClassShowRegionActivityTest extends CellServerTest {

    @Test
    public void listsTheSidNidPairsOfTheChosenCity() throws Exception {
        ClassShowRegionActivity a = Robolectric.setupActivity(ClassShowRegionActivity.class);
        View search = a.findViewById(R.id.btn_sid_nid_search);
        search.performClick();
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());

        ListView list = a.findViewById(R.id.city_list);
        list.performItemClick(null, 0, 0);
        assertEquals("北京 北京", ((TextView) a.findViewById(R.id.city)).getText().toString());
        search.performClick();
        ToolsTest.await(search::isEnabled);
        assertEquals("北京 北京：共 1 组SID-NID", ((TextView) a.findViewById(R.id.tv_sid_nid_summary)).getText().toString());
        View row = ((LinearLayout) a.findViewById(R.id.layout_sid_nid_results)).getChildAt(0);
        assertEquals("13824", ((TextView) row.findViewById(R.id.tv_sid_value)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_nid_value)).getText().toString());

        list.performItemClick(null, 1, 1);
        search.performClick();
        ToolsTest.await(search::isEnabled);
        TextView empty = a.findViewById(R.id.tv_sid_nid_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("未查到该城市的SID-NID", empty.getText().toString());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.layout_sid_nid_results)).getChildCount());
    }
}
