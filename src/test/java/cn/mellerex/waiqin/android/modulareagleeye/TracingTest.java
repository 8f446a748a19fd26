/*
 * Drives the tracing screen under Robolectric from the start of reporting to its stop. The test
 * plants a last known GPS fix in the shadow LocationManager and starts reporting from the screen.
 * It then picks out the intent the app started for IntervalTracingService and runs that service by
 * hand. Finally it checks that the store's newest GPS report carries the login's mobile and the
 * planted coordinates, and stops reporting. The @Before step resets the tracing singleton so that
 * each test builds it against its own application.
 */
package cn.mellerex.waiqin.android.modulareagleeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.service.IntervalTracingService;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduTracingUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Store;
import standin.parts.AttendanceFaces;

/** Reporting starts, each position goes to the GPS server, reporting stops. */
public class TracingTest extends AppTest {

    /** The tracing singleton of an earlier test's app holds that app: this app process starts without one. */
    @Before
    public void freshTracing() {
        // The static field is reset by its name through reflection, so renaming it in
        // BaiduTracingUtils makes this setup step fail.
        ReflectionHelpers.setStaticField(BaiduTracingUtils.class, "instance", null);
    }

    @Test
    public void reportingSendsThePositionToTheGpsServerUntilStopped() {
        login(Store.TECH_MOBILE);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider and planting a last known fix gives the screen a position with no
        // location updates at all; the same coordinates are compared against the report at the
        // end.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.3502);
        fix.setLatitude(23.1249);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final Activity screen = openModule(AttendanceFaces.TRACING_ACTION);
        click(screen, R.id.btn_startgps);
        // The button label switching to the stop text is what the test treats as the sign that
        // reporting began.
        waitFor("reporting", () -> "停止上报".equals(text(screen, R.id.btn_startgps)));
        assertFalse(text(screen, R.id.coordlat).isEmpty());
        Intent report = null;
        // Drains every started-service intent the shadow application recorded and keeps the last
        // one aimed at IntervalTracingService, because Robolectric records started services but
        // does not run them.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (IntervalTracingService.class.getName().equals(i.getComponent().getClassName())) {
                report = i;
            }
        }
        assertNotNull("no position handed to IntervalTracingService", report);
        // Counting the reports first lets the wait below tell the new report apart from any
        // already stored.
        final int before = store().gpsReports().size();
        // startCommand(0, 1) passes no flags and start id 1, the first start of this service
        // instance.
        Robolectric.buildService(IntervalTracingService.class, report).create().startCommand(0, 1);
        waitFor("the GPS report", () -> store().gpsReports().size() > before);
        List<Store.GpsReport> reports = store().gpsReports();
        Store.GpsReport r = reports.get(reports.size() - 1);
        assertEquals(Store.TECH_MOBILE, r.mobile);
        // the service is handed Baidu coordinates; the GPS server gets the phone's own position
        assertEquals(fix.getLongitude(), r.longitude, 0.00001);
        assertEquals(fix.getLatitude(), r.latitude, 0.00001);
        // A second click on the same button toggles reporting off, and the label goes back to the
        // start text.
        click(screen, R.id.btn_startgps);
        waitFor("stopped", () -> "开始上报".equals(text(screen, R.id.btn_startgps)));
    }
}
