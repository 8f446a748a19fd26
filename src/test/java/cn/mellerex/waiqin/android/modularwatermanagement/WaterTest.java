/*
 * Opens the water-source map as the manager, with a GPS fix set as the last known position. It
 * checks that the source named 体育西路消防栓 is listed and that 珠江取水点 is not, then marks a new source
 * and checks what the server stored for it.
 */
package cn.mellerex.waiqin.android.modularwatermanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class WaterTest extends AppTest {

    @Test
    public void nearbySourcesAreListedAndANewOneIsMarkedWhereThePhoneIs() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a fresh fix before the module opens, so the map
        // and the add form can read the phone's position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.3250);
        fix.setLatitude(23.1370);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        login(Store.MANAGER_MOBILE);
        final Activity map = openModule("cn.mellerex.modularwatermanagement");
        waitFor("the sources within 1 km", shows(map, "体育西路消防栓"));
        // 珠江取水点 must be left out; per the label of the wait above, only sources within 1 km are
        // listed.
        assertEquals(false, visibleTexts(map).toString().contains("珠江取水点"));

        // The title's right image switches the map to marking a position.
        click(map, R.id.common_title_right_imageview);
        waitFor("the position to mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Commit is clicked again on every poll, because the add form only opens once the
                // map has a position to mark.
                click(map, R.id.btn_commit_fullscreen);
                return shadowOf(map).peekNextStartedActivity() != null;
            }
        });
        final Activity add = follow(map);
        type(add, R.id.et_water_shuiyuanmingcheng, "天河路新消防栓");
        click(add, R.id.btn_commit_fullscreen);
        final NoticeTaskFaces faces = server.faces(NoticeTaskFaces.class);
        waitFor("the source saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The source saved last is taken from the end of the server's waters list.
        NoticeTaskFaces.Water w = faces.waters.get(faces.waters.size() - 1);
        assertEquals("天河路新消防栓", w.name);
        assertEquals("1", w.layerId);
        // The stored longitude must match the GPS fix to within 0.001 degrees.
        assertEquals(113.3250, w.longitude, 0.001);
    }
}
