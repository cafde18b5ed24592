package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The road-test record views, reading the rows the screens' own insertRecord stores. */
@RunWith(RobolectricTestRunner.class)
public class ClassShowRecordTest {
    private static final File DB_DIR = new File("/data/data/com.garravio.map/databases");
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void intDb() {
        DB_DIR.mkdirs();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            Object a = c.get();
            if (a instanceof ClassShowRecord && ((ClassShowRecord) a).db != null) ((ClassShowRecord) a).db.close();
            if (a instanceof ClassShowRecordPageNo && ((ClassShowRecordPageNo) a).db != null) ((ClassShowRecordPageNo) a).db.close();
            c.pause().stop().destroy();
        }
        for (String f : new String[]{"record.db", "record.db-journal"}) new File(DB_DIR, f).delete();
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    /** Stores n rows with CIDs 1..n through ClassShowRecord's writer (it closes db after each insert). */
    private void store(ClassShowRecord a, int n) {
        for (int i = 1; i <= n; i++) {
            if (!a.db.isOpen()) a.createDB();
            a.insertRecord("4301", String.valueOf(i), "2026-12-18", String.format("10:%02d:00", i), "28.1", "112.9");
        }
    }

    private static DBGVTable table(android.app.Activity a) {
        return (DBGVTable) ((ViewGroup) a.findViewById(R.id.layoutShowRecordTop)).getChildAt(0);
    }

    /** Text of a cell of the shown page; row 0 is the header. */
    private static String cell(android.app.Activity a, int row, int col) {
        View r = ((ViewGroup) table(a).getChildAt(0)).getChildAt(row); // an empty page shows one text
        return ((TextView) (r instanceof TextView ? r : ((ViewGroup) r).getChildAt(col))).getText().toString();
    }

    private static int shownRows(android.app.Activity a) {
        return ((ViewGroup) table(a).getChildAt(0)).getChildCount() - 1;
    }

    private static void pageButton(android.app.Activity a, int i) {
        ((ViewGroup) ((ViewGroup) table(a).getChildAt(1)).getChildAt(0)).getChildAt(i).performClick();
    }

    private static void confirmClear(android.app.Activity a) {
        a.findViewById(R.id.btnDbShowClear).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showRecordListsStoredRowsNewestFirstTwelvePerPage() {
        ClassShowRecord a = open(ClassShowRecord.class);
        store(a, 13);
        a.findViewById(R.id.btnDbRefresh).performClick();
        assertEquals("已更新为最新路测记录列表!", ShadowToast.getTextOfLatestToast());
        assertEquals("日期", cell(a, 0, 0));
        assertEquals("13", cell(a, 1, 3));
        assertEquals(12, shownRows(a));
        pageButton(a, 1);
        assertEquals("1", cell(a, 1, 3));
        assertEquals("10:01:00", cell(a, 1, 1));
        assertEquals(1, shownRows(a));
        assertEquals("共有2页， 当前为第2页", ShadowToast.getTextOfLatestToast().split("\r\n")[0]);
        confirmClear(a);
        assertEquals("暂无数据", cell(a, 1, 0));
    }

    @Test
    public void writerDropsDuplicatesAndTheRowLeftByALacChange() {
        ClassShowRecord a = open(ClassShowRecord.class);
        store(a, 1);
        a.createDB();
        a.insertRecord("4301", "1", "2026-12-18", "10:01:00", "28.1", "112.9"); // same cell and time: dropped
        a.insertRecord("4302", "1", "2026-12-18", "10:02:00", "28.1", "112.9"); // LAC changed, same CID
        a.findViewById(R.id.btnDbRefresh).performClick();
        assertEquals(1, shownRows(a));
        assertEquals("4302", cell(a, 1, 2));
    }

    @Test
    public void pageNoListsExternalRecordsAndStepsBackAPage() {
        ClassShowRecordPageNo a = open(ClassShowRecordPageNo.class);
        for (int i = 1; i <= 25; i++) {
            if (!a.db.isOpen()) a.createDB();
            a.insertRecord("4301", String.valueOf(i), "2026-12-18", "11:" + (10 + i), "", "");
        }
        a.findViewById(R.id.btnDbRefresh).performClick();
        pageButton(a, 2);
        assertEquals("1", cell(a, 1, 3));
        a.findViewById(R.id.btnDbLastPage).performClick();
        assertEquals("13", cell(a, 1, 3));
        a.findViewById(R.id.btnDbLastPage).performClick();
        a.findViewById(R.id.btnDbLastPage).performClick();
        assertEquals("25", cell(a, 1, 3));
        assertEquals("共有3页， 当前为第1页", ShadowToast.getTextOfLatestToast().split("\r\n")[0]);
        confirmClear(a);
        a.findViewById(R.id.btnDbLastPage).performClick(); // reopens the db the clear closed
        assertEquals("暂无数据", cell(a, 1, 0));
    }

    private static String pageText(android.app.Activity a) {
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.txtDbPage).findViewsWithText(found, "/", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getText().toString();
    }

    private static String listCid(android.app.Activity a, int row) {
        ListView list = a.findViewById(R.id.listDbView);
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.lblDbCid)).getText().toString();
    }

    @Test
    public void listViewPagesTheRowsTheRecordWriterStored() {
        ActivityController<ClassShowRecordPageNoListView> first = Robolectric.buildActivity(ClassShowRecordPageNoListView.class).setup();
        assertEquals("1/1", pageText(first.get())); // a new record.db gets its RECORD table
        first.pause().stop().destroy();
        store(open(ClassShowRecord.class), 30);
        ClassShowRecordPageNoListView l = open(ClassShowRecordPageNoListView.class);
        assertEquals("1/2", pageText(l));
        assertEquals("30", listCid(l, 0));
        assertEquals(15, ((ListView) l.findViewById(R.id.listDbView)).getAdapter().getCount());
        l.findViewById(R.id.btnDbNextPage).performClick();
        assertEquals("2/2", pageText(l));
        assertEquals("15", listCid(l, 0));
        l.findViewById(R.id.btnDbNextPage).performClick();
        assertEquals("1/2", pageText(l));
        l.findViewById(R.id.btnDbLastPage).performClick();
        assertEquals("2/2", pageText(l));
        confirmClear(l);
        assertEquals(true, l.isFinishing());
    }
}
