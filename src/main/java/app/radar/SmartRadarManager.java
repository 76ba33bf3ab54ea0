/*
 * Keeps map markers in step with a shared set of radar sites and chooses which site's radar layer
 * the map shows. Status broadcasts replace the site map and call refresh, which rebuilds markers
 * whose site moved or changed online state and then re-runs the camera check. On each camera idle,
 * the online site whose range box fits the visible region and lies nearest its centre becomes the
 * active layer, while a marker click zooms to that site's range instead. The camera and marker
 * callbacks do nothing until start sets running, and stop removes the markers and detaches the
 * camera listener.
 */
package app.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.MapLayerInfo;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.radar.SweepArmLength;
import com.belronor.android.framework.map.radar.SweepArmLengthUnit;
import com.belronor.android.framework.map.radar.SweepArmSpeed;

import com.sydania.news.R;
import app.map.util.GeoMath;
import app.map.util.ObjectHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the camera-idle listener by attachToMap and as the marker-click listener on every
 * marker update, so both map callbacks land here while running.
 */
public class SmartRadarManager implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

  /**
   * When true, the first marker build draws range boxes for online sites, rebuild reasons are
   * logged, and the receiver may start the moving-site test thread.
   */
  public static boolean debugEnabled = false;

  /** if not 0, draw transparent box at radar's observable range */
  public static double rangeScale = 0;
  /** if not 0, draw transparent box at radar's margin range */
  public static int rangeMargin = 0;

  /**
   * A layer counts as a radar layer when any of its attribute values equals this id; an empty
   * value makes setActiveLayer fall back to hasRadarLayer.
   */
  public static String targetRadarId = "0794";

  /** options to adjust DEV marker icons */
  public static int onIconRes = R.drawable.radar_on,
    offIconRes = R.drawable.radar_off,
    activeIconRes = R.drawable.radar_active;

  /** when set, hide offline radars that fall within another radar's vicinity */
  public static boolean hideNearby = false;

  /** default to this wide view value, override with {@link #isWideView(GoogleMap)} */
  private boolean wideView = true;
  /**
   * Threshold for isWideView: a visible region whose corner-to-corner distance exceeds this many
   * km is wide, so a 35 km diagonal is wide and a 12 km one is not.
   */
  public static double wideViewKm = 20;

  /**
   * Gates updateMarkers, onCameraIdle and onMarkerClick, and makes start a no-op when already set.
   */
  private boolean running = false;
  private final Context context;
  /**
   * Weak references so this manager does not keep the map view or the status manager alive.
   */
  private final WeakReference<WSIMapView> mapViewRef;
  private final WeakReference<RadarStatusManager> radarStatusRef;
  /**
   * Replaced on start and on every status broadcast; updateMarkers and the other readers lock on
   * whatever map object it holds at that moment.
   */
  private Map<String, RadarSite> radars;
  /**
   * Keyed by site layerId; each marker's tag holds the same layerId so radarForMarker can map a
   * click back to its site.
   */
  private final Map<String, Marker> markers = new HashMap<String, Marker>();
  private final StatusReceiver receiver = new StatusReceiver();

  private Listener listener;

  /**
   * Built from the resource ids on the first start, because creating bitmap descriptors needs the
   * map to be initialised.
   */
  private BitmapDescriptor onIcon;
  private BitmapDescriptor offIcon;
  private BitmapDescriptor activeIcon;

  /**
   * The WSIMapView to manage radars on.
   *
   * @throws java.lang.NullPointerException if the RadarStatusManager is not available
   */
  public SmartRadarManager(WSIMapView mapView) throws NullPointerException {
    context = mapView.getContext();
    mapViewRef = new WeakReference<WSIMapView>(mapView);
    RadarStatusManager tmpRadarStatusRef = mapView.getRadarStatusManager();
    if (tmpRadarStatusRef == null)
      throw new NullPointerException("Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
    radarStatusRef = new WeakReference<RadarStatusManager>(tmpRadarStatusRef);
    // Taken once here so the map is not null before start fetches it again.
    radars = radarStatusRef.get().getRadarSites();
    running = false;
  }

  /** returns true of markers were changed */
  private boolean updateMarkers() {
    boolean changes = false;
    // Returns false with no changes until the map is ready and the manager is running.
    if (getMapView().isMapReady() && running) {
      GoogleMap googleMap = getMapView().getGoogleMap();
      MapLayerInfo layerInfo = getMapView().getWSIMap().getCurrentLayerInfo();
      boolean wideView = isWideView(googleMap);
      synchronized(radars) {
        // Range boxes are drawn only on the build that starts from an empty marker set, so they
        // are not stacked again on later rebuilds.
        boolean firstRun = (markers.size() == 0 && debugEnabled);
        for (RadarSite radar : radars.values()) {
          String layerId = radar.layerId;
          LatLng loc = radar.location;
          Marker marker = markers.get(layerId);
          boolean rebuild = marker == null;
          if (!rebuild) {
            // The z-index doubles as a record of the online state the marker was built with: 2 for
            // online, 1 for offline.
            boolean wasOnline = (marker.getZIndex() == 2);
            double distance = GeoMath.distanceKm(marker.getPosition(), loc);
            // A marker is rebuilt when its site moved more than 1 km or its online state flipped;
            // smaller moves keep the old marker and its position.
            rebuild = distance > 1 || wasOnline != radar.isOnline();
            if (rebuild && debugEnabled) {
              if (distance > 1)
                MapLog.debug("SmartRadarManager", String.format("Moved from %f,%f to %f,%f", marker.getPosition().latitude, marker.getPosition().longitude, radar.location.latitude, radar.location.longitude));
              if (wasOnline != radar.isOnline())
                MapLog.debug("SmartRadarManager", String.format("Changed from %b to %b", wasOnline, radar.isOnline()));
            }
          }
          if (rebuild) {
            if (marker != null) {
              marker.remove();
              markers.remove(layerId);
            }
            // The overlay's layer name is preferred as the title; the site name is used when the
            // status manager has no overlay for this layer.
            RadarOverlay radarOverlay = radarStatusRef.get().getAttributes().get(radar.layerId);
            MarkerOptions opt = new MarkerOptions();
            opt.title(radarOverlay != null ? radarOverlay.layerName : radar.site)
              .snippet(String.format("Range %d km\nLast update:\n%s", radar.range, radar.lastUpdated))
              .position(loc)
              .zIndex(radar.isOnline() ? 2 : 1);
            marker = googleMap.addMarker(opt);
            marker.setTag(radar.layerId);
            markers.put(layerId, marker);
            // An offline site is hidden when any other site lies under 100 km away; online sites
            // are never hidden here.
            if (hideNearby && !radar.isOnline()) {
              // for offline radar, if another radar is nearby, then hide the marker
              for (RadarSite nearbyRadar : radars.values()) {
                if (nearbyRadar.equals(radar))
                  continue;
                if (GeoMath.distanceKm(nearbyRadar.location, loc) < 100) {
                  marker.setVisible(false);
                }
              }
            }
            if (firstRun && radar.isOnline()) {
              //! debug overlay for radar bounds
              if (rangeScale != 0)
                drawRangePolygon(googleMap, radar.toBounds(false, roundToInt(radar.range * rangeScale)), Color.BLUE);
              drawRangePolygon(googleMap, radar.toBounds(true, 0), Color.RED);
              if (rangeMargin != 0)
                drawRangePolygon(googleMap, radar.toBounds(true, rangeMargin), Color.GREEN);
            }
            changes = true;
          }
          // Styling runs for every site on every update, not only rebuilt ones, so icons and
          // opacity follow the current active layer and wide-view state.
          if (marker != null)
            styleMarker(marker, radar, wideView, layerInfo);
        }
        // Iterates a copy of the keys because entries are removed from markers inside the loop.
        Set<String> removedIds = new HashSet<String>(markers.keySet());
        for(String id : removedIds) {
          if (!radars.containsKey(id)) {
            markers.get(id).remove();
            markers.remove(id);
            changes = true;
          }
        }

      }
      // Set again after each update so marker clicks reach onMarkerClick even if another click
      // listener was installed meanwhile.
      googleMap.setOnMarkerClickListener(this);
    }
    MapLog.debug("SmartRadarManager", "updateMarkers changed=" + changes);
    return changes;
  }

  /**
   * Rounds a scaled range to whole km, so 230 km times a scale of 1.5 gives 345.
   */
  private static int roundToInt(double km) {
    return (int) Math.round(km);
  }

  private void drawRangePolygon(GoogleMap googleMap, LatLngBounds bounds, int color) {
    // edge1 is the north-west corner and edge2 the south-east one, so the polygon is closed as NW,
    // NE, SE, SW and back to NW.
    LatLng edge1 = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
    LatLng edge2 = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
    googleMap.addPolygon(new PolygonOptions()
      .add(edge1, bounds.northeast, edge2, bounds.southwest, edge1)
      .strokeColor(color));
  }

  /**
   * True only when all four corners of other fall inside bounds.
   */
  private static boolean containsAll(LatLngBounds bounds, LatLngBounds other) {
    LatLng edge1 = new LatLng(other.northeast.latitude, other.southwest.longitude);
    LatLng edge2 = new LatLng(other.southwest.latitude, other.northeast.longitude);
    return bounds.contains(other.northeast) && bounds.contains(other.southwest) &&
      bounds.contains(edge1) && bounds.contains(edge2);
  }

  /**
   * Tests only whether any corner of other lies inside bounds; two boxes that cross without a
   * corner inside the other count as not intersecting.
   */
  private static boolean intersects(LatLngBounds bounds, LatLngBounds other) {
    LatLng edge1 = new LatLng(other.northeast.latitude, other.southwest.longitude);
    LatLng edge2 = new LatLng(other.southwest.latitude, other.northeast.longitude);
    return bounds.contains(other.northeast) || bounds.contains(other.southwest) ||
      bounds.contains(edge1) || bounds.contains(edge2);
  }

  /** helper for updating state and sending events
   * @param changed true if radars were updated */
  private void refresh(boolean changed) {
    // Runs the follow-up steps when either the markers changed or the broadcast reported a status
    // change.
    if (updateMarkers() || changed) {
      String activeRadar = getMapView().getWSIMap().getCurrentLayerInfo().getDisplayValue();
      // The current layer's display value is looked up as a site key; when no site matches,
      // setActiveLayer gets null and falls back to the first matching layer.
      setActiveLayer(radars.get(activeRadar), true);
      // Re-runs the camera check so the active layer again follows the visible region after the
      // change.
      onCameraIdle();
      if (listener != null)
        listener.onRadarsChanged(radars.values());
    }
  }

  private LatLngBounds scaleBounds(LatLngBounds bounds, double scale) {
    // Any scale above 1 is inverted, so a width-to-height ratio of 2.0 and one of 0.5 both shrink
    // the box by half.
    if (scale > 1)
      scale = 1 / scale;
    LatLng center = bounds.getCenter();
    // Half-extents are measured from the centre and scaled, so a box of centre plus or minus 1
    // degree becomes plus or minus 0.5 degrees at scale 0.5.
    double diffLat = (bounds.northeast.latitude - center.latitude) * scale;
    double diffLng = (bounds.northeast.longitude - center.longitude) * scale;
    LatLng northeast = new LatLng(center.latitude + diffLat, center.longitude + diffLng);
    LatLng southwest = new LatLng(center.latitude - diffLat, center.longitude - diffLng);
    return LatLngBounds.builder().include(northeast).include(southwest).build();
  }

  private RadarSite radarForMarker(Marker marker) {
    String markerId = (String) marker.getTag();
    synchronized(radars) {
      return radars.get(markerId);
    }
  }

  /** this is the distance from the radar to the center of the map view */
  private double distanceToRadarKm(RadarSite radar, LatLngBounds bounds) {
    // Stays at Double.MAX_VALUE when the site's range does not fit the view, so onCameraIdle never
    // picks that site.
    double distance = Double.MAX_VALUE;
    LatLngBounds realBounds = radar.toBounds(false, roundToInt(radar.range * rangeScale));
    LatLngBounds marginBounds = radar.toBounds(true, rangeMargin);
    // rangeScale bounds must fit inside view, but margin bounds must NOT touch the map view
    boolean containsRadar = rangeScale != 0 ?
      !intersects(bounds, marginBounds) && containsAll(bounds, realBounds) :
      !intersects(bounds, marginBounds) && containsAll(marginBounds, bounds);
    if (containsRadar) {
      float[] results = new float[1];
      LatLng rloc = radar.location;
      LatLng mloc = bounds.getCenter();
      // Location.distanceBetween writes metres into results[0], which is divided by 1000 to give
      // km.
      Location.distanceBetween(rloc.latitude, rloc.longitude, mloc.latitude, mloc.longitude, results);
      distance = results[0] / 1000.0; // km
    }
    return distance;
  }


  private WSIMapView getMapView() {
    return mapViewRef.get();
  }

  private void removeAllMarkers() {
    synchronized (radars) {
      for (Marker marker : markers.values())
        marker.remove();
      markers.clear();
    }
  }


  /** @param active - the active radar or null to reset to the first available radar layer
   * @param forceUpdate - if changed, force layer update
   * @return layer reset to - MapLayerInfo or null if it didn't change */
  private MapLayerInfo setActiveLayer(RadarSite active, boolean forceUpdate) {
    MapLayerInfo layerInfo = getMapView().getWSIMap().getCurrentLayerInfo();
    if (active != null && active.isOnline()) {
      MapLog.debug("SmartRadarManager", "setActiveRadarLayer " + active.site);
      // The layer is switched when forced or when the current layer belongs to another site;
      // otherwise null tells callers that nothing changed.
      if (forceUpdate || !layerInfo.getDisplayValue().equals(active.layerId)) {
        RadarOverlay ol = radarStatusRef.get().getAttributes().get(active.layerId);
        SweepArmLength range = new SweepArmLength(SweepArmLengthUnit.KILOMETERS, active.range);
        // The overlay's overlay and zIndex fields are passed as the sweep start speed and start
        // time of the radar layer.
        SweepArmSpeed startSpeed = ol.overlay;
        float opacity = ol.opacity;
        LatLng location = active.location;
        int startTime = ol.zIndex;
        layerInfo = getMapView().setRadarLayer(active.layerId, ol.layerName, location, range, startSpeed, opacity, startTime);
        if (layerInfo != null) {
          return layerInfo;
        }
        // When setRadarLayer returns null, the method drops through to choosing the first radar
        // layer in the layer list.
        MapLog.error("SmartRadarManager", "Failed to set active radar layer " + active.site);
        // fall through to default
      } else {
        // current layer info is for this site
        return null;
      }
    }
    // no active radar layer set, so find the first matching radar layer
    List<MapLayerInfo> layers = getMapView().getWSIMap().getLayerInfos();
    if (layers == null || layers.size() == 0)
      return null;
    MapLayerInfo updatedLayer = null;
    for (MapLayerInfo info : layers) {
      boolean isTargetLayer = false;
      if (!TextUtils.isEmpty(targetRadarId)) {
        if (info.getAttributes() != null) {
          for (String site : info.getAttributes().values()) {
            if (ObjectHelper.areEqual(targetRadarId, site)) {
              isTargetLayer = true;
              break;
            }
          }
        }
      } else {
        isTargetLayer = hasRadarLayer(info);
      }
      if (isTargetLayer) {
        // Layers are compared by reference, so the current layer is set again only when a
        // different instance matches.
        if (layerInfo != info) {
          getMapView().getWSIMap().setCurrentLayerInfo(info);
        }
        // A layer is returned only on a reset with no site given; after a failed switch for a
        // site, null comes back even if the current layer changed.
        if (active == null)
          updatedLayer = info;
        break;
      }
    }
    return updatedLayer;
  }

  /** run only while a radar layer is shown or the layer is playing */
  public void onLayerChanged(MapLayerInfo layerInfo) {
    // An animated layer keeps the manager running even when it has no radar attribute; otherwise
    // it runs only on radar layers.
    boolean playing = layerInfo.getLayer().isAnimated();
    setRunning(hasRadarLayer(layerInfo) || playing);
  }

  /** use the radar's default opacity in wide view, otherwise set the layer fully opaque */
  public void applyLayerOpacity(boolean wideView, String radarLayerId, MapLayerInfo layerInfo) {
    RadarOverlay radarOverlay = radarStatusRef.get().getAttributes().get(radarLayerId);
    if (radarOverlay != null) {
      float desiredOpacity = wideView ? radarOverlay.opacity : 1.0f;
      // The layer is changed and refreshed only when its opacity differs, which avoids a layer
      // refresh on every marker styling pass.
      if (layerInfo.getLayer().getOpacity() != desiredOpacity) {
        layerInfo.getLayer().setOpacity(desiredOpacity);
        getMapView().getWSIMapController().refreshLayers();
      }
    }
  }

  @Override
  public void onCameraIdle() {
    if (getMapView().isMapReady() && running) {
      // closest radar controls the monitor
      MapLog.debug("SmartRadarManager", "cameraIde");
      GoogleMap googleMap = getMapView().getGoogleMap();
      LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
      // Only online sites are candidates; the one nearest the view centre among those whose range
      // fits the view wins.
      double distanceToClosestKm = Double.MAX_VALUE;
      RadarSite closestRadar = null;
      synchronized(radars) {
        for (RadarSite radar : radars.values()) {
          if (radar.isOnline()) {
            double distanceToRadarKm = distanceToRadarKm(radar, bounds);
            if (distanceToRadarKm < distanceToClosestKm) {
              distanceToClosestKm = distanceToRadarKm;
              closestRadar = radar;
            }
          }
        }
      }
      if (distanceToClosestKm != Double.MAX_VALUE) {
        MapLayerInfo updatedLayer = setActiveLayer(closestRadar, false);
        // A non-null result means the layer really switched, so the new site's info window is
        // shown once.
        if (updatedLayer != null) {
          Marker targetMarker = markers.get(closestRadar.layerId);
          showInfoBriefly(targetMarker);
        }
      } else {
        // With no candidate site, the layer resets to the first layer matching targetRadarId.
        setActiveLayer(null, false);
      }
      updateMarkers();
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Returning false lets the map run its default click handling, which shows the info window and
    // centres on the marker.
    if (!running)
      return false;
    GoogleMap googleMap = getMapView().getGoogleMap();
    // zoom in on the marker, not the existing map center
    Projection projection = googleMap.getProjection();
    // The marker position goes to screen pixels and back, so the camera targets the point under
    // the marker as the projection maps it.
    Point markerPixelPoint = projection.toScreenLocation(marker.getPosition());
    LatLng markerLatLng = projection.fromScreenLocation(markerPixelPoint);
    RadarSite radar = radarForMarker(marker);
    if (radar == null)
      return false;
    // Zooming needs a non-zero range and an online site; offline or zero-range sites are only
    // centred at the current zoom.
    boolean zoomToRadar = radar != null && radar.range * 1000 != 0 && radar.isOnline();
    if (zoomToRadar) {
      LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

      // zoom to an appropriate extents to show the range ring
      bounds = radar.toBounds(true, rangeMargin - 10);
      double view_ratio = getMapView().getWidth() / (double) getMapView().getHeight();
      bounds = scaleBounds(bounds, view_ratio);
      CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
      getMapView().getWSIMap().animateCamera(update, 200, null);
    } else {
      // just center on the clicked marker
      float zoom = googleMap.getCameraPosition().zoom;
      googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, zoom));
      // Returns before setActiveLayer, so clicking an offline or zero-range marker never changes
      // the layer.
      return true;
    }
    if (setActiveLayer(radar, false) != null) {
      // show the info snippet briefly
      showInfoBriefly(marker);
      updateMarkers();
    }
    return true;
  }

  public boolean isWideView(final GoogleMap googleMap) {
    // When the listener asks to keep the state, the last computed value is returned, which is true
    // before any computation.
    if (listener != null && listener.useWideView(this, getMapView().getGoogleMap()))
      return wideView;
    LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    double diag = GeoMath.distanceKm(bounds.northeast, bounds.southwest);
    // Stores the result so a later call that keeps the state returns this value.
    return wideView = (diag > wideViewKm);
  }

  /** attach to map and set to layer */
  public void attachToMap() {
    if (getMapView().isMapReady()) {
      // Order matters: the camera listener is set first, markers are built, the active layer is
      // picked, and finally onLayerChanged may stop the manager again when the current layer is
      // neither radar nor animated.
      getMapView().getWSIMap().setCameraIdleListener(this);
      // update now instead of waiting for a camera update
      updateMarkers();
      onCameraIdle();
      onLayerChanged(getMapView().getWSIMap().getCurrentLayerInfo());
    }
  }

  public boolean hasRadarLayer(MapLayerInfo layerInfo) {
    if (layerInfo != null && layerInfo.getAttributes() != null) {
      for(String radarId : layerInfo.getAttributes().values()) {
        if (ObjectHelper.areEqual(targetRadarId, radarId)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Starting happens only from a stopped state, while a false value always calls stop, even if
   * already stopped.
   */
  public void setRunning(boolean running) {
    if (running) {
      if (!this.running)
        start();
    } else {
      stop();
    }
  }

  /** Sets the site marker icon by its state (offline, online, online and active).
   *
   * If listener handles, then delegate. Otherwise, use default:
   * - opaque marker in wide view, almost transparent otherwise
   * - anchor-point at bottom center */
  public void styleMarker(Marker marker, RadarSite radarSite, boolean wideMap, MapLayerInfo layerInfo) {
    applyLayerOpacity(wideMap, radarSite.layerId, layerInfo);
    String active = layerInfo.getDisplayValue();
    // A site counts as active only when the current layer's display value equals its layerId and
    // it is online.
    boolean isActiveRadar = active.equals(radarSite.layerId) && radarSite.isOnline();

    // When the listener returns true, the default icon, alpha and anchor are skipped, but the
    // layer opacity above has already been applied.
    if (listener != null && listener.handleMarkerStyle(marker, radarSite, wideMap, isActiveRadar))
      return;

    marker.setIcon(radarSite.isOnline() ?
      (isActiveRadar ? activeIcon : onIcon)
      : offIcon);

    // Outside wide view the marker keeps its click target but is almost invisible, at 0.01 alpha.
    marker.setAlpha(wideMap ? 1 : 0.01f);
    marker.setAnchor(0.5f, 1.0f); //bottom center
  }

  /** simple utility to open the default info window for a short period  */
  public void showInfoBriefly(final Marker targetMarker) {
    if (targetMarker != null) {
      targetMarker.showInfoWindow();
      // The info window is hidden again after 1000 ms on the map view's thread.
      getMapView().postDelayed(new Runnable() {
        @Override
        public void run() {
          targetMarker.hideInfoWindow();
        }
      }, 1000);
    }
  }

  public void start() {
    if (running)
      return;
    MapLog.debug("SmartRadarManager", String.format("start Thread=%d", Thread.currentThread().getId()));
    if (onIcon == null) {
      onIcon = BitmapDescriptorFactory.fromResource(onIconRes);
      offIcon = BitmapDescriptorFactory.fromResource(offIconRes);
      activeIcon = BitmapDescriptorFactory.fromResource(activeIconRes);
    }
    // Refetched so markers reflect the status manager's current sites instead of those seen at
    // construction or before the last stop.
    radars = radarStatusRef.get().getRadarSites();
    LocalBroadcastManager.getInstance(context).registerReceiver(
      receiver, new IntentFilter("radarStatus"));
    // Set before attachToMap, whose updateMarkers and onCameraIdle calls do nothing while running
    // is false.
    running = true;
    attachToMap();
    if (receiver != null)
      receiver.resumeMover();
  }

  public void stop() {
    // Cleared first so any callback arriving during teardown returns early.
    running = false;
    MapLog.debug("SmartRadarManager", String.format("stop Thread=%d", Thread.currentThread().getId()));
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    if (getMapView().isMapReady()) {
      removeAllMarkers();
      getMapView().getWSIMap().setCameraIdleListener(null);
    }
    if (receiver != null)
      receiver.pauseMover();
  }

  private class StatusReceiver extends BroadcastReceiver {
    RadarMover mover;
    LatLng center;
    int angle = 0;
    Thread animator;

    /** just for testing */
    void startMover() {
      // Runs only in debug mode, with more than one site, and only once, because mover stays set
      // after the first start.
      if (debugEnabled && radars != null && radars.size() > 1 && mover == null) {
        mover = new RadarMover();
        RadarSite radar = radars.get("0856");
        center = radar.location;
        if (center != null)
          mover.start();
      }
    }

    /**
     * Restarts a mover created by an earlier broadcast; before the first broadcast nothing is
     * started.
     */
    public void resumeMover() {
      if (mover != null) {
        if (center != null)
          mover.start();
      }

    }

    public void pauseMover() {
      if (mover != null)
        mover.stop();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // update manager
      String msg = intent.getStringExtra("radarStatus");
      // Only the radarStatusChanged message forces refresh to fire events; other messages do so
      // only when markers changed.
      boolean changed = "radarStatusChanged".equals(msg);
      radars = radarStatusRef.get().getRadarSites();
      MapLog.debug("LocalReceiver", msg + " RadarStatus radars=" + radars.size());

      // debug-only radar movement
      startMover();
      refresh(changed);
    }

    class RadarMover implements Runnable {
      public void start() {
        // Interrupts any previous thread first so just one animator moves the sites.
        stop();
        animator = new Thread(this);
        animator.start();
      }

      public void stop() {
        if (animator != null)
          animator.interrupt();
      }

      @Override
      public void run() {
        // The loop ends when the sleep is interrupted, since Thread.sleep then throws
        // InterruptedException.
        while(!animator.isInterrupted()) {
          try {
            Thread.sleep(5000);
          } catch (InterruptedException e) {
            return;
          }
          boolean changed = false;
          RadarSite radar = radars.get("0856");
          if (radar != null) {
            // Steps 30 degrees every 5 s; at 30 degrees the site sits 0.5 degrees north and about
            // 0.866 degrees east of the saved centre.
            angle = (angle + 30) % 360;
            double radians = Math.toRadians(angle);
            double sin = Math.sin(radians), cos = Math.cos(radians);
            radar.location = new LatLng(center.latitude + sin, center.longitude + cos);
            // The moved site reports offline at 0 and 180 degrees, so marker rebuilds for a state
            // flip are exercised twice per turn.
            radar.status = (angle == 0 || angle == 180) ? "offline" : "online";
            changed = true;
          }
          radar = radars.get("0854");
          if (radar != null) {
            radar.status = "online";
            // The second site's range grows with the angle, from 100 up to 430.
            radar.range = angle + 100;
            changed = true;
          }
          if (changed) {
            // The refresh is posted to the map view's thread because markers and layers are
            // changed there, not on this animator thread.
            getMapView().post(new Runnable() {
              @Override
              public void run() {
                // test refresh
                refresh(true);
              }
            });
          }
        }
      }
    }
  }


  /**
   * Consulted in isWideView and styleMarker, and told of site changes from refresh; with no
   * listener set, the default wide-view test and marker style apply.
   */
  public interface Listener {
    /** return true to keep the current wide view state, otherwise bounds.diagonal > wideViewKm is inspected */
    boolean useWideView(SmartRadarManager manager, GoogleMap map);

    /** override this for custom handling of site marker styles,
     * return true if handled and further styling is not needed  */
    boolean handleMarkerStyle(Marker marker, RadarSite radarSite, boolean wideView, boolean isActiveRadar);

    /** called when site names or status are updated */
    void onRadarsChanged(java.util.Collection<RadarSite> radarSites);
  }

}
