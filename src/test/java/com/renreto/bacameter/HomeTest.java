/*
 * Checks the home fragment that MainActivity shows on start: the reader's code and name, a line
 * chart and a bar chart built from read customers, and the location display. That display starts
 * from the last known GPS position, passes each update on to Data_Bacaan, and stops taking updates
 * when its button is pressed or the screen is left. The test stores three read customers, two of
 * them transferred, and sets the last known position before it starts the activity.
 */
package com.renreto.bacameter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    @Test
    public void homeShowsReaderChartsAndLocation() {
        signIn();
        Db_Helper db = db();
        db.insertCatatan("00", "Normal", "Normal");
        db.insertCatatan("01", "Meter buram", "Meter buram");
        // Notes 00, 01 and 00, so the bar chart expects Normal 2 and Meter buram 1.
        String[][] read = {{"100101", "00"}, {"100102", "01"}, {"100103", "00"}};
        for (String[] r : read) {
            db.InsertCustomer(r[0], "Nama", "Alamat", "R1", "MA" + r[0], "A1", "RBM01", "012026", "2026-01-05",
                    "-0.41,116.98", "100", "90", "80", PM, "2000", "0", "0", "00", 1, "1");
            db.updateHasilBaca(r[0], "2026-01-05 08:00:00", "110", r[1], "-0.41,116.98", PM);
        }
        // Only two of the three are marked transferred; the line chart's first value asserted
        // below is 2.
        db.updateStTransfer("100101");
        db.updateStTransfer("100102");
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known position is what the screen shows before any update arrives.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-0.41, 116.98, 1000));

        MainActivity main = startMain();
        View v = shown(main).getView();
        assertEquals(PM, text(v, R.id.txtKdPm));
        assertEquals(NAMA, text(v, R.id.txtNmPm));
        LineData line = ((LineChart) v.findViewById(R.id.chartLine)).getData();
        assertEquals(new SimpleDateFormat("dd").format(new Date()), line.getXVals().get(0));
        assertEquals(2f, line.getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
        BarData bar = ((BarChart) v.findViewById(R.id.barLine)).getData();
        assertEquals("[Normal, Meter buram]", bar.getXVals().toString());
        assertEquals(2f, bar.getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
        assertEquals(1f, bar.getDataSetByIndex(0).getYVals().get(1).getVal(), 0);

        // The screen joins latitude and longitude with a comma and a space, while Data_Bacaan
        // keeps them as separate strings.
        assertEquals("-0.41, 116.98", text(v, R.id.koord));
        Data_Bacaan share = new Data_Bacaan(app);
        assertEquals("-0.41", share.getxKoord());
        assertEquals("116.98", share.getyKoord());
        // The button offers STOP while updates are running.
        assertEquals("STOP LOCATION UPDATES", text(v, R.id.btn2));
        // Each simulated position carries a later time than the one before it.
        gps.simulateLocation(fix(-0.42, 116.99, 60000));
        idle();
        assertEquals("-0.42, 116.99", text(v, R.id.koord));
        assertEquals("-0.42", share.getxKoord());

        // Once updates are stopped, a new position leaves the shown one unchanged.
        v.findViewById(R.id.btn2).performClick();
        assertEquals("START LOCATION UPDATES", text(v, R.id.btn2));
        gps.simulateLocation(fix(-0.43, 117.0, 120000));
        idle();
        assertEquals("-0.42, 116.99", text(v, R.id.koord));

        // leaving home ends its updates; coming back turns them on again
        v.findViewById(R.id.btn2).performClick();
        // Menu item 3 leaves home, so the position sent next must not reach Data_Bacaan.
        shadowOf(main).clickMenuItem(3);
        idle();
        gps.simulateLocation(fix(-0.44, 117.01, 180000));
        idle();
        assertEquals("-0.42", share.getxKoord());
        // Back returns to home, whose view is fetched again, and updates are running once more.
        main.onBackPressed();
        idle();
        v = shown(main).getView();
        assertEquals("STOP LOCATION UPDATES", text(v, R.id.btn2));
        gps.simulateLocation(fix(-0.45, 117.02, 240000));
        idle();
        assertEquals("-0.45, 117.02", text(v, R.id.koord));
    }

    /**
     * Builds a GPS location with the given coordinates and time in milliseconds.
     */
    private static Location fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
