package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentLatLngTest {

    @Test
    public void marksTypedCoordinates() throws Exception {
        ClassFragmentLatLng fragment = new ClassFragmentLatLng();
        CellularTests.host(fragment);
        View root = fragment.getView();
        ((EditText) root.findViewById(R.id.txtLat)).setText("39.9");
        ((EditText) root.findViewById(R.id.txtLng)).setText("116.4");
        root.findViewById(R.id.btnSearch).performClick();
        ToolsTest.await(() -> CellTests.lastMarker(root) != null);
        assertEquals("纬度:39.9\r\n经度:116.4", CellTests.lastMarker(root).getTitle());
        assertEquals(15f, CellTests.map(root).getZoom(), 0);
    }
}
