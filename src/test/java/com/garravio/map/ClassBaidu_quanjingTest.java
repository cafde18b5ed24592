package com.garravio.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassBaidu_quanjingTest {

    private static String info(Intent i) {
        ClassBaidu_quanjing a = Robolectric.buildActivity(ClassBaidu_quanjing.class, i).setup().get();
        return ((TextView) a.findViewById(R.id.txtCidInfo)).getText().toString();
    }

    @Test
    public void labelsThePanoramaByCellOrCoordinates() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassBaidu_quanjing.class)
                .putExtra("lat", 39.9).putExtra("lng", 116.4).putExtra("address", "北京市东城区东长安街");
        assertEquals("Lat:39.9 Lng:116.4", info(i));
        assertEquals("Lac:4301 Cid:28657 北京市东城区东长安街", info(i.putExtra("lac", "4301").putExtra("cid", "28657")));
    }
}
