package com.fennovel.app.modules.device;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 轨迹回放：选一天，取这天的轨迹点（TrackByTime）和停留点（GetStopFlag），画在地图上并列出；
 * 上方标出本月有轨迹的日期（getMailageFlagByMonth），可查的天数由 QueryLocusQueryRange 给出。
 * 设备支持行程（tripflag 为 1）时另有行程列表（SegmentByDay，更早的行程按页 SegmentPage），
 * 点一个行程只看这段轨迹。播放：设备标记按时间顺序逐点走过轨迹，到终点为止。extras: imei, devicename, icon, tripflag。
 */
@ContentView(R.layout.device_point_activity)
public class DevicePointActivity extends BaseActivity implements OnMapReadyCallback {

    private static final int TAB_POINTS = 0;
    private static final int TAB_STOPS = 1;
    private static final int TAB_TRIPS = 2;
    private static final int TRIP_PAGE_SIZE = 10;
    /**
     * Delay between playback steps. A 100-point track takes 99 steps, about 50 seconds.
     */
    private static final long PLAY_MILLIS = 500;

    @ViewInject(R.id.point_date)
    Button mDateButton;
    @ViewInject(R.id.point_month_days)
    TextView mMonthDaysText;
    @ViewInject(R.id.point_summary)
    TextView mSummaryText;
    @ViewInject(R.id.point_tab_points)
    Button mTabPoints;
    @ViewInject(R.id.point_tab_stops)
    Button mTabStops;
    @ViewInject(R.id.point_tab_trips)
    Button mTabTrips;
    @ViewInject(R.id.point_list)
    ListView mListView;
    @ViewInject(R.id.point_more)
    Button mMoreButton;
    @ViewInject(R.id.point_play)
    Button mPlayButton;

    private Map mMap;
    private boolean mMapReady;

    private String mImei;
    private boolean mTripEnabled;
    /**
     * Only the date part goes into requests. The time of day from creation or picking stays in it.
     */
    private final Calendar mDay = Calendar.getInstance();
    /** 可查最近多少天，0 为不限 */
    private int mMaxDays;
    /**
     * Starts empty so the first loadDay always requests the month flags.
     */
    private String mShownMonth = "";

    private final List<Track> mTracks = new ArrayList<>();
    private final List<Track> mStops = new ArrayList<>();
    private final List<Segment> mTrips = new ArrayList<>();
    private int mTripPage;
    private boolean mTripsHaveMore;
    /** 只看这个行程时不为 null */
    private Segment mShownTrip;
    private int mTab = TAB_POINTS;
    private ArrayAdapter<String> mAdapter;
    /** 播放到的轨迹点，未播放时为 -1 */
    private int mPlayed = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is used so removeCallbacks can cancel a pending step.
     */
    private final Runnable mPlayStep = new Runnable() {
        @Override
        public void run() {
            playStep();
        }
    };

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_trace"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty bundle, so the lookups below return null instead of
        // failing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = extras.getString("imei");
        String name = extras.getString("devicename");
        if (name != null && !name.isEmpty()) {
            getNavigation().setNavTitle(mLanguageUtil.getString("main_list_trace") + " - " + name);
        }
        // Only the exact text "1" enables trips. Otherwise the trips tab stays hidden and
        // SegmentByDay is never sent.
        mTripEnabled = "1".equals(extras.getString("tripflag"));

