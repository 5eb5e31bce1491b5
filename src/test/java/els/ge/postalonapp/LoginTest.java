package els.ge.postalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import els.ge.postalonapp.activities.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void logsInAndOpensTheMainPage() {
        MainActivity main = main();
        ListView list = view(main, R.id.lv_packages);
        assertNotNull(list.getAdapter());
        assertEquals(10, list.getAdapter().getCount());
    }
}
