/*
 * Wraps the platform LocationManager as one lazily created instance that holds a RUNNING or STOP
 * status and forwards location fixes to registered listeners. The varargs startFindLocations first
 * stops and resets, then passes the first enabled provider to the single-provider overload.
 * onLocationChanged forwards each fix to every SimpleLocationListener in the order they were
 * added.
 */
package com.training.service.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationSourceManager implements LocationListener {
    private static LocationSourceManager INSTANCE;

    private Context mContext;

    private Status mStatus;

    private float mMinDistanceChangeForUpdates;
    private long mMinTimeBwUpdates;

    private LocationManager mLocationManager;

    /**
     * Duplicates are allowed, so a listener added twice receives each location twice, and a single
     * remove drops one occurrence.
     */
    private List<SimpleLocationListener> listenersGPS = new ArrayList<>();

    private LocationSourceManager(Context context) {
        mContext = context;
        mStatus = Status.STOP;
        mMinDistanceChangeForUpdates = 0;
        mMinTimeBwUpdates = 0;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationSourceManager getInstance(Context context) {
        // Once the instance exists, later context arguments are ignored. The second check inside
        // the lock stops a thread that waited on the lock from creating another instance.
        if (INSTANCE == null) {
            synchronized (LocationSourceManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new LocationSourceManager(context);
            }
        }

        return INSTANCE;
    }

    public Status getStatus() {
        return mStatus;
    }

    private void notifyListeners(Location location) {
        for (SimpleLocationListener listener : listenersGPS) {
            listener.onLocationChanged(location);
        }
    }

    public void addLocationListener(SimpleLocationListener locationListener) {
        listenersGPS.add(locationListener);
    }

    public void removeLocationListener(SimpleLocationListener locationListener) {
        listenersGPS.remove(locationListener);
    }

    public boolean isEnabledProvider(String provider) {
        // A null system service makes every provider count as disabled.
        return mLocationManager == null ? false : mLocationManager.isProviderEnabled(provider);
    }

    public boolean isEnabledGPSProvider() {
        return isEnabledProvider(LocationManager.GPS_PROVIDER);
    }

    public boolean isEnabledNetworkProvider() {
        return isEnabledProvider(LocationManager.NETWORK_PROVIDER);

    }

    private Location getLastLocation(String... providers) {
        // This fallback at latitude and longitude 0 is returned when no enabled provider has a
        // last fix, so the result is never null.
        Location lastLocation = new Location("");
        lastLocation.setLatitude(0);
        lastLocation.setLongitude(0);
        long lastTime = 0;
        for (String provider : providers) {
            if (isEnabledProvider(provider)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // The newest fix by getTime wins across providers. For example, GPS at time 5000
                // and network at 7000 returns the network fix.
                if (location != null && location.getTime() > lastTime) {
                    lastTime = location.getTime();
                    lastLocation = location;
                }
            }
        }
        return lastLocation;
    }

    public Location getLastLocation() {
        return getLastLocation(getDefaultProviders());
    }

    public void startFindLocations(String... providers) {
        if (mLocationManager == null)
            return;

        // Stopping first unregisters this listener and sets STOP, so the status stays STOP if no
        // provider is enabled.
        stopFindLocations();

        // Provider order sets priority. With getDefaultProviders, GPS is used when enabled and
        // network otherwise, and the break keeps it to one provider.
        for (String provider : providers) {
            if (isEnabledProvider(provider)) {
                startFindLocations(provider);
                break;
            }
        }
    }

    public void startFindLocations(String locationManagerProvider) {
        if (mLocationManager == null || locationManagerProvider == null)
            return;

        // The status changes only for an enabled provider, so a disabled one leaves the status as
        // it was.
        if (isEnabledProvider(locationManagerProvider)) {
            mStatus = Status.RUNNING;
        }
    }

    public void stopFindLocations() {
        // removeUpdates takes this object because the manager itself is the registered
        // LocationListener.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(this);

        mStatus = Status.STOP;
    }

    /**
     * Each call returns a new array in GPS-then-network priority order.
     */
    public String[] getDefaultProviders() {
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    }

    // LocationListener
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        notifyListeners(location);
    }

    public enum Status {
        RUNNING, STOP
    }

    public interface SimpleLocationListener {
        void onLocationChanged(Location location);
    }
}
