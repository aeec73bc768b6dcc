/*
 * Runs the map screen where the user picks a spot by panning the camera, whose target stands for
 * the chosen place. Camera changes record the target and, when no saved address is current and no
 * drag is in progress, ask MapPresenter to reverse-geocode it; the answer comes back through
 * onLoadAddressSuccess or onLoadAddressFailed and fills the address label. Saved delivery
 * addresses live in an activity-scoped DeliveryAddressViewModel and are drawn as markers; tapping
 * one, or landing within 100 m of one after a jump to the device position, makes it current, and
 * panning far enough from it drops it again. The deliver and collect buttons route to a restaurant
 * list, a menu or the address editor, depending on AppConfigDTO flags and on whether the spot lies
 * outside the delivery zone. onMapReady must run before any camera or marker work, since every
 * such step reads mMap.
 */
package ie.welvitec.welvitec_android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.welvitec.welvitec_android.MainActivity;
import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO;
import ie.welvitec.welvitec_android.features.address.model.AddressExtensionKt;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;
import ie.welvitec.welvitec_android.features.deliveryaddress.view.DeliveryAddressFragment;
import ie.welvitec.welvitec_android.fragment.menu.menu.MenuFragment;
import ie.welvitec.welvitec_android.fragment.restaurans.RestaurantsFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.LocationSingleton;
import ie.welvitec.welvitec_android.model.net.DataDeliveryDto;
import ie.welvitec.welvitec_android.model.net.DeliveryType;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import ie.welvitec.welvitec_android.presentation.GetDeliveryLocationPresenter;
import ie.welvitec.welvitec_android.presentation.MapPresenter;
import ie.welvitec.welvitec_android.presentation.view.GetDeliveryLocationMvpView;
import ie.welvitec.welvitec_android.presentation.view.MapMvpView;
import ie.welvitec.welvitec_android.util.DecreaseTextSize;
import ie.welvitec.welvitec_android.util.EventTrackerUtils;
import ie.welvitec.welvitec_android.util.PreferencesUtils;
import ie.welvitec.welvitec_android.util.RxUtils;
import ie.welvitec.welvitec_android.view.TouchWrapperView;
import ie.welvitec.welvitec_android.view_model.CuisineTypeViewModel;
import ie.welvitec.welvitec_android.view_model.DeliveryAddressViewModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Serves two MVP views: MapMvpView receives geocoding and add-address results from MapPresenter,
 * and GetDeliveryLocationMvpView receives the saved-address list from
 * GetDeliveryLocationPresenter.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, MapMvpView, GetDeliveryLocationMvpView {
    /**
     * Argument key for a JSON array of DeliveryAddressDto, parsed with Gson in initActions.
     */
    public static final String ARG_LIST_DELIVERY_ADDRESSES = "listDeliveryAddresses";
    public static final String ARG_CURRENT_DELIVERY_ID = "currentDeliveryId";
    /**
     * Argument key for a boolean that makes the first camera move animate rather than jump.
     */
    public static final String ARG_ANIMATE_FIRST_OPEN_MAP = "animateMapFirtsOpen";
    /**
     * Passed as the accuracy to autoSelectPosition and compared with Location.distanceTo, so it is
     * in meters.
     */
    protected static final float DEFAULT_ACCURACY = 100f;
    /**
     * Same string as ARG_CURRENT_DELIVERY_ID, but read from the saved-state bundle in onCreateView
     * rather than from the arguments.
     */
    protected static final String ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID = "currentDeliveryId";
    /**
     * True while a saved address is current; set in setThisAddressIsCurrent and cleared in
     * looseExistingDeliveryPlace, and it stops camera moves from requesting a new address.
     */
    protected boolean mInDeliveryAddress;
    protected GoogleMap mMap;
    /**
     * Last usable geocoded address, or one rebuilt from a saved address; becomes null when a
     * lookup fails outside the auto-return path.
     */
    protected Address mCurrentAddress;
    protected Geocoder mGeoCoder;
    /**
     * The saved address now selected, or null when the camera target is a free spot.
     */
    protected DeliveryAddressDto mCurrentExistingDeliveryAddress;
    /**
     * Camera target at the moment the last address request was sent; returnCameraPreviousPosition
     * animates back to it.
     */
    protected LatLng mLastLocation;

    /**
     * Id of the saved address to restore or to leave without a marker; 0 means none, because only
     * values above 0 are matched.
     */
    protected int mPreviousCurrentDeliveryId;
    @Nullable
    @BindView(R.id.emptyViewEditAddress)
    View emptyView;
    @BindView(R.id.addressTextView)
    TextView mAddressTextView;
    @Nullable
    @BindView(R.id.editDeliveryAddress)
    View mEditDeliveryAddress;
    @Nullable
    @BindView(R.id.logo)
    View mLogo;
    @Nullable
    @BindView(R.id.deliverHereButton)
    Button mDeliveryHereButton;
    @Nullable
    @BindView(R.id.pickupHereButton)
    Button mPickupHereButton;
    @Nullable
    @BindView(R.id.flags)
    View mFlags;
    @Nullable
    @BindView(R.id.labelLayout)
    View mLabelLayout;
    @Nullable
    @BindView(R.id.labelShadowImageView)
    View mLabelShadow;
    @Nullable
    @BindView(R.id.imgIsSavedDelivery)
    ImageView mPointIsSavedDeliveryAddress;
    @BindView(R.id.myPosition)
    ImageView mViewMyPosition;
    @BindView(R.id.mapTouchWrapper)
    TouchWrapperView mMapTouchWrapper;
    /**
     * Starts at (0, 0) rather than null so the equals check in requestUpdateAddress always has an
     * object to call.
     */
    protected LatLng mCurrentLocation = new LatLng(0, 0);
    @InjectPresenter
    GetDeliveryLocationPresenter mGetDeliveryLocationPresenter;
    @InjectPresenter
    MapPresenter mMapPresenter;
    /**
     * Set for each geocoded position from the app config; switches the deliver button label and
     * sends onDeliverHere down the add-address path.
     */
    private boolean mIsMarkerOutsideDeliveryZone = false;
    private Handler mhandlerForAddressRequest;
    private DeliveryAddressViewModel deliveryAddressViewModel;
    /**
     * A single listener instance, registered with the map in onMapReady.
     */
    private final CameraChangeListener mCameraChangeListener = new CameraChangeListener();

    public MapFragment() {
    }

    /**
     * Plain Euclidean distance, used both on screen pixels and on raw latitude/longitude degrees;
     * for (0,0) and (3,4) it returns 5.
     */
    private static double getDistance(double x1, double y1, double x2, double y2) {
        double diffX = x2 - x1;
        double diffY = y2 - y1;
        return (Math.sqrt((diffX * diffX) + (diffY * diffY)));
    }

    /**
     * The view model comes from the activity, so its address list is shared with other fragments
     * there; each list change redraws the markers while this fragment's lifecycle is active.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deliveryAddressViewModel = ViewModelProviders.of(getActivity()).get(DeliveryAddressViewModel.class);

        deliveryAddressViewModel.observe(this, deliveryAddressDtos -> {
            setExistingDeliveryAddressesOnMap();
        });
    }

    /**
     * Puts the toolbar over the map with a transparent background, then sets the collect button
     * text from the config.
     */
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mNavigationHandler.setToolbarMode(NavigationHandler.ToolbarMode.OVERLAP);
        mToolbar.setBackgroundResource(android.R.color.transparent);
        mToolbar.setLongClickable(true);

        updateCollectButtonText();
    }

    /**
     * Picks the collect button label from the dine-in and pickup flags, with null flags counted as
     * false. Dine-in with pickup gives Collect_DineIn; dine-in alone gives Dine_In; pickup alone
     * or neither gives Collect. A missing config also gives Collect.
     */
    private void updateCollectButtonText() {
        AppConfigDTO config = AppSettings.getInstance().getAppConfig();
        if (config == null) {
            Log.e("", "server's config from settings is null");
            mPickupHereButton.setText(getResources().getString(R.string.Collect));
            return;
        }
        boolean isDineIn = (config.getDineInEnabled() == null) ? false : config.getDineInEnabled();
        boolean isPickup = (config.getPickupEnabled() == null) ? false : config.getPickupEnabled();

        String text;
        if (isDineIn && isPickup) {
            text = getResources().getString(R.string.Collect_DineIn);
        } else if (isDineIn && !isPickup) {
            text = getResources().getString(R.string.Dine_In);
        } else {
            text = getResources().getString(R.string.Collect);
        }
        mPickupHereButton.setText(text);
    }

    /**
     * A saved id of -1 means nothing was saved. When the id is not yet in the shared list, for
     * example before addresses load, it is kept in mPreviousCurrentDeliveryId so
     * onDeliveryLocationLoadSuccess can match it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventTrackerUtils.logOpenMapScreen();
        if (savedInstanceState != null) {
            int savedDeliveryId = savedInstanceState.getInt(ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID, -1);
            if (savedDeliveryId >= 0) {
                mCurrentExistingDeliveryAddress = findAddressById(savedDeliveryId);
                if (mCurrentExistingDeliveryAddress == null) {
                    mPreviousCurrentDeliveryId = savedDeliveryId;
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The edit button and the empty area both end in editDeliveryAddress, since editAddress only
     * adds the same zone check first.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RxUtils.click(mDeliveryHereButton, click -> onDeliverHere());
        RxUtils.click(mPickupHereButton, click -> onPickupHere());
        RxUtils.click(mEditDeliveryAddress, click -> editDeliveryAddress());
        RxUtils.click(emptyView, click -> editAddress());
        RxUtils.click(mViewMyPosition, click -> moveToCurrentPosition());
    }

    private void moveToDublinStub(View view) throws Exception {
        moveCameraToPosition(new LatLng(AppSettings.DUBLIN_LOCATION_STUB.getLatitude(), AppSettings.DUBLIN_LOCATION_STUB.getLongitude()));
        mChangePositionAutomatically = false;
    }

    /**
     * The flags view is optional in the layout, so tinting is skipped when it is not bound.
     */
    @Override
    protected void mapViews(View v) {
        super.mapViews(v);
        if (mFlags == null) return;
        TintBackgroundColor(getActivity(), mFlags.getBackground(), R.color.primary);
    }

    /**
     * The map arrives asynchronously through onMapReady, so code that runs before that point has
     * to cope with mMap being null.
     */
    @Override
    protected void initActions(Bundle savedInstanceState) {
        mGeoCoder = new Geocoder(getActivity(), Locale.ENGLISH);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // ACTION_DOWN sets mDragging, which keeps camera changes from requesting addresses
        // mid-drag, and hides the controls. On release, controls come back if a saved address is
        // current; otherwise an address is requested for the spot where the camera settled.
        mMapTouchWrapper.setWrapperTouchListener(drag -> {
            switch (drag) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    setVisibilityControls(View.GONE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    mDragging = false;
                    if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null) {
                        setVisibilityControls(View.VISIBLE);
                    } else {
                        requestUpdateAddress();
                    }
                    break;
                // While a saved address is current, every move compares the camera target with the
                // saved point in screen pixels and drops the address once the gap reaches the
                // threshold; any other move stops the camera from following GPS.
                case MotionEvent.ACTION_MOVE:
                    if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null
                            && mMap.getCameraPosition().target != null) {
                        Point currentPos = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
                        Point deliveryPos = mMap.getProjection().toScreenLocation(new LatLng(
                                mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(),
                                mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
                        verifyDistanceBetweenCurrentAndDeliveryLocation(currentPos.x, currentPos.y, deliveryPos.x, deliveryPos.y);
                    } else {
                        mChangePositionAutomatically = false;
                    }
                    break;
            }
        });
        // The GPS button is only switched on here; onResume sets it either way.
        if (LocationSingleton.getInstance().isGPSLocationExist()) {
            setModeImageAvailableGPS(true);
        }
        setVisibilityViewIsSavedAddress(View.INVISIBLE);


        // Arguments are cleared once read, so a later pass through this method finds them empty
        // and keeps the state it already has. When present, they override the id restored in
        // onCreateView.
        if (getArguments() != null && !getArguments().isEmpty()) {

            mAnimateCameraInFirstOpen = getArguments().getBoolean(ARG_ANIMATE_FIRST_OPEN_MAP, false);

            String deliveryAddressesJSON = getArguments().getString(MapFragment.ARG_LIST_DELIVERY_ADDRESSES);
            if (deliveryAddressesJSON != null && !deliveryAddressesJSON.isEmpty()) {
                // The anonymous TypeToken subclass captures the generic List type so Gson can
                // build DeliveryAddressDto elements.
                Type listType = new TypeToken<List<DeliveryAddressDto>>() {
                }.getType();
                deliveryAddressViewModel.setList(new Gson().fromJson(deliveryAddressesJSON, listType));
            }

            // A missing id reads as 0, which means no saved address is to be restored.
            mPreviousCurrentDeliveryId = getArguments().getInt(MapFragment.ARG_CURRENT_DELIVERY_ID, 0);

            getArguments().clear();
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_top);
        mLogo.startAnimation(anim);
        redrawByConfig();

        //Dims the address text while the edit area is pressed
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the event unconsumed, so the click handler wired in
            // onViewCreated still fires.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mAddressTextView.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mAddressTextView.setAlpha(1f);
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Hide button which is not available in the restaurant config
     */
    private void redrawByConfig() {
        // A missing config leaves both buttons visible; a null flag counts as disabled, so an
        // absent pickup flag hides the collect button.
        AppConfigDTO conf = AppSettings.getInstance().getAppConfig();
        if (conf == null) return;
        if (conf.getPickupEnabled() == null || !conf.getPickupEnabled()) {
            mPickupHereButton.setVisibility(View.GONE);
        }
        if (conf.getDeliveryEnabled() == null || !conf.getDeliveryEnabled()) {
            mDeliveryHereButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a GPS fix because the server query is made for the device position; the result arrives
     * in onDeliveryLocationLoadSuccess.
     */
    public void reloadAddresses() {
        if (!LocationSingleton.getInstance().isGPSLocationExist()) {
            return;
        }
        double latitude = LocationSingleton.getInstance().getLocation().getLatitude();
        double longitude = LocationSingleton.getInstance().getLocation().getLongitude();

        mGetDeliveryLocationPresenter.getDeliveryLocation(latitude, longitude);
    }

    /**
     * The current saved id is copied before the null-map return so it survives even when the map
     * is not ready yet.
     */
    private void setExistingDeliveryAddressesOnMap() {
        if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null) {
            mPreviousCurrentDeliveryId = mCurrentExistingDeliveryAddress.getDeliveryLocationId();
        }
        if (mMap == null) return;

        // clear removes every marker, so the full set is redrawn from the list each time.
        mMap.clear();

        for (DeliveryAddressDto deliveryPoint : deliveryAddressViewModel.getAddressList()) {
            // The current saved address gets no marker; with the id at 0, every address is drawn.
            if (mPreviousCurrentDeliveryId > 0 && mPreviousCurrentDeliveryId == deliveryPoint.getDeliveryLocationId()) continue;
            // The snippet carries the id as text, for example "42", which the marker click handler
            // turns back into an int.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(deliveryPoint.getCoordinates().getLatitude(), deliveryPoint.getCoordinates().getLongitude()))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    .anchor(0.5f, 1.0f)
                    .snippet(deliveryPoint.getDeliveryLocationId() + ""));
        }
    }

    /**
     * Reloads addresses, refreshes the deliver label for the stored zone flag and registers the
     * GPS listener, which onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        animateLogo();
        reloadAddresses();
        onMarkerPositionChanged();
        LocationSingleton.getInstance().addLocationListener(mConnectGPSListener);
        setModeImageAvailableGPS(LocationSingleton.getInstance().isGPSLocationExist());
    }

    /**
     * basic animation logo
     */
    private void animateLogo() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_top);
        mLogo.startAnimation(anim);
    }

    /**
     * Only a saved address id is kept; a free geocoded spot is not restored after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null) {
            outState.putInt(ARG_SAVE_INSTANCE_CURRENT_DELIVERY_ID, mCurrentExistingDeliveryAddress.getDeliveryLocationId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Works in whole pixels: the distance and the dimension are both truncated to int. For points
     * (100,100) and (160,180) the distance is 100, so a threshold of 80 drops the saved address
     * and one of 120 keeps it.
     */
    private void verifyDistanceBetweenCurrentAndDeliveryLocation(int currentPositionX, int currentPositionY, int deliveryLocationPositionX, int deliveryLocationPositionY) {
        int distance = (int) getDistance(currentPositionX, currentPositionY, deliveryLocationPositionX, deliveryLocationPositionY);
        int maxDistance = (int) getResources().getDimension(R.dimen.max_Distance_Current_And_Delivery_Adress);
        if (distance >= maxDistance) {
            looseExistingDeliveryPlace();
        }
    }

    /**
     * Does nothing outside the zone. A current saved address opens the editor for that address;
     * otherwise the geocoded spot opens as a new address, and with neither nothing opens.
     */
    private void editDeliveryAddress() {
        if (mIsMarkerOutsideDeliveryZone) {
            return;
        }
        if (mCurrentExistingDeliveryAddress != null) {
            openDeliveryFragment(mCurrentExistingDeliveryAddress, false);
        } else if (mCurrentAddress != null) {
            openDeliveryFragment(generateCurrentDeliveryAddress(mCurrentAddress), true);
        }
    }

    public void editAddress() {
        if (mIsMarkerOutsideDeliveryZone) {
            return;
        }
        editDeliveryAddress();
    }

    /**
     * Prefers the shared GPS fix and falls back to the map's own location layer. With no position,
     * the button is shown as unavailable.
     */
    public void moveToCurrentPosition() {
        LatLng currentLocation = null;

        if (LocationSingleton.getInstance().isGPSLocationExist()) {
            currentLocation = new LatLng(LocationSingleton.getInstance().getLocation().getLatitude(),
                    LocationSingleton.getInstance().getLocation().getLongitude());
        } else {
            if (mMap != null) {
                Location myLocation = mMap.getMyLocation();
                if (myLocation != null) {
                    currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
            }
        }

        if (currentLocation == null) {
            setModeImageAvailableGPS(false);
        } else {
            // Drops the saved address first, then sets mAutoSelectPlace so the next camera change
            // looks for a saved address within 100 m, zooms to 18 and resumes following GPS.
            looseExistingDeliveryPlace();
            mAutoSelectPlace = true;
            zoomInToPosition(currentLocation);
            mChangePositionAutomatically = true;
        }
    }

    /**
     * Takes the first address in list order within the accuracy radius: with 100 m, an address 60
     * m away is selected and one 150 m away is not. It becomes current, its marker is removed, and
     * the camera animates to it.
     */
    private void autoSelectPosition(Location selectedPosition, float accuracy) {
        List<DeliveryAddressDto> topList = deliveryAddressViewModel.getAddressList();
        for (DeliveryAddressDto topAddress : topList) {
            float distance = selectedPosition.distanceTo(topAddress.getLocation());
            if (distance <= accuracy) {
                setThisAddressIsCurrent(topAddress);
                setExistingDeliveryAddressesOnMap();
                mAnimateCameraInFirstOpen = true;
                moveCameraToPosition(topAddress.getLatLng());
                // moveCameraToPosition clears this flag itself only when it animates, so it is
                // reset here for the case where the map is null.
                mAnimateCameraInFirstOpen = false;
                // Navigation happens only for an address flagged for auto-select: a config that
                // sets the delivery list flag explicitly to false goes straight to the menu;
                // anything else opens the restaurant list.
                if (topAddress.getAutoSelectThisLocation() != null && topAddress.getAutoSelectThisLocation()) {
                    if (AppSettings.getInstance().getAppConfig() != null
                            && AppSettings.getInstance().getAppConfig().getDisplayDeliveryRestaurantListScreen() != null
                            && !AppSettings.getInstance().getAppConfig().getDisplayDeliveryRestaurantListScreen()) {
                        openMenuRestaurantFragment(topAddress);
                    } else {
                        openRestaurantDeliveryFragment(topAddress);
                    }
                }
                break;
            }
        }


    }

    /**
     * Holds the last choice made on this screen: DELIVERY_OPEN, PICKUP_OPEN, or UNKNOWN_OPEN
     * before any choice.
     */
    protected int previousOpened = 3;
    private final int DELIVERY_OPEN = 1;
    private final int PICKUP_OPEN = 2;
    private final int UNKNOWN_OPEN = 3;

    /**
     * True only during onAddressFound's call into onAddressNotFound, making that call move the
     * camera back instead of clearing mCurrentAddress.
     */
    protected boolean mNeedAutoReturnMap;
    protected boolean mDragging;
    /**
     * While true, GPS updates and the first animated move may pull the camera to the device
     * position; a manual drag or choosing a saved address turns it off.
     */
    protected boolean mChangePositionAutomatically = true;
    /**
     * One-shot switch: the next moveCameraToPosition animates and then resets it.
     */
    protected boolean mAnimateCameraInFirstOpen;
    protected boolean mAnimateFinished;
    /**
     * One-shot request handled and cleared by the next camera change.
     */
    protected boolean mAutoSelectPlace;
    /**
     * The address sent to the server in onDeliverHere, kept so the add-success callback can attach
     * the new id to it.
     */
    private DeliveryAddressDto mAddressBeingAdded;

    /**
     * Outside the zone, the address is built from the geocoded spot, or left blank with camera
     * coordinates, padded with "-" and sent to the server; navigation waits for
     * onDeliveryAddressAddSuccess.
     */
    private void onDeliverHere() {
        EventTrackerUtils.logDeliverySelected();
        if (mIsMarkerOutsideDeliveryZone) {

            if (mCurrentExistingDeliveryAddress == null) {
                mCurrentExistingDeliveryAddress = mCurrentAddress == null ? generateEmptyDeliveryAddress() : generateCurrentDeliveryAddress(mCurrentAddress);
            }
            mCurrentExistingDeliveryAddress = fixAddressForOutsideDelivery(mCurrentExistingDeliveryAddress);
            mAddressBeingAdded = mCurrentExistingDeliveryAddress;
            mMapPresenter.addDeliveryLocation(mCurrentExistingDeliveryAddress);

        } else if (mCurrentExistingDeliveryAddress != null) {
            AppConfigDTO config = AppSettings.getInstance().getAppConfig();
            // The restaurant list is shown unless the config exists and sets the flag explicitly
            // to false: null config gives true, null flag gives true, true gives true, false gives
            // false.
            boolean restaurantEnable = !(config != null && config.getDisplayDeliveryRestaurantListScreen() != null && !config.getDisplayDeliveryRestaurantListScreen());

            if (restaurantEnable) {
                openRestaurantDeliveryFragment(mCurrentExistingDeliveryAddress);
            } else {
                openMenuRestaurantFragment(mCurrentExistingDeliveryAddress);
            }
        } else {
            // With no saved address inside the zone, the editor opens to create one.
            openDeliveryFragment(mCurrentAddress == null ? generateEmptyDeliveryAddress()
                    : generateCurrentDeliveryAddress(mCurrentAddress), true);

        }
        previousOpened = DELIVERY_OPEN;
        PreferencesUtils.saveIsDelivery(getActivity(), true);
    }

    /**
     * Fills the empty fields of an address outside the delivery zone with "-".
     */
    private DeliveryAddressDto fixAddressForOutsideDelivery(DeliveryAddressDto deliveryAddressDto) {
        // Changes the given object in place and returns it; TextUtils.isEmpty treats null and ""
        // alike. The state field is not padded.
        if (TextUtils.isEmpty(deliveryAddressDto.getAddressString())) {
            deliveryAddressDto.setAddressString("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getBuilding())) {
            deliveryAddressDto.setBuilding("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getStreet())) {
            deliveryAddressDto.setStreet("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getTown())) {
            deliveryAddressDto.setTown("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getPostCode())) {
            deliveryAddressDto.setPostCode("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getFullAddressJson())) {
            deliveryAddressDto.setFullAddressJson("-");
        }
        if (TextUtils.isEmpty(deliveryAddressDto.getDeliveryInstructions())) {
            deliveryAddressDto.setDeliveryInstructions("-");
        }
        return deliveryAddressDto;
    }

    /**
     * Uses the GPS position rather than the camera target, and makes it the app's current address
     * before navigating. A config that sets the pickup list flag explicitly to false opens the
     * menu; otherwise the pickup restaurant list opens.
     */
    public void onPickupHere() {
        EventTrackerUtils.logCollectionSelected();
        DeliveryAddressDto address = new DeliveryAddressDto();
        Location location = LocationSingleton.getInstance().getLocation();
        address.setCoordinates(location.getLatitude(), location.getLongitude());
        AppSettings.getInstance().setCurrentAddress(address);
        if (AppSettings.getInstance().getAppConfig() != null &&
                AppSettings.getInstance().getAppConfig().getDisplayPickupRestaurantListScreen() != null &&
                !AppSettings.getInstance().getAppConfig().getDisplayPickupRestaurantListScreen()) {
            openMenuRestaurantFragment(address);
        } else {
            openRestaurantPickupFragment(address);
        }
        previousOpened = PICKUP_OPEN;
        PreferencesUtils.saveIsDelivery(getActivity(), false);
    }

    /**
     * An empty street shows Unknown_Place. The pending geocode is cancelled so a late result
     * cannot replace the saved address's label, and GPS following stops.
     */
    public void setThisAddressIsCurrent(DeliveryAddressDto address) {
        mInDeliveryAddress = true;
        mCurrentExistingDeliveryAddress = address;
        String seletedAddres = mCurrentExistingDeliveryAddress.getStreet();
        if (seletedAddres.isEmpty()) {
            setAddressToTextView(getString(R.string.Unknown_Place));
        } else {
            setAddressToTextView(seletedAddres);
        }

        mMapPresenter.cancelUpdateAddress();
        setVisibilityControls(View.VISIBLE);
        setVisibilityViewIsSavedAddress(View.VISIBLE);
        mChangePositionAutomatically = false;
        AppSettings.getInstance().setCurrentAddress(address);
    }

    /**
     * The id is reset to 0 before the redraw so the address that was current gets its marker back.
     */
    private void looseExistingDeliveryPlace() {
        mInDeliveryAddress = false;
        mCurrentExistingDeliveryAddress = null;
        mPreviousCurrentDeliveryId = 0;
        setVisibilityViewIsSavedAddress(View.INVISIBLE);
        setExistingDeliveryAddressesOnMap();
        AppSettings.getInstance().setCurrentAddress(null);
    }

    /**
     * Text fields come from mCurrentAddress and coordinates from the argument; every caller here
     * passes mCurrentAddress, so both come from the same object.
     */
    public DeliveryAddressDto generateCurrentDeliveryAddress(Address address) {
        DeliveryAddressDto deliveryAddressModel = new DeliveryAddressDto();
        deliveryAddressModel.setStreet(AddressExtensionKt.getFullStreet(mCurrentAddress));
        deliveryAddressModel.setTown(mCurrentAddress.getLocality());
        deliveryAddressModel.setState(mCurrentAddress.getSubAdminArea());
        deliveryAddressModel.setPostCode(mCurrentAddress.getPostalCode());
        deliveryAddressModel.setCoordinates(address.getLatitude(), address.getLongitude());
        return deliveryAddressModel;
    }

    /**
     * Returns null for null input. Only street, town, state and coordinates are copied.
     */
    protected Address generateAddressFromDeliveryModel(DeliveryAddressDto address) {
        if (address == null) return null;
        Address result = new Address(Locale.ENGLISH);
        result.setThoroughfare(address.getStreet());
        result.setLocality(address.getTown());
        result.setSubAdminArea(address.getState());
        result.setLatitude(address.getCoordinates().getLatitude());
        result.setLongitude(address.getCoordinates().getLongitude());
        return result;
    }

    /**
     * Coordinates are set only when the camera has a target; otherwise the address is left without
     * them.
     */
    private DeliveryAddressDto generateEmptyDeliveryAddress() {
        DeliveryAddressDto deliveryAddressModel = new DeliveryAddressDto();
        if (mMap != null && mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
            deliveryAddressModel.setCoordinates(mMap.getCameraPosition().target.latitude,
                    mMap.getCameraPosition().target.longitude);
        }
        return deliveryAddressModel;
    }

    /**
     * The editor gets the address as JSON, a flag telling a new address from an edit, and the
     * camera target as the pin position when the map has one.
     */
    private void openDeliveryFragment(DeliveryAddressDto address, boolean isCreateNew) {
        Bundle arguments = new Bundle();
        if (address != null) {
            arguments.putString("deliveryAddress", new Gson().toJson(address));
        }
        arguments.putBoolean("create_new_address", isCreateNew);

        if (mMap != null && mMap.getCameraPosition() != null) {
            LatLng targetPos = mMap.getCameraPosition().target;
            if (targetPos != null) {
                arguments.putDouble("pin_latitude", targetPos.latitude);
                arguments.putDouble("pin_longitude", targetPos.longitude);
            }

        }

        mNavigationHandler.openFragment(DeliveryAddressFragment.class, arguments);
        previousOpened = DELIVERY_OPEN;
        PreferencesUtils.saveIsDelivery(getActivity(), true);
    }

    /**
     * Clears the activity-scoped cuisine selection before opening the list.
     */
    private void openRestaurantDeliveryFragment(DeliveryAddressDto address) {
        resetCuisineFilter();
        Fragment fragment = RestaurantsFragment.newInstance(address, DeliveryType.DELIVERY_TYPE.getType());
        mNavigationHandler.openFragment(fragment);
    }

    /**
     * When the host is MainActivity, it is first asked to load restaurants for the address; the
     * menu then gets the order type and the address as JSON.
     */
    private void openMenuRestaurantFragment(DeliveryAddressDto address) {
        Bundle arguments = new Bundle();
        arguments.putInt("restaurant_type", address.getOrderType());
        arguments.putString("address", new Gson().toJson(address));
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).loadRestaurantsByAddress(address);
        }
        mNavigationHandler.openFragment(MenuFragment.class, arguments);
    }

    private void openRestaurantPickupFragment(DeliveryAddressDto address) {
        resetCuisineFilter();
        Fragment fragment = RestaurantsFragment.newInstance(address, DeliveryType.PICKUP_TYPE.getType());
        mNavigationHandler.openFragment(fragment);
    }

    private void resetCuisineFilter() {
        CuisineTypeViewModel mCuisineTypeViewModel = ViewModelProviders.of(getActivity()).get(CuisineTypeViewModel.class);
        mCuisineTypeViewModel.getLiveData().setValue(null);
    }

    /**
     * Only fades alpha, so GONE and INVISIBLE both mean faded out and the views keep their layout
     * visibility.
     */
    protected void setVisibilityControls(int visibilityStatus) {
        setViewVisibleWithAnim(mDeliveryHereButton, visibilityStatus);
        setViewVisibleWithAnim(mPickupHereButton, visibilityStatus);
        setViewVisibleWithAnim(mLabelShadow, visibilityStatus);
        setViewVisibleWithAnim(mLabelLayout, visibilityStatus);
    }

    /**
     * Any status other than VISIBLE fades to 0 over 200 ms; unbound optional views are skipped.
     */
    private void setViewVisibleWithAnim(View view, int visibilityStatus) {
        if (view == null) return;
        if (visibilityStatus == View.VISIBLE) {
            view.animate().alpha(1).setDuration(200).start();
        } else {
            view.animate().alpha(0).setDuration(200).start();
        }
    }

    /**
     * Sets visibility directly, with no fade.
     */
    protected void setVisibilityViewIsSavedAddress(int visibilityStatus) {
        mPointIsSavedDeliveryAddress.setVisibility(visibilityStatus);
    }

    /**
     * The icon and the enabled state change together, so the button cannot be pressed while no
     * location is known.
     */
    private void setModeImageAvailableGPS(boolean isAvailable) {
        if (isAvailable) {
            mViewMyPosition.setImageResource(R.drawable.selector_my_position);
        } else {
            mViewMyPosition.setImageResource(R.drawable.ic_my_position_empty);
        }
        mViewMyPosition.setEnabled(isAvailable);
    }

    /**
     * Always animates to a fixed zoom of 18 and hides the controls first.
     */
    private void zoomInToPosition(LatLng pos) {
        if (pos == null) return;
        setVisibilityControls(View.GONE);
        CameraPosition currertPosition = new CameraPosition.Builder()
                .target(pos)
                .zoom(18)
                .build();
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currertPosition));
        }
    }

    /**
     * Uses the zoom the camera listener last stored. The one-shot animated path may chain a second
     * step: when it finishes and a GPS fix exists, GPS following is on, no saved address is
     * current and the fix lies inside the app boundary, the camera zooms to 18 on the fix.
     */
    private void moveCameraToPosition(LatLng pos) {
        if (pos == null) return;
        setVisibilityControls(View.GONE);
        if (mMap != null) {
            if (mAnimateCameraInFirstOpen) {
                mAnimateCameraInFirstOpen = false;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, AppSettings.getInstance().getmCurrentZoomMap()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        LocationSingleton gps = LocationSingleton.getInstance();
                        if (gps.isGPSLocationExist()
                                && mChangePositionAutomatically
                                && !mInDeliveryAddress
                                && AppSettings.IsWithinAppBoundary(LocationSingleton.getInstance().getLocationInLatLng())) {
                            zoomInToPosition(gps.getLocationInLatLng());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                CameraPosition currertPosition = new CameraPosition.Builder()
                        .zoom(AppSettings.getInstance().getmCurrentZoomMap())
                        .target(pos).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(currertPosition));
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The map can arrive after the view is gone, so nothing is set up then.
        if (isDestroyUI()) return;
        mMap = map;
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // The map's location layer needs the fine location permission; its own button is hidden
        // because mViewMyPosition takes that role.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The first saved address flagged for auto-select becomes current and replaces any id
        // restored earlier.
        if (!deliveryAddressViewModel.isEmpty())
            for (DeliveryAddressDto deliveryPoint : deliveryAddressViewModel.getAddressList()) {
                if (Boolean.TRUE.equals(deliveryPoint.getAutoSelectThisLocation())) {
                    mCurrentExistingDeliveryAddress = deliveryPoint;
                    break;
                }
            }

        // Registered before any camera move so those moves are seen by the listener.
        mMap.setOnCameraChangeListener(mCameraChangeListener);

        if (mCurrentExistingDeliveryAddress != null) {
            mCurrentAddress = generateAddressFromDeliveryModel(mCurrentExistingDeliveryAddress);
            moveCameraToPosition(new LatLng(mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(),
                    mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
            setThisAddressIsCurrent(mCurrentExistingDeliveryAddress);
            setVisibilityControls(View.VISIBLE);
        } else {
            // With no current saved address, the camera starts at the last stored position, or at
            // the GPS fix while GPS following is on.
            LatLng location = AppSettings.getInstance().getLastLocation();
            LocationSingleton gps = LocationSingleton.getInstance();
            if (mChangePositionAutomatically && gps.isGPSLocationExist()) {
                location = gps.getLocationInLatLng();
            }
            moveCameraToPosition(location);
        }


        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers carry ids in the snippet; an id not found in the list leaves the
                // selection unchanged, but delivery mode is still recorded.
                String id = marker.getSnippet();
                DeliveryAddressDto selectedAddress = findAddressById(Integer.parseInt(id));
                if (selectedAddress != null) {
                    setThisAddressIsCurrent(selectedAddress);
                }
                previousOpened = DELIVERY_OPEN;
                PreferencesUtils.saveIsDelivery(getActivity(), true);
                setExistingDeliveryAddressesOnMap();
                // Returning false keeps the map's default marker handling.
                return false;
            }
        });
        //Show saved delivery address on Map but not move marker for saved Address.
        setExistingDeliveryAddressesOnMap();
    }

    /**
     * Ellipsizing is switched off while DecreaseTextSize is given the max, min and step
     * dimensions, then middle truncation is set for the text that is shown.
     */
    public void setAddressToTextView(String text) {
        mAddressTextView.setEllipsize(null);
        DecreaseTextSize.decreaseTextSize(getActivity().getResources().getDimension(R.dimen.max_Address_Height),
                getActivity().getResources().getDimension(R.dimen.min_Address_Height),
                getActivity().getResources().getDimension(R.dimen.step_Address_Height), mAddressTextView, text);
        mAddressTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mAddressTextView.setText(text);
    }

    /**
     * Linear search returning the first match, or null; equals compares the boxed ids by value.
     */
    public DeliveryAddressDto findAddressById(Integer id) {

        for (DeliveryAddressDto deliveryPoint : deliveryAddressViewModel.getAddressList()) {
            if (deliveryPoint.getDeliveryLocationId().equals(id)) {
                return deliveryPoint;
            }
        }
        return null;
    }

    /**
     * Proceeds only when the position last recorded by the camera listener equals the current
     * target; if the camera is still moving on release, nothing is requested and a later camera
     * change triggers the request instead.
     */
    protected void requestUpdateAddress() {
        if (mMap == null || mMap.getCameraPosition() == null
                || !mCurrentLocation.equals(mMap.getCameraPosition().target)) return;
        updateAddressFromPosition(mCurrentLocation);
    }

    /**
     * The zone check runs first so the deliver label changes at once; the target is stored as the
     * return point before the asynchronous geocode starts.
     */
    protected void updateAddressFromPosition(LatLng pos) {
        mIsMarkerOutsideDeliveryZone = AppSettings.getInstance().getAppConfig().isOutsideDeliveryZone(pos);
        onMarkerPositionChanged();
        mLastLocation = mMap.getCameraPosition().target;
        mMapPresenter.getAddressFromCoordinate(pos.latitude, pos.longitude);
    }

    private void onMarkerPositionChanged() {
        if (mDeliveryHereButton != null) {
            mDeliveryHereButton.setText(mIsMarkerOutsideDeliveryZone ? R.string.Cannot_Deliver : R.string.Deliver_Here);
        }
    }

    /**
     * An address without a thoroughfare counts as not found, but with auto-return on: the camera
     * animates back to the requested spot and mCurrentAddress keeps its previous value.
     */
    protected void onAddressFound(Address address) {
        if (address.getThoroughfare() == null) {
            mNeedAutoReturnMap = true;
            onAddressNotFound();
            mNeedAutoReturnMap = false;
        } else {
            mCurrentAddress = address;
            updateAddressDescription(address);
        }
    }

    /**
     * Compares in degrees and skips when both are effectively the same; a gap of 0.0000005° gives
     * a distance below 1e-6, so no animation runs.
     */
    protected void returnCameraPreviousPosition() {
        LatLng pos = mMap.getCameraPosition().target;
        if (getDistance(mLastLocation.latitude, mLastLocation.longitude, pos.latitude, pos.longitude) < 1e-6)
            return;
        mMap.animateCamera(CameraUpdateFactory.newLatLng(mLastLocation));
    }

    /**
     * Outside the auto-return path the geocoded address is cleared, so edit and deliver fall back
     * to a blank address.
     */
    protected void onAddressNotFound() {
        updateAddressDescription(null);
        if (!mNeedAutoReturnMap) {
            mCurrentAddress = null;
        } else {
            returnCameraPreviousPosition();
        }
    }

    /**
     * Controls reappear even when a saved address is current, but the label is left alone so the
     * saved address's text remains.
     */
    protected void updateAddressDescription(Address address) {
        setVisibilityControls(View.VISIBLE);

        if (mInDeliveryAddress) return;
        if (address == null) {
            mAddressTextView.setText(R.string.Unknown_Place);
        } else {
            setAddressToTextView(AddressExtensionKt.getFullStreet(address));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered in onResume, so it is removed on each pause.
        LocationSingleton.getInstance().deleteListener(mConnectGPSListener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map;
    }

    @Override
    protected int getToolbarMenu() {
        return R.menu.drawer_menu_red;
    }

    @Override
    public void onDestroyView() {
        LocationSingleton.getInstance().deleteListener(mConnectGPSListener);
        super.onDestroyView();
    }

    /**
     * mAnimateFinished is set after the address has been handled, on success and on failure alike.
     */
    @Override
    public void onLoadAddressSuccess(Address data) {
        onAddressFound(data);
        mAnimateFinished = true;
    }

    @Override
    public void onLoadAddressFailed(Throwable e) {
        onAddressNotFound();
        mAnimateFinished = true;

    }

    /**
     * Replacing the list also triggers the marker redraw through the observer. The current saved
     * id wins over the remembered one; when it is found in the fresh list, that address is adopted
     * again and the camera moves to it.
     */
    @Override
    public void onDeliveryLocationLoadSuccess(ResponseServerModel<DataDeliveryDto> data) {
        if (data.isSuccess() && data.getData() != null) {
            deliveryAddressViewModel.setList(data.getData().getDeliveryLocations());

            if (mCurrentExistingDeliveryAddress != null && mCurrentExistingDeliveryAddress.getDeliveryLocationId() != null) {
                mPreviousCurrentDeliveryId = mCurrentExistingDeliveryAddress.getDeliveryLocationId();
            }
            if (mPreviousCurrentDeliveryId > 0) {
                DeliveryAddressDto address = findAddressById(mPreviousCurrentDeliveryId);
                if (address != null) {
                    mCurrentExistingDeliveryAddress = address;
                    moveCameraToPosition(mCurrentExistingDeliveryAddress.getLatLng());
                    setThisAddressIsCurrent(mCurrentExistingDeliveryAddress);
                    setVisibilityControls(View.VISIBLE);
                    mCurrentAddress = generateAddressFromDeliveryModel(mCurrentExistingDeliveryAddress);
                }
            }
        }
    }

    /**
     * On failure the old list and markers stay as they were.
     */
    @Override
    public void onDeliveryLocationLoadFailed(Throwable e) {
        //ignore error
    }

    @Override
    public void onDeliveryAddressAddSuccess(ResponseServerModel<Integer> data) {
        // A reply that is not a success is handled like a network failure and shows the same
        // toast.
        if (data.isSuccess()) {
            // mAddressBeingAdded is the object sent in onDeliverHere, so the server id is written
            // back into that same instance, even if the map has dropped it as current meanwhile.
            mAddressBeingAdded.setDeliveryLocationId(data.getData());
            AppSettings.getInstance().setCurrentAddress(mAddressBeingAdded);
            AppConfigDTO config = AppSettings.getInstance().getAppConfig();
            // Same rule as in onDeliverHere: the menu opens only when the config sets the delivery
            // list flag explicitly to false.
            boolean restaurantEnable = !(config != null && config.getDisplayDeliveryRestaurantListScreen() != null && !config.getDisplayDeliveryRestaurantListScreen());
            if (restaurantEnable) {
                openRestaurantDeliveryFragment(mAddressBeingAdded);
            } else {
                openMenuRestaurantFragment(mAddressBeingAdded);
            }
        } else {
            onDeliveryAddressAddFailed(null);
        }
    }

    /**
     * Only shows a toast; the map state and mAddressBeingAdded stay as they are.
     */
    @Override
    public void onDeliveryAddressAddFailed(Throwable e) {
        Toast.makeText(getActivity(), R.string.Address_Not_Saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs for every camera change, from drags and from code alike. It stores the zoom for later
     * moves, drops a saved address the camera has left, records the target as the current and last
     * location, and requests an address when neither a drag nor a saved address blocks it.
     */
    public class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition position) {
            if (isDestroyUI()) return;
            Timber.d("Google Map Camera's position change");
            AppSettings.getInstance().setCurrentZoomMap(position.zoom);

            if (mInDeliveryAddress && mCurrentExistingDeliveryAddress != null) {
                if (mMap.getCameraPosition().target != null) {
                    Point currentPos = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
                    Point deliveryPos = mMap.getProjection().toScreenLocation(new LatLng(
                            mCurrentExistingDeliveryAddress.getCoordinates().getLatitude(),
                            mCurrentExistingDeliveryAddress.getCoordinates().getLongitude()));
                    verifyDistanceBetweenCurrentAndDeliveryLocation(currentPos.x, currentPos.y, deliveryPos.x, deliveryPos.y);
                }
            }
            // Any pending delayed request held by the handler is cancelled before a new position
            // is recorded.
            if (mhandlerForAddressRequest != null) {
                mhandlerForAddressRequest.removeCallbacksAndMessages(null);
                mhandlerForAddressRequest = null;
            }
            mCurrentLocation = mMap.getCameraPosition().target;
            AppSettings.getInstance().setLastLocation(mCurrentLocation);
            if (!mDragging && !mInDeliveryAddress) {
                requestUpdateAddress();
            }
            //select a saved address close to the new camera position
            if (mAutoSelectPlace) {
                Location selectedPosition = new Location("");//provider name is unecessary
                selectedPosition.setLongitude(mCurrentLocation.longitude);
                selectedPosition.setLatitude(mCurrentLocation.latitude);
                autoSelectPosition(selectedPosition, DEFAULT_ACCURACY);
            }
            // Cleared whether or not a match was found, so auto-selection applies to one camera
            // change only.
            mAutoSelectPlace = false;
        }

    }

    /**
     * Connection failures and resumes only refresh the GPS button. Each new fix also moves the
     * camera while GPS following is on and the fix is inside the app boundary, and loads the saved
     * addresses when the list is still empty.
     */
    LocationSingleton.FlipLocationListener mConnectGPSListener = new LocationSingleton.FlipLocationListener() {
        @Override
        public void onLocationConnectFailed(LocationSingleton.Error error) {
            setModeImageAvailableGPS(LocationSingleton.getInstance().isGPSLocationExist());
        }

        @Override
        public void onLocationConnectResumed() {
            setModeImageAvailableGPS(LocationSingleton.getInstance().isGPSLocationExist());
        }

        @Override
        public void onLocationChanged(Location location) {
            if (MapFragment.this.isDestroyUI()) return;
            setModeImageAvailableGPS(LocationSingleton.getInstance().isGPSLocationExist());
            if (mChangePositionAutomatically) {
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                if (AppSettings.IsWithinAppBoundary(position)) {
                    moveCameraToPosition(position);
                }
            }

            if (deliveryAddressViewModel.isEmpty()) {
                reloadAddresses();
            }

        }
    };


}
