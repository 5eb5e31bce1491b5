package els.ge.postalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import els.ge.postalonapp.activities.AddressesActivity;
import els.ge.postalonapp.activities.BaseActivity;
import els.ge.postalonapp.activities.DetailsActivity;
import els.ge.postalonapp.activities.LoginActivity;
import els.ge.postalonapp.activities.MainActivity;
import els.ge.postalonapp.activities.RegistrationActivity;
import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.models.Package;
import els.ge.postalonapp.models.User;
import els.ge.postalonapp.utils.Language;
import els.ge.postalonapp.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListAdapter parcels(MainActivity main) {
        return AppTest.<ListView>view(main, R.id.lv_packages).getAdapter();
    }

    @Test
    public void showsUserAndFirstPageOfParcels() throws Exception {
        MainActivity main = main();
        assertEquals("Nino Beridze", text(main.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(main.getString(R.string.balance, 25.5f), text(main.getWindow().getDecorView(), R.id.tv_balance));
        assertEquals(main.getString(R.string.debt, 3f), text(main.getWindow().getDecorView(), R.id.tv_debt));
        Parcel parcel = Parcel.obtain();
        User.getCurrent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(3f, User.CREATOR.createFromParcel(parcel).getDebt(), 0);
        ListAdapter parcels = parcels(main);
        assertEquals(10, parcels.getCount());
        View row = parcels.getView(0, null, null);
        assertEquals("TRK1013US", text(row, R.id.tv_tracking));
        assertEquals("asos.com", text(row, R.id.tv_shop));
        assertEquals("აშშ-ის საწყობი", text(row, R.id.tv_location));
        assertEquals(main.getString(R.string.declared), text(row, R.id.tv_declared));
        assertEquals(main.getString(R.string.not_declared), text(parcels.getView(1, null, null), R.id.tv_declared));
    }

    @Test
    public void endOfListBringsNextPageUntilNoneIsLeft() {
        MainActivity main = main();
        ListView list = view(main, R.id.lv_packages);
        list.setSelection(9);
        idle();
        assertEquals(13, list.getAdapter().getCount());
        int requests = service.requests;
        list.setSelection(12);
        idle();
        assertEquals(requests, service.requests);
    }

    @Test
    public void locationFilterShowsOnlyParcelsThereAndAllBringsThemBack() {
        MainActivity main = main();
        Spinner locations = view(main, R.id.sp_location);
        assertEquals(main.getString(R.string.all_locations), locations.getItemAtPosition(0).toString());
        int position = 0;
        while (((ListItem) locations.getItemAtPosition(position)).getId() != 3) position++;
        locations.setSelection(position);
        idle();
        ListAdapter parcels = parcels(main);
        assertEquals(3, parcels.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(3, ((Package) parcels.getItem(i)).getLocationStatus());
        }
        locations.setSelection(0);
        idle();
        assertEquals(10, parcels(main).getCount());
    }

    @Test
    public void addressesShowOneCardPerAddressWithRowsAndFlag() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_addresses);
        Intent next = nextStarted(main);
        AddressesActivity addresses = Robolectric.buildActivity(AddressesActivity.class, next).setup().get();
        idle();
        ViewGroup cards = view(addresses, R.id.user_addresses_list);
        assertEquals(2, cards.getChildCount());
        View card = cards.getChildAt(1);
        ViewGroup rows = card.findViewById(R.id.address_item);
        assertEquals(4, rows.getChildCount());
        assertEquals("Name: ", text(rows.getChildAt(0), R.id.address_item1));
        assertEquals("Nino Beridze PST1", text(rows.getChildAt(0), R.id.address_item2));
        assertNotNull(((ImageView) card.findViewById(R.id.address_image)).getDrawable());
    }

    @Test
    public void upArrowOnEachScreenLeadsToItsParent() {
        MainActivity main = main();
        main.add_click(null);
        Activity[] screens = {
                Robolectric.buildActivity(RegistrationActivity.class).setup().get(),
                Robolectric.buildActivity(DetailsActivity.class, nextStarted(main)).setup().get(),
                Robolectric.buildActivity(AddressesActivity.class).setup().get()};
        Class<?>[] parents = {LoginActivity.class, MainActivity.class, MainActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertTrue(shadowOf(screens[i]).clickMenuItem(android.R.id.home));
            assertEquals(parents[i].getName(),
                    NavUtils.getParentActivityIntent(screens[i]).getComponent().getClassName());
        }
    }

    @Test
    public void topUpOpensPaymentUrlAndAnErrorStatusIsShown() {
        MainActivity main = main();
        int requests = service.requests;
        main.pay_click(null);
        idle();
        assertNull(nextStarted(main));
        assertEquals(requests, service.requests);

        type(main, R.id.et_amount, "20");
        main.pay_click(null);
        idle();
        Intent pay = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("20.0", pay.getData().getQueryParameter("amount"));
        assertEquals("1", pay.getData().getQueryParameter("user_id"));
        assertEquals("25.50", service.user(MAIL).get("balance"));

        type(main, R.id.et_amount, "0");
        main.pay_click(null);
        idle();
        assertEquals("The amount must be more than zero", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodePassIsDrawnFromTheServiceCode() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_barcode);
        idle();
        ImageView barcode = view(main, R.id.iv_barcode);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("PST1-01001012345", new Code128Reader().decode(image).getText());
    }

    @Test
    public void languageChangeReloadsListsInThatLanguage() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_rus);
        idle();
        MainActivity recreated = (MainActivity) BaseActivity.getCurrent();
        assertEquals("Задекларирована", text(parcels(recreated).getView(0, null, null), R.id.tv_declared));
        shadowOf(recreated).clickMenuItem(R.id.action_eng);
        idle();
        assertEquals(Language.ENG, Settings.getCurrent().getLanguage());
        recreated = (MainActivity) BaseActivity.getCurrent();
        assertEquals("Declared", text(parcels(recreated).getView(0, null, null), R.id.tv_declared));
        assertEquals("USA warehouse", text(parcels(recreated).getView(0, null, null), R.id.tv_location));
        assertEquals("Tbilisi office", AppContext.ServiceCenters.get(1));
    }

    @Test
    public void logOutAndRefusedSessionReturnToLogin() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(Settings.getCurrent().getUser());

        Intent intent = nextStarted(logIn(MAIL, PASSWORD));
        AppContext.clearLists();
        service.reset();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(Settings.getCurrent().getUser());
    }
}
