/*
 * Plots beacon readings as AChartEngine line charts, one line per beacon id: RSSI against elapsed
 * seconds, or distance against sample number. Data comes from JSON asset files picked in a spinner
 * (model 0) or from a snapshot of MonitoringCheckPointService.mSaveBeacon taken once in onCreate
 * (model 1). Both loaders clear beaconsById, group beacons with nonzero RSSI into per-id lists and
 * track minDate and maxDate. They then call initChatViewChange, which clears chartLayout and has
 * drawChart rebuild the chart and its colour legend. In model 1, onPause and onResume swap
 * LogUtil.outLogAreaId and lastOutLogAreaId.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.MonitoringCheckPointService;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beacon Rssi详细日志
 *
 */
public class BeaconShowRssiActivity extends Activity {
    /**
     * Cleared and refilled by drawChart with a colour entry for each of the first four plotted
     * beacons.
     */
    private TextView legendText; //图例Text

    private LinearLayout chartLayout;

    private LinearLayout legendLayout;

    /**
     * Left chart margin passed to setMargins in drawChart, leaving room for the right-aligned y
     * labels.
     */
    private int leftMargin = 50;

    private final int initialLabelCount = 30;

    private final int sampleWindow = 20;

    private final int maxSpan = 20;

    //x坐标起几个标示
    private int xLabelCount = 20;

    //y坐标轴标示
    private int yLabelCount = 10;

    private int xLabelStep = xLabelCount + 1; //现实的x数据，数量加1

    //默认y轴范围
    private int yAxisRange = 5 * 22;

    /**
     * Replaced on every redraw; onDestroy releases its drawing cache.
     */
    private GraphicalView chartView = null; //当前的chart表

    private long lastUpdateTime = 0;

    /**
     * 1 plots RSSI against seconds since minDate; 2 plots distance against the 1-based sample
     * number.
     */
    private int currentIndex = 1;  //1-显示Rssi,2-显示距离

    /**
     * Maps a boxed beacon id to an ArrayList of its Beacon objects in load order, and is cleared
     * at the start of every load. HashMap iteration order, not load order, decides which beacon
     * gets which colour.
     */
    private HashMap beaconsById = new HashMap();  //按beacon id分组的beacon列表

    private ArrayList beaconList = new ArrayList();

    private ArrayAdapter fileAdapter = null;


    /**
     * Earliest and latest date among accepted beacons, with 0 meaning none seen yet; the x axis
     * spans (maxDate - minDate)/1000.
     */
    private long minDate = 0;
    private long maxDate = 0;

    private Spinner fileSpinner;

    /**
     * Backs the spinner's adapter; FileSelectionListener maps a selected position back to a name
     * in this array.
     */
    String[] assetFiles = null;

    /**
     * Read from the "model" extra; package-visible so FileSelectionListener can skip file loading
     * in model 1.
     */
    int modelType = 0; //0-从文件先读取,1 - 直接从日志读取

    public BeaconShowRssiActivity() {
    }

