package com.garravio.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时SID-NID (opened from the CDMA tab): lists the CDMA SID/NID pairs the server knows for a city
 * picked from assets/city.json.
 */
public class ClassShowRegionActivity extends Activity {
    /** The SOAP method behind ClassRemoteWebservice.CallServiceGetCDMA_SID_NID_By_City_mysql. */
    static final String METHOD = "methodGetCDMASidNidByProvAndCity";

    private final List<String[]> cities = new ArrayList<>(); // {province, city}
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] chosen;
    private TextView tvCity, tvSummary, tvEmpty;
    private LinearLayout results;
    private View btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        ((TitleBar) findViewById(R.id.titilebar_Sid_Nid)).setLeftClickListener(v -> finish());
        tvCity = findViewById(R.id.city);
        tvSummary = findViewById(R.id.tv_sid_nid_summary);
        tvEmpty = findViewById(R.id.tv_sid_nid_empty);
        results = findViewById(R.id.layout_sid_nid_results);
        btnSearch = findViewById(R.id.btn_sid_nid_search);

        List<String> names = new ArrayList<>();
        try (InputStream in = getAssets().open("city.json")) {
            // city.json is stored in gb2312, as ClassCellSearchByProAndCityAndCid reads it.
            JSONArray provinces = new JSONObject(new String(in.readAllBytes(), "gb2312")).getJSONArray("citylist");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                JSONArray c = p.getJSONArray("c");
                for (int j = 0; j < c.length(); j++) {
                    cities.add(new String[]{p.getString("p"), c.getJSONObject(j).getString("n")});
                    names.add(p.getString("p") + " " + c.getJSONObject(j).getString("n"));
                }
            }
        } catch (Exception e) {
            XToast.error(this, "城市数据读取失败：" + e).show();
        }
        ListView list = findViewById(R.id.city_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_cell_search_dropdown_item, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            chosen = cities.get(position);
            tvCity.setText(names.get(position));
        });
        btnSearch.setOnClickListener(v -> search());
    }

    private void search() {
        if (chosen == null) {
            XToast.info(this, "请先选择城市").show();
            return;
        }
        final String[] c = chosen;
        btnSearch.setEnabled(false);
        tvSummary.setText("正在查询" + c[0] + " " + c[1] + "的SID-NID…");
        new Thread(() -> {
            String reply = ClassRemoteWebservice.CallServiceGetCDMA_SID_NID_By_City_mysql(METHOD, c[0], c[1]);
            handler.post(() -> show(c, reply));
        }).start();
    }

    private void show(String[] c, String reply) {
        if (isDestroyed()) return;
        btnSearch.setEnabled(true);
        results.removeAllViews();
        // "err,<reason>" is checked first, as the parser would take "err" for a SID.
        boolean err = reply.startsWith("err,");
        List<SidNidResultParser.Entry> entries = err ? new ArrayList<>() : SidNidResultParser.parse(reply);
        tvSummary.setText(c[0] + " " + c[1] + "：共 " + entries.size() + " 组SID-NID");
        tvEmpty.setText(err ? "查询出错：" + reply.substring(4) : "未查到该城市的SID-NID");
        tvEmpty.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < entries.size(); i++) {
            View row = getLayoutInflater().inflate(R.layout.item_sid_nid_result, results, false);
            ((TextView) row.findViewById(R.id.tv_sid_nid_index)).setText(String.valueOf(i + 1));
            ((TextView) row.findViewById(R.id.tv_sid_value)).setText(entries.get(i).sid);
            ((TextView) row.findViewById(R.id.tv_nid_value)).setText(entries.get(i).nid);
            results.addView(row);
        }
    }
}
