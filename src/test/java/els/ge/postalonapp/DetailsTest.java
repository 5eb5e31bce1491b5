package els.ge.postalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import els.ge.postalonapp.activities.DetailsActivity;
import els.ge.postalonapp.activities.MainActivity;
import els.ge.postalonapp.controls.DelayAutoCompleteTextView;
import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.models.Package;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends AppTest {
    private static DetailsActivity open(Intent intent) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    private static void choose(Spinner spinner, int id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ListItem) spinner.getItemAtPosition(i)).getId() == id) spinner.setSelection(i);
        }
        idle();
    }

    /** Types into the shop field and waits for the stand-in's suggestions. */
    private static DelayAutoCompleteTextView typeShop(DetailsActivity details, String text) throws Exception {
        final View indicator = view(details, R.id.pb_shops_indicator);
        DelayAutoCompleteTextView sender = view(details, R.id.ac_sender);
        type(details, R.id.ac_sender, text);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        waitUntil(() -> indicator.getVisibility() == View.GONE);
        return sender;
    }

    private static void send(MainActivity main, DetailsActivity details) {
        details.send_click(null);
        idle();
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, DetailsActivity.class), Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void declaresNewParcelOnceTheFormIsValid() throws Exception {
        MainActivity main = main();
        main.add_click(null);
        Intent intent = nextStarted(main);
        assertFalse(intent.hasExtra("package"));
        DetailsActivity details = open(intent);
        AppTest.<View>view(details, R.id.sp_category)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Button button = view(details, R.id.btn_declare);
        assertEquals(details.getString(R.string.fill_all_to_send), button.getText().toString());

        type(details, R.id.tv_tracking_code, "NEW42");
        choose(view(details, R.id.sp_category), 2);
        choose(view(details, R.id.sp_receive_form), 1);
        type(details, R.id.et_price, "49.9");
        DelayAutoCompleteTextView sender = typeShop(details, "nosuch");
        assertFalse(button.isEnabled());

        sender = typeShop(details, "amaz");
        assertEquals(2, sender.getAdapter().getCount());
        sender.setText(sender.getAdapter().getItem(1).toString());
        assertTrue(button.isEnabled());
        assertEquals(details.getString(R.string.send), button.getText().toString());

        send(main, details);
        Map<String, String> stored = service.parcel("NEW42");
        assertEquals("amazon.de", stored.get("website"));
        assertEquals("49.9", stored.get("product_price"));
        assertEquals("2", stored.get("declaration_type"));
        ListView list = view(main, R.id.lv_packages);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("NEW42", ((Package) list.getAdapter().getItem(10)).getTrackingNumber());
    }

    private static DetailsActivity tap(MainActivity main, int position) {
        ListView list = view(main, R.id.lv_packages);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = nextStarted(main);
        assertTrue(intent.hasExtra("package"));
        return open(intent);
    }

    @Test
    public void editsDeclarationAndLockedParcelIsReadOnly() throws Exception {
        MainActivity main = main();
        DetailsActivity details = tap(main, 0);
        assertEquals("TRK1013US", AppTest.<android.widget.TextView>view(details, R.id.tv_tracking_code).getText().toString());
        assertEquals("162.5", AppTest.<android.widget.TextView>view(details, R.id.et_price).getText().toString());
        Button button = view(details, R.id.btn_declare);
        waitUntil(button::isEnabled);

        type(details, R.id.et_price, "170");
        choose(view(details, R.id.sp_receive_form), DetailsActivity.COURIER_SHIPPING_ID);
        send(main, details);
        Map<String, String> stored = service.parcel("TRK1013US");
        assertEquals("170.0", stored.get("product_price"));
        assertEquals("1", stored.get("shipping"));
        assertEquals("2", stored.get("service_center"));
        ListView list = view(main, R.id.lv_packages);
        assertEquals(170f, ((Package) list.getAdapter().getItem(0)).getProductPrice(), 0);
        assertEquals(10, list.getAdapter().getCount());

        DetailsActivity locked = tap(main, 8);
        assertEquals(View.GONE, AppTest.<View>view(locked, R.id.btn_declare).getVisibility());
        assertFalse(AppTest.<View>view(locked, R.id.tv_tracking_code).isEnabled());
    }
}