    //根据分组数据画折线图
    private void drawChart(HashMap map, LinearLayout chartLayout) {
        // Builds one XYSeries and one renderer per map entry in the same order, so renderer i
        // styles series i. Each series is named after its first beacon's minor, so every list must
        // be non-empty; the loaders only create a list when adding a beacon to it.
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        XYSeries series;
        XYSeriesRenderer renderer;
        Iterator iterator = map.entrySet().iterator();
        ArrayList<Beacon> value;
        Beacon beacon;
        int i=0;
        // Starts at 10, so in distance mode the y axis top is at least 15 (maxY+5).
        int maxY =10;
        // In RSSI mode this ends as the highest reading, because 0 marks it unset and the first
        // reading seeds it; in distance mode it stays 0.
        double minY = 0;
        legendText.setText("");
        while (iterator.hasNext()) {
            i++;
            Map.Entry entry = (Map.Entry) iterator.next();
            value = (ArrayList<Beacon>) entry.getValue();
            series = new XYSeries("Minor=" + value.get(0).getMinor());
            System.out.println("initChartView here !lineEndX = " + beaconsById.size());
            for (int j = 0, length = value.size(); j < length; j++) {
                beacon = value.get(j);
                if(currentIndex==1) {
                    // x is whole seconds since minDate: a beacon 12,500 date units after minDate
                    // gives 12, because long division truncates.
                    series.add((beacon.getDate() - minDate)/1000, beacon.getRssi());

                    if(minY == 0)
                        minY = beacon.getRssi();
                    else
                        minY = Math.max(minY, beacon.getRssi());
                }else if(currentIndex ==2){
                    // Distance mode uses the sample position as x; maxY follows the largest
                    // distance, truncated to int.
                    series.add(j+1,beacon.getDistance());
                    if (beacon.getDistance() > maxY)
                        maxY = (int)beacon.getDistance();
                }
            }
            mDataset.addSeries(series);
            renderer = new XYSeriesRenderer();
            //设置折线的颜色
            if(i == 1){
                renderer.setColor(Color.RED);
                legendText.append("红色:"+value.get(0).getMinor()+"     ");
            }else if(i==2){
                renderer.setColor(Color.BLUE);
                legendText.append("蓝色:"+value.get(0).getMinor()+"     ");
            }else if(i ==3){
                renderer.setColor(Color.BLACK);
                legendText.append("黑色:"+value.get(0).getMinor()+"     ");
            }else if(i ==4){
                renderer.setColor(getResources().getColor(R.color.beacon_rssi_teal));
                legendText.append("蓝绿色:"+value.get(0).getMinor()+"     ");
            }
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer.setFillPoints(true);
            renderer.setLineWidth(3);

            mRenderer.addSeriesRenderer(renderer);
        }

        mRenderer.setShowGrid(true); //显示网格
        // 边距分别为上、左、下、右
        mRenderer.setMargins(new int[]{30, this.leftMargin, 20, 20});
        mRenderer.setMarginsColor(android.graphics.Color.WHITE);
        mRenderer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setPanEnabled(true, true);//允许上下左右移动
        mRenderer.setPanLimits(new double[]{1, -150, 0, 100});//设置移动的范围
        mRenderer.setZoomEnabled(false, false);//不允许放大缩小

        // Caps the x label count at 20: a longest list of 35 samples gives 20 labels, while 12
        // gives 12.
        mRenderer.setXLabels(xLabelCount > 20 ? 20 : xLabelCount);
        mRenderer.setXAxisMin(0);     // 设置X轴起始显示的值
        mRenderer.setXAxisMax((maxDate - minDate)/1000);     // 设置X轴的最大值
        // RSSI axis runs from the highest reading plus 10 to -yAxisRange; readings of -70, -55 and
        // -80 give -45 and -110.
        if(currentIndex==1) {
            mRenderer.setYLabels(yLabelCount);   // y轴设置数量
            mRenderer.setYAxisMin(minY + 10);        // 设置Y轴起始值
            mRenderer.setYAxisMax(yAxisRange*-1 );
        }else if(currentIndex==2){
            mRenderer.setYLabels(10);   // y轴设置数量
            mRenderer.setYAxisMin(minY);        // 设置Y轴起始值
            mRenderer.setYAxisMax(maxY+5);
        }
        mRenderer.setAxesColor(Color.rgb(242, 103, 16));//坐标轴颜色
        mRenderer.setLabelsColor(Color.rgb(25, 110, 172));//坐标轴上的文字颜色
        mRenderer.setLabelsTextSize(16);//坐标轴文字大小
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);//坐标轴文字对齐方式
        mRenderer.setPointSize(5);//坐标轴点的大小
        mRenderer.setShowLegend(false);//是否显示图例

