/*
 * Finds the device's last known location once on creation and turns it into an address line with
 * Geocoder, then shows that line. On send it returns the three values to the caller and closes.
 */
package com.quareto.sociax.t4.android.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Yuantuan.VCHome.R;

import java.util.List;

/**
 * The location screen: the device's last known location and its address, which the send button
 * returns as "latitude", "longitude" and "address" (empty when there is none).
 */
public class ActivityBaiduMap extends Activity {
    private double latitude;
    private double longitude;
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are asked, in the order the system lists them, and the first one
        // with a last known location wins.
        for (String provider : manager.getProviders(true)) {
            if (location == null) {
                location = manager.getLastKnownLocation(provider);
            }
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Geocoder throws on a network or service failure, which leaves address empty.
            try {
                List<Address> found = new Geocoder(this).getFromLocation(latitude, longitude, 1);
                // Only the first line of the first match is kept.
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                Log.w("ActivityBaiduMap", "no address: " + e);
            }
        }
        ((TextView) findViewById(R.id.tv_address)).setText(address.length() > 0 ? address : "无法获取到您的位置信息");
        findViewById(R.id.btn_send_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent even without a location, in which case latitude and longitude are 0 and
                // address is empty.
                setResult(RESULT_OK, new Intent().putExtra("latitude", latitude)
                        .putExtra("longitude", longitude).putExtra("address", address));
                finish();
            }
        });
    }
}