        mTabPoints.setText(mLanguageUtil.getString("trace_tab_points"));
        mTabStops.setText(mLanguageUtil.getString("trace_tab_stops"));
        mTabTrips.setText(mLanguageUtil.getString("trace_tab_trips"));
        mTabTrips.setVisibility(mTripEnabled ? View.VISIBLE : View.GONE);
        mMoreButton.setText(mLanguageUtil.getString("trace_more_trips"));
        mPlayButton.setText(mLanguageUtil.getString("trace_play"));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        mMap = CommUtil.getMapFactoryInstance().buildMap();
        mMap.getMap(this, findViewById(R.id.point_map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        EventBus.getDefault().register(this);
        queryRange();
        loadDay();
    }

    @Override
    public void onMapReady() {
        mMapReady = true;
        redraw();
    }

    // ---------------------------------------------------------------- requests

    private void queryRange() {
        mSProxy.Method("QueryLocusQueryRange", mImei);
    }

    private void monthFlags(String month) {
        mSProxy.Method("getMailageFlagByMonth", mImei, month);
    }

    private void trackByTime(String start, String end) {
        mSProxy.Method("TrackByTime", mImei, start, end);
    }

    private void getStopFlag(String start, String end) {
        mSProxy.Method("GetStopFlag", mImei, start, end, Constant.MAP_TYPE);
    }

    private void segmentByDay(String day) {
        mSProxy.Method("SegmentByDay", mImei, day);
    }

    private void segmentPage(int page) {
        mSProxy.Method("SegmentPage", mImei, String.valueOf(page), String.valueOf(TRIP_PAGE_SIZE));
    }

    /** 取 mDay 这天的轨迹、停留点（和行程） */
    private void loadDay() {
        String day = DeviceMapHelper.format(mDay.getTime(), DeviceMapHelper.DAY_FORMAT);
        mDateButton.setText(day);
        // Playback and all lists are cleared before the requests, so the previous day's data is
        // never shown under the new date while loading.
        stopPlaying();
        mShownTrip = null;
        mTracks.clear();
        mStops.clear();
        mTrips.clear();
        // With this reset, the first More click asks for page 1.
        mTripPage = 0;
        // Trips are assumed to have more pages until a short page arrives.
        mTripsHaveMore = true;
        mSummaryText.setText(mLanguageUtil.getString("common_loading"));
        showList();
        redraw();
        String start = day + " 00:00:00";
        String end = day + " 23:59:59";
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        trackByTime(start, end);
        getStopFlag(start, end);
        if (mTripEnabled) {
            segmentByDay(day);
        }
        // The first seven characters of the day text form the month key. The month's flags are
        // requested only when that key changes.
        String month = day.substring(0, 7);
        if (!month.equals(mShownMonth)) {
            mShownMonth = month;
            mMonthDaysText.setText("");
            monthFlags(month);
        }
    }

    /** 只看一个行程的轨迹 */
    private void loadTrip(Segment trip) {
        // A trip without both times cannot be queried, so the click does nothing.
        if (trip.startTime == null || trip.endTime == null) {
            return;
        }
        stopPlaying();
        mShownTrip = trip;
        mTracks.clear();
        mStops.clear();
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        trackByTime(trip.startTime, trip.endTime);
        getStopFlag(trip.startTime, trip.endTime);
        // The trip list stays in mTrips, so switching back to the trips tab still shows it.
        selectTab(TAB_POINTS);
    }

    // ---------------------------------------------------------------- replies

    public void onEventMainThread(EventBusModel model) {
        // Events for other screens share the bus and are ignored here.
        if (model.caller == null || !model.caller.startsWith("DevicePointActivity.")) {
            return;
        }
        String method = model.caller.substring("DevicePointActivity.".length());
        String api = apiOf(method);
        if (api == null) {
            return;
        }
        if (model.flag.equals(C.message.getFailureFlag(api))) {
            // Failures of the range and month-flag requests are silent. The range then stays
            // unlimited and the month text stays empty.
            if (!"QueryLocusQueryRange".equals(api) && !"getMailageFlagByMonth".equals(api)) {
                handlerFailureFlag(model);
                if ("TrackByTime".equals(api)) {
                    mSummaryText.setText(mLanguageUtil.getString("protocol_data_load_fail"));
                }
            }
            return;
        }
        if (!model.flag.equals(C.message.getSuccessFlag(api))) {
            return;
        }
        PackageModel data = model.getData();
        if (data == null) {
            return;
        }
        // A non-zero code is reported only for TrackByTime, which also closes the progress dialog
        // opened by loadDay or loadTrip. Other codes are dropped.
        if (data.code != 0) {
            if ("TrackByTime".equals(api)) {
                closeProgressDialog();
                mSummaryText.setText(RetCode.getCodeMsg(this, data.code));
            }
            return;
        }
        // A null-record reply is passed on as null, and every handler below treats null as an
        // empty result.
        Object value = data.isNullRecord ? null : data.getData();
        switch (api) {
            case "QueryLocusQueryRange":
                onRange(value);
                break;
            case "getMailageFlagByMonth":
                onMonthFlags(value);
                break;
            case "TrackByTime":
                closeProgressDialog();
                // Playback indexes mTracks, so it is stopped before the list is replaced. A
                // shorter new list would otherwise leave mPlayed past its end.
                stopPlaying();
                mTracks.clear();
                addTracks(mTracks, value);
                showSummary();
                showList();
                redraw();
                break;
            case "GetStopFlag":
                // Stops are not played, so a new stop list does not interrupt playback.
                mStops.clear();
                addTracks(mStops, value);
                showSummary();
                showList();
                redraw();
                break;
            case "SegmentByDay":
            case "SegmentPage":
                // SegmentPage appends to the day's trips, while SegmentByDay replaces them.
                onTrips(value, "SegmentPage".equals(api));
                break;
            default:
                break;
        }
    }

    /**
     * The keys are the names of the request methods above. Renaming one of them without updating
     * this switch makes its replies ignored.
     */
    private static String apiOf(String method) {
        switch (method) {
            case "queryRange":
                return "QueryLocusQueryRange";
            case "monthFlags":
                return "getMailageFlagByMonth";
            case "trackByTime":
                return "TrackByTime";
            case "getStopFlag":
                return "GetStopFlag";
            case "segmentByDay":
                return "SegmentByDay";
            case "segmentPage":
                return "SegmentPage";
            default:
                return null;
        }
    }

    /** 应答是天数（数字或数字文字） */
    private void onRange(Object value) {
        // Accepts a number or numeric text such as "30" or "30.0". Fractions are truncated, so
        // "30.9" gives 30.
        int days = 0;
        if (value instanceof Number) {
            days = ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                days = (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                days = 0;
            }
        }
        // Negative or unparseable values fall back to 0, which means no limit.
        mMaxDays = Math.max(0, days);
    }

    private void onMonthFlags(Object value) {
        StringBuilder days = new StringBuilder();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (!(item instanceof DateBean)) {
                    continue;
                }
                DateBean bean = (DateBean) item;
                // Only entries flagged "1" with a date of at least ten characters count.
                // Characters 8 and 9 are taken as the day, giving text like "03, 17".
                if (!"1".equals(bean.flag) || bean.date == null || bean.date.length() < 10) {
                    continue;
                }
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(bean.date.substring(8, 10));
            }
        }
        mMonthDaysText.setText(days.length() == 0 ? mLanguageUtil.getString("trace_month_no_days")
                : String.format(mLanguageUtil.getString("trace_month_days"), mShownMonth, days.toString()));
    }

    private static void addTracks(List<Track> into, Object value) {
        // Items that are not tracks or have no position are skipped, so the lists and the map only
        // hold points with coordinates.
        if (!(value instanceof List)) {
            return;
        }
        for (Object item : (List<?>) value) {
            if (item instanceof Track && ((Track) item).myLatLng() != null) {
                into.add((Track) item);
            }
        }
    }

    private void onTrips(Object value, boolean paged) {
        List<Segment> got = new ArrayList<>();
        if (value instanceof Segments && ((Segments) value).segments != null) {
            for (Segment segment : ((Segments) value).segments) {
                if (segment != null) {
                    got.add(segment);
                }
            }
        }
        if (paged) {
            // Only a full page means more may follow. If exactly ten are left, one further empty
            // page is fetched before More hides.
            mTripsHaveMore = got.size() >= TRIP_PAGE_SIZE;
            // 按页取的行程可能含当天已列出的
            for (Segment segment : got) {
                // Duplicates are matched by start time only. A trip without a start time is never
                // treated as already listed.
                if (!containsTrip(segment)) {
                    mTrips.add(segment);
                }
            }
        } else {
            mTrips.clear();
            mTrips.addAll(got);
        }
        // Map positions are recomputed for every listed trip, not only the new ones. Missing or
        // non-numeric coordinates become 0.
        for (Segment segment : mTrips) {
            segment.startLatLng = DeviceMapHelper.toMap(parse(segment.startLat), parse(segment.startLng));
            segment.endLatLng = DeviceMapHelper.toMap(parse(segment.endLat), parse(segment.endLng));
        }
        showList();
    }

    private boolean containsTrip(Segment segment) {
        for (Segment trip : mTrips) {
            if (trip.startTime != null && trip.startTime.equals(segment.startTime)) {
                return true;
            }
        }
        return false;
    }

    private static double parse(String number) {
        try {
            return number == null ? 0 : Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- views

    @OnClick({R.id.point_prev, R.id.point_next, R.id.point_date, R.id.point_tab_points, R.id.point_tab_stops,
            R.id.point_tab_trips, R.id.point_more, R.id.point_play})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.point_prev) {
            Calendar day = (Calendar) mDay.clone();
            day.add(Calendar.DAY_OF_MONTH, -1);
            // With no limit earliestDay is 0, so going back is never blocked.
            if (day.getTimeInMillis() < earliestDay()) {
                showToast(String.format(mLanguageUtil.getString("trace_range_limit"), mMaxDays));
                return;
            }
            mDay.setTimeInMillis(day.getTimeInMillis());
            loadDay();
        } else if (id == R.id.point_next) {
            Calendar day = (Calendar) mDay.clone();
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Stepping past the current moment is refused. The selected day keeps its time of day,
            // so tomorrow is always later than now.
            if (day.after(Calendar.getInstance())) {
                return;
            }
            mDay.setTimeInMillis(day.getTimeInMillis());
            loadDay();
        } else if (id == R.id.point_date) {
            pickDate();
        } else if (id == R.id.point_tab_points) {
            selectTab(TAB_POINTS);
        } else if (id == R.id.point_tab_stops) {
            selectTab(TAB_STOPS);
        } else if (id == R.id.point_tab_trips) {
            selectTab(TAB_TRIPS);
        } else if (id == R.id.point_play) {
            // Playback starts at index 0, so an empty track must be refused here.
            if (mTracks.isEmpty()) {
                showToast(mLanguageUtil.getString("trace_no_track"));
                return;
            }
            stopPlaying();
            mPlayed = 0;
            playStep();
        } else if (id == R.id.point_more) {
            // The page number is raised before the request, so the first extra page requested is
            // 1.
            mTripPage++;
            segmentPage(mTripPage);
        }
    }

    /** 设备标记走到下一个点；最后一点后停下 */
    private void playStep() {
        // mPlayed must be a valid index into mTracks here. Every path that replaces or clears
        // mTracks calls stopPlaying first, which also cancels the pending step.
        Track track = mTracks.get(mPlayed);
        mSummaryText.setText(String.format(Locale.US, "%s  %s  (%d/%d)", track.gpsTime, track.getSpeed(), mPlayed + 1, mTracks.size())
                + (mPlayed == mTracks.size() - 1 ? "\n" + mLanguageUtil.getString("remote_video_playend") : ""));
        redraw();
        // At the last point no further step is posted, but mPlayed stays on that point. The device
        // marker and the playback summary stay until stopPlaying resets it.
        if (mPlayed < mTracks.size() - 1) {
            mPlayed++;
            mHandler.postDelayed(mPlayStep, PLAY_MILLIS);
        }
    }

    private void stopPlaying() {
        mHandler.removeCallbacks(mPlayStep);
        mPlayed = -1;
    }

    /** 可查的最早一天的 0 点（不限时为 0） */
    private long earliestDay() {
        if (mMaxDays <= 0) {
            return 0;
        }
        Calendar earliest = Calendar.getInstance();
        // With mMaxDays 7 this goes back six days, so today plus the six previous days are
        // allowed. With 1, only today is allowed.
        earliest.add(Calendar.DAY_OF_MONTH, -(mMaxDays - 1));
        earliest.set(Calendar.HOUR_OF_DAY, 0);
        earliest.set(Calendar.MINUTE, 0);
        earliest.set(Calendar.SECOND, 0);
        earliest.set(Calendar.MILLISECOND, 0);
        return earliest.getTimeInMillis();
    }

    private void pickDate() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker and Calendar both use 0-based months, so the value passes through
                // unchanged. The time of day already in mDay is kept.
                mDay.set(year, month, dayOfMonth);
                loadDay();
            }
        }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        // The minimum is set only when the range is limited.
        if (earliestDay() > 0) {
            dialog.getDatePicker().setMinDate(earliestDay());
        }
        dialog.show();
    }

    private void selectTab(int tab) {
        mTab = tab;
        showList();
    }

    private void onListItemClick(int position) {
        if (mTab == TAB_TRIPS) {
            if (position < mTrips.size()) {
                loadTrip(mTrips.get(position));
            }
            return;
        }
        List<Track> list = mTab == TAB_STOPS ? mStops : mTracks;
        // List positions equal list indexes because showList adds the items in list order.
        if (position < list.size() && mMapReady && !mMap.isNull()) {
            Track track = list.get(position);
            mMap.location(DeviceMapHelper.toMap(track.lat, track.lng));
        }
    }

    /** 当前页签的列表；当前页签按钮置灰 */
    private void showList() {
        // The current tab's button is disabled to mark it as selected.
        mTabPoints.setEnabled(mTab != TAB_POINTS);
        mTabStops.setEnabled(mTab != TAB_STOPS);
        mTabTrips.setEnabled(mTab != TAB_TRIPS);
        mAdapter.clear();
        if (mTab == TAB_POINTS) {
            for (Track track : mTracks) {
                mAdapter.add(String.format(Locale.US, "%s  %s\n%.6f, %.6f", track.gpsTime, track.getSpeed(), track.lat, track.lng));
            }
        } else if (mTab == TAB_STOPS) {
            for (Track track : mStops) {
                mAdapter.add(stopText(track) + String.format(Locale.US, "\n%.6f, %.6f", track.lat, track.lng)
                        + (track.addr == null || track.addr.isEmpty() ? "" : "\n" + track.addr));
            }
        } else {
            for (Segment trip : mTrips) {
                mAdapter.add(tripText(trip));
            }
        }
        mAdapter.notifyDataSetChanged();
        // More is offered only on the trips tab, and only while further pages may exist.
        mMoreButton.setVisibility(mTab == TAB_TRIPS && mTripsHaveMore ? View.VISIBLE : View.GONE);
    }

    private String stopText(Track stop) {
        // Stops without a start time show their GPS time instead.
        String from = stop.startTime == null || stop.startTime.isEmpty() ? stop.gpsTime : stop.startTime;
        String to = stop.endTime == null ? "" : stop.endTime;
        return from + (to.isEmpty() ? "" : " ~ " + to) + "  " + duration(parse(stop.durSecond));
    }

    private String tripText(Segment trip) {
        StringBuilder text = new StringBuilder();
        text.append(trip.startTime).append(" ~ ").append(trip.endTime);
        text.append("\n").append(String.format(Locale.US, mLanguageUtil.getString("trace_trip_detail"),
                trip.distance, duration(trip.runTimeSecond), trip.avgSpeed));
        if (trip.startAddr != null && !trip.startAddr.isEmpty() || trip.endAddr != null && !trip.endAddr.isEmpty()) {
            text.append("\n").append(trip.startAddr).append(" -> ").append(trip.endAddr);
        }
        return text.toString();
    }

    /** 秒 -> "1h05m" / "12m" */
    private static String duration(double seconds) {
        // Rounded to whole seconds and clamped at 0. For example, 3900 s gives "1h05m", 89.6 s
        // gives "1m", and 59 s gives "0m".
        long total = Math.max(0, Math.round(seconds));
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        return hours > 0 ? String.format(Locale.US, "%dh%02dm", hours, minutes) : String.format(Locale.US, "%dm", minutes);
    }

    private void showSummary() {
        if (mPlayed >= 0) {
            return; // 播放时显示播放到的点
        }
        double meters = 0;
        float[] result = new float[1];
        // Sums the straight-line distances in meters between consecutive points, shown in
        // kilometers. Fewer than two points give 0.
        for (int i = 1; i < mTracks.size(); i++) {
            Track a = mTracks.get(i - 1);
            Track b = mTracks.get(i);
            Location.distanceBetween(a.lat, a.lng, b.lat, b.lng, result);
            meters += result[0];
        }
        String text = String.format(Locale.US, mLanguageUtil.getString("trace_summary"), mTracks.size(), mStops.size(), meters / 1000d);
        // A shown trip keeps its time span above the totals even when it has no points.
        if (mShownTrip != null) {
            text = mShownTrip.startTime + " ~ " + mShownTrip.endTime + "\n" + text;
        } else if (mTracks.isEmpty()) {
            text = mLanguageUtil.getString("trace_no_track");
        }
        mSummaryText.setText(text);
    }

    /** 轨迹点为蓝点，起点 S、终点 E，停留点 P */
    private void redraw() {
        if (!mMapReady || mMap.isNull()) {
            return;
        }
        mMap.clear();
        List<MyLatLng> all = new ArrayList<>();
        for (int i = 0; i < mTracks.size(); i++) {
            Track track = mTracks.get(i);
            MyLatLng point = DeviceMapHelper.toMap(track.lat, track.lng);
            all.add(point);
            // A single-point track gets only the S dot.
            if (i == 0) {
                DeviceMapHelper.addDot(this, mMap, point, 0xFF56C332, "S");
            } else if (i == mTracks.size() - 1) {
                DeviceMapHelper.addDot(this, mMap, point, 0xFFFF4151, "E");
            } else {
                DeviceMapHelper.addDot(this, mMap, point, 0xFF2F80ED, null);
            }
        }
        for (Track stop : mStops) {
            MyLatLng point = DeviceMapHelper.toMap(stop.lat, stop.lng);
            all.add(point);
            DeviceMapHelper.addDot(this, mMap, point, 0xFFF5A623, "P " + duration(parse(stop.durSecond)));
        }
        // While playing, the bounds are not refitted, so the camera does not jump on every step.
        // Only the device marker moves over the redrawn dots.
        if (mPlayed >= 0) {
            Track track = mTracks.get(mPlayed);
            DeviceMapHelper.addDevice(this, mMap, DeviceMapHelper.toMap(track.lat, track.lng), getIntent().getStringExtra("devicename"), "2", null, track.direction);
            return;
        }
        if (!all.isEmpty()) {
            MapUtil.setLatLngBounds(all, mMap, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels a pending playback step so none runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mMap.onDestroy();
    }
}
