/*
 * Checks DeviceUtils against a Robolectric device. One test gives the device a SIM operator, a GPS
 * last-known location and an installed package, and expects each read back. The other clears the
 * operator and the active network, and expects empty strings and connection type 0.
 */
package com.fentalix.adsdk.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device values an ad request carries, where the device has them and where it has not. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    /**
     * JUnit makes a new instance for each test, so each test reads the application Robolectric set
     * up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesTheDeviceHasAreRead() {
        // The operator code splits into MCC and MNC: "46001" gives "460" and "01", as asserted
        // below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.4);
        location.setLatitude(39.9);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);

        assertEquals("460", DeviceUtils.getMcc(app));
        assertEquals("01", DeviceUtils.getMnc(app));
        // getLocation returns the longitude first, then the latitude, each as a string.
        assertArrayEquals(new String[]{"116.4", "39.9"}, DeviceUtils.getLocation(app));
        // The package installed above is found, and a name never installed is not.
        assertTrue(DeviceUtils.checkAppInstalled(app, "com.example.installed"));
        assertFalse(DeviceUtils.checkAppInstalled(app, "com.example.absent"));
    }

    @Test
    public void valuesTheDeviceLacksComeBackEmpty() {
        // An empty operator code leaves nothing to split, so the MCC and the MNC both come back
        // empty.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals("", DeviceUtils.getMcc(app));
        assertEquals("", DeviceUtils.getMnc(app));
        // This test sets no location, so both slots are empty strings rather than null.
        assertArrayEquals(new String[]{"", ""}, DeviceUtils.getLocation(app));
        assertEquals("", DeviceUtils.getDeviceId(app));
        // With no active network, the connection type is 0.
        assertEquals(0, DeviceUtils.getConnectionType(app));
    }
}