        // Added to chartLayout after the caller cleared it, so only one chart is shown at a time.
        this.chartView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
        chartView.setId(0);
        chartLayout.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * 获取文件读取到的数据
     * @param fileName assets中的文件名
     * @return 文件内容，读取失败时返回空串
     */
    public String getAssetsCheckPointFile(String fileName) {
        // Reads the asset in 1024-byte chunks and decodes each chunk as UTF-8 before appending it.
        // The stream is closed in finally on every path. On IOException it returns "", which makes
        // the JSON parse in initChatViewResChange fail; that method catches it and keeps the old
        // chart while beaconsById is already empty.
        StringBuffer sb = new StringBuffer();
        InputStream in = null;
        try {
            in = getAssets().open(fileName);
            //创建一个Buffer字符串
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len, "utf-8"));
            }
            return sb.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化图表
     */
    public void initChatViewChange(int maxBeaconSize) {
        try {
            new SimpleDateFormat("yyyy-MM-dd").parse("2015-01-15").getTime();

            // xLabelCount becomes the length of the longest per-beacon list, which drawChart then
            // caps at 20.
            this.xLabelCount = maxBeaconSize;
            this.xLabelStep = this.xLabelCount + 1;
            chartLayout.removeAllViews();
            // Draws while holding the lock on beaconsById, the same lock initChatViewResChange
            // takes for each put.
            synchronized (beaconsById) {
                this.drawChart(beaconsById, chartLayout);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 改变界面，通过读取文件
     */
    public void initChatViewResChange(String fileName) {
        // Expects an object with a "movebeacons" array. beaconId and rssi are read first, and
        // entries with rssi 0 are skipped entirely, so they add no points and do not move the date
        // range. A missing key or bad JSON throws out of the loop; the catch only prints it, so no
        // redraw happens.
        try {
            //先清空beaconsById
            beaconsById.clear();
            String checkPointText = this.getAssetsCheckPointFile(fileName);
            JSONObject checkPointJSON = new JSONObject(checkPointText);
            JSONArray inputTestData = checkPointJSON.getJSONArray("movebeacons");
            maxDate=0;
            minDate=0;
            int maxBeaconSize = 0;
            JSONObject checkpoint;
            Beacon beacon;
            ArrayList arrayList;
            for (int j = 0; j < inputTestData.length(); j++) {
                checkpoint = inputTestData.getJSONObject(j);
                beacon = new Beacon();
                beacon.setId(checkpoint.getLong("beaconId"));
                beacon.setRssi(checkpoint.getInt("rssi"));
                if(beacon.getRssi()!=0) {
                    beacon.setUuid(checkpoint.getString("beaconUUID"));
                    beacon.setMajor(checkpoint.getInt("major"));
                    beacon.setMinor(checkpoint.getInt("minor"));
                    beacon.setRxp(checkpoint.getInt("rxp"));
                    beacon.setDampfactor(checkpoint.getInt("dampfactor"));
                    beacon.setBuildingid(checkpoint.getString("buildingid"));
                    beacon.setFloor(checkpoint.getInt("floor"));
                    beacon.setX((float) checkpoint.getDouble("x"));
                    beacon.setY((float) checkpoint.getDouble("y"));
                    beacon.setHeight((float) checkpoint.getDouble("height"));
                    beacon.setRssi(checkpoint.getInt("rssi"));
                    beacon.setDate(checkpoint.getLong("date"));
                    // A list is created the first time an id is seen and is put back under that id
                    // after every add.
                    arrayList = ((ArrayList) beaconsById.get(beacon.getId()));
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    arrayList.add(beacon);
                    maxBeaconSize = Math.max(maxBeaconSize, arrayList.size());
                    synchronized (beaconsById) {
                        beaconsById.put(beacon.getId(), arrayList);
                    }
                    //准备最大最小时间
                    if (minDate == 0) {
                        maxDate = beacon.getDate();
                        minDate = beacon.getDate();
                    } else {
                        maxDate = Math.max(maxDate, beacon.getDate());
                        minDate = Math.min(minDate, beacon.getDate());
                    }
                }
            }

            //开始画出不同的线条
            this.initChatViewChange(maxBeaconSize);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 改变界面，通过读取日志
     */
    public void initChatViewResChange2(String fileName) {
        //先清空beaconsById
        beaconsById.clear();
        maxDate=0;
        minDate=0;
        ArrayList tempList = new ArrayList();
        // Copies mSaveBeacon while holding its lock, so the grouping loop runs on a stable
        // snapshot without keeping the service's list locked.
        synchronized (MonitoringCheckPointService.mSaveBeacon) {
            tempList.addAll(MonitoringCheckPointService.mSaveBeacon);
        }
        int maxBeaconSize = 0;
        Beacon beacon;
        ArrayList arrayList;
        for (int j = 0; j < tempList.size(); j++) {
            beacon = (Beacon)tempList.get(j);
            // Both a nonzero RSSI and a nonzero date are required here; the file loader checks
            // only the RSSI.
            if(beacon.getRssi()!=0 && beacon.getDate() !=0) {
                arrayList = ((ArrayList) beaconsById.get(beacon.getId()));
                if (arrayList == null) {
                    arrayList = new ArrayList();
                }
                arrayList.add(beacon);
                maxBeaconSize = Math.max(maxBeaconSize, arrayList.size());
                beaconsById.put(beacon.getId(), arrayList);

                //准备最大最小时间
                if (minDate == 0) {
                    maxDate = beacon.getDate();
                    minDate = beacon.getDate();
                } else {
                    maxDate = Math.max(maxDate, beacon.getDate());
                    minDate = Math.min(minDate, beacon.getDate());
                }
            }
        }

        //开始画出不同的线条
        this.initChatViewChange(maxBeaconSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        chartLayout = (LinearLayout) this.findViewById(R.id.chartLayout);
        legendLayout = (LinearLayout) this.findViewById(R.id.legendLayout);
        legendText = (TextView) this.findViewById(R.id.legendText);
        fileSpinner = (Spinner) this.findViewById(R.id.fileSpinner);
        try {
            //通过intent，获取参数
            modelType = this.getIntent().getIntExtra("model",0);
            // Model 0 lists the file names at the asset root; loading happens later in the
            // spinner's selection callback.
            if(modelType ==0) {//通过文件读取的方式
                this.assetFiles = this.getAssets().list("");
            }else{
                // Model 1 has a single spinner entry and draws the log snapshot immediately;
                // FileSelectionListener ignores selections in this mode.
                this.assetFiles = new String[1];
                this.assetFiles[0] = this.getResources().getString(R.dimen.appraisal_dimen_l);
                initChatViewResChange2(this.assetFiles[0]);
            }
            this.fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, assetFiles);
            this.fileSpinner.setAdapter(this.fileAdapter);
            this.fileSpinner.setOnItemSelectedListener(new FileSelectionListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chartLayout != null) {
            chartLayout.removeAllViews();
        }
        if (legendLayout != null) {
            legendLayout.removeAllViews();
        }

        if (chartView != null) {
            this.chartView.destroyDrawingCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume. If outLogAreaId was 7 when resuming, onResume leaves last 7 and out
        // -2; this then restores out to 7 and last to -1.
        if(this.modelType == 1){
            LogUtil.outLogAreaId = LogUtil.lastOutLogAreaId;
            LogUtil.lastOutLogAreaId = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a positive id is stashed; if the swap was skipped, onPause still copies
        // lastOutLogAreaId, which is -1 after an earlier pause.
        if(this.modelType == 1 && LogUtil.outLogAreaId > 0){
            LogUtil.lastOutLogAreaId = LogUtil.outLogAreaId;
            LogUtil.outLogAreaId = -2;//等于-2的时候保存，防止两次保存。
        }
    }


}
