/*
 * Lets the user pick one scanned beacon from a grid, collects up to 200 of its scan results and
 * charts them. One chart shows the raw RSSI or reported distance with mean and standard deviation.
 * The other is a calibration view comparing measured distance with a user-entered true distance
 * and with the distance each stored compensation model gives. Scan results arrive through
 * notifyScanBeaconResult, which updates the grid and, for the selected beacon, appends to
 * selectedBeacons and calls refreshRssi. refreshRssi sizes the x axis from the sample count and
 * dispatches on currentIndex to drawCalibrationChart (modes 1 and 2) or drawChartView (mode 3).
 * Both chart methods build the achartengine data on the calling thread and post view changes with
 * runOnUiThread.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.adapter.BeaconAdapter;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Registers itself with the scan manager in onCreate and detaches in onDestroy; in between, scan
 * results come in through notifyScanBeaconResult.
 */
public class RXPMainActivity extends Activity implements View.OnClickListener,
        BeaconScanProccessManager.NotifyBeacon {
    private GridView beaconGrid;

    TextView rssiTab;
    TextView distanceTab;

    LinearLayout resultContainer;

    LinearLayout beaconListContainer;

    RelativeLayout progressLayout;

    private Button refreshButton;
    private Button compensationButton;
    private Button toggleLineButton;

    private TextView compensationEditView;
    TextView calibrationTab;

    /**
     * Maps a uuid:major:minor key to that beacon's position in beaconList, so a repeated beacon
     * replaces its entry instead of adding a row; both are only changed while holding beaconList's
     * lock.
     */
    private HashMap beaconIndexMap = new HashMap();
    ArrayList beaconList = new ArrayList();

    BeaconAdapter beaconAdapter = null;

    /**
     * Samples of the selected beacon in arrival order, capped at 200 and emptied when another grid
     * item is tapped; reads and writes go through its monitor.
     */
    ArrayList selectedBeacons = new ArrayList();

    /**
     * Major and minor of the selected beacon; both start at 0, so before any tap only beacons with
     * major 0 and minor 0 are collected.
     */
    Integer selectedIdentity[] = new Integer[2];


    /**
     * View mode: 1 plots RSSI, 2 plots distance, 3 shows the calibration chart from drawChartView;
     * refreshRssi reads it to choose which chart to redraw.
     */
    private int currentIndex = 1;

    /**
     * Legend markup, rebuilt on each drawChartView call and rendered through Html.fromHtml into
     * legendView.
     */
    StringBuffer legendHtml = new StringBuffer();
    private int marginTop = 50;
    private final int marginLeft = 30;
    private final int marginRight = 20;
    private final int marginBottom = 20;
    // X坐标轴刻度个数
    private int xLabelCount = 20;
    // Y坐标轴刻度个数
    private int yLabelCount = 10;
    // X坐标轴的最大值
    private int xAxisMax = xLabelCount + 1;

    /**
     * Magnitude used for the RSSI chart's y bound, negated because RSSI readings are negative.
     */
    private int yAxisLimit = 110;

    GraphicalView chartView = null;

    private XYSeries series = null;

    /**
     * Set when a beacon is tapped; the elapsed-time label shows whole seconds since then, and
     * stays relative to 0 until the first tap.
     */
    long startTime = 0;

    /**
     * True distance last entered in the dialog; 0 means none yet, which makes the calibration tab
     * open the dialog instead of drawing.
     */
    private double currentDistance = 0;

    /**
     * When true, drawChartView also plots the measured distance line (index -2); the toggle button
     * flips it.
     */
    private boolean showNormalLine = true;

    /**
     * Emptied on each new selection and written to the log after every RSSI or distance redraw.
     */
    StringBuffer logBuffer = new StringBuffer();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_rssi:
                currentIndex = 1;
                chartContainer.setVisibility(View.VISIBLE);
                beaconListContainer.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // The RSSI and distance charts are redrawn here only once all 200 samples are in;
                // until then every new sample already redraws through refreshRssi.
                if (selectedBeacons != null
                        && selectedBeacons.size() >= 200) {
                    drawCalibrationChart();
                }
                rssiTab.setTextColor(getResources().getColor(
                        R.color.activity_title_bg_btn));
                distanceTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                calibrationTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                break;
            case R.id.tab_distance:
                currentIndex = 2;
                chartContainer.setVisibility(View.VISIBLE);
                beaconListContainer.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                if (selectedBeacons != null
                        && selectedBeacons.size() >= 200) {
                    drawCalibrationChart();
                }
                rssiTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                calibrationTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                distanceTab.setTextColor(getResources().getColor(
                        R.color.activity_title_bg_btn));
                break;
            case R.id.tab_select_modle:
                // drawChartView reads compensation models from preferences under keys model0,
                // model1 and so on, up to the count stored as modelNo.
                Intent intent = new Intent(this, EditCompensationActivity.class);
                RXPMainActivity.this.startActivity(intent);
                break;
            case R.id.refresh_btn:
                // Redraws the calibration chart with the last entered distance, picking up new
                // samples or model changes since the previous draw.
                drawChartView(currentDistance);
                break;
            case R.id.compensation_btn:
                showCompensationDialog();
                break;
            case R.id.tab_clibration:
                // Ignored while the calibration chart is already showing.
                if (resultContainer.getVisibility() != View.VISIBLE) {
                    if (currentDistance == 0) {
                        showCompensationDialog();
                    } else {
                        drawChartView(currentDistance);
                    }
                }
                break;
            case R.id.toggle_line_btn:
                // Flips whether the measured line is plotted, swaps the button text and redraws
                // with the same distance.
                if (showNormalLine) {
                    showNormalLine = false;
                    toggleLineButton.setText(getString(R.string.clear_line));
                    drawChartView(currentDistance);
                } else {
                    showNormalLine = true;
                    toggleLineButton.setText(getString(R.string.tip_line));
                    drawChartView(currentDistance);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView, otherwise Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);

        beaconGrid = (GridView) findViewById(R.id.beacon_list);


        rssiTab = (TextView) findViewById(R.id.tab_rssi);
        distanceTab = (TextView) findViewById(R.id.tab_distance);

        chartContainer = (LinearLayout) findViewById(R.id.chart_view);

        rssiValueView = (TextView) findViewById(R.id.rssi_value);
        sampleCountView = (TextView) findViewById(R.id.casa_text);
        averageView = (TextView) findViewById(R.id.sample_count);
        selectedBeaconView = (TextView) findViewById(R.id.selected_beacon);
        elapsedTimeView = (TextView) findViewById(R.id.elapsed_time);

        compensationEditView = (TextView) findViewById(R.id.tab_select_modle);
        calibrationTab = (TextView) findViewById(R.id.tab_clibration);

        resultContainer = (LinearLayout) findViewById(R.id.result_container);

        beaconListContainer = (LinearLayout) findViewById(R.id.beacon_list_container);

        legendView = (TextView) findViewById(R.id.legend_view);

        refreshButton = (Button) findViewById(R.id.refresh_btn);
        compensationButton = (Button) findViewById(R.id.compensation_btn);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        toggleLineButton = (Button) findViewById(R.id.toggle_line_btn);

        // Starting at 0 keeps the comparison in notifyScanBeaconResult from unboxing a null
        // Integer.
        selectedIdentity[0] = 0;
        selectedIdentity[1] = 0;

        // From here scan results are delivered to notifyScanBeaconResult.
        BeaconScanProccessManager.getInstance().setNotifyBeacon(this);

        beaconAdapter = new BeaconAdapter(beaconList, this);

        beaconGrid.setAdapter(beaconAdapter);

        rssiValueView.setText(String.format(getString(R.string.rssi_value), "0"));
        sampleCountView.setText(String.format(getString(R.string.sample_count), 0));
        averageView.setText(String.format(getString(R.string.average_value), 0));
        selectedBeaconView.setText(String.format(getString(R.string.selectedBeacon), 0, 0));
        elapsedTimeView.setText(String.format(
                getString(R.string.elaspedTime), 0));

        rssiTab.setTextColor(getResources().getColor(
                R.color.activity_title_bg_btn));
        distanceTab.setTextColor(getResources().getColor(
                R.color.base_content_color));

        rssiTab.setOnClickListener(this);
        distanceTab.setOnClickListener(this);
        compensationEditView.setOnClickListener(this);
        calibrationTab.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        compensationButton.setOnClickListener(this);

        toggleLineButton.setOnClickListener(this);
        beaconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Selecting a beacon restarts the measurement: samples are cleared under their
                // lock, the timer restarts, and the labels show the new major/minor and zero
                // seconds.
                synchronized (selectedBeacons) {
                    selectedBeacons.clear();
                }
                startTime = System.currentTimeMillis();
                // position indexes beaconList directly because the adapter was built over that
                // same list.
                Beacon selectedBeacon = (Beacon) beaconList.get(position);
                selectedIdentity[0] = selectedBeacon.getMajor();
                selectedIdentity[1] = selectedBeacon.getMinor();
                selectedBeaconView.setText(String.format(
                        getString(R.string.selectedBeacon), selectedIdentity[0],
                        selectedIdentity[1]));
                elapsedTimeView.setText(String.format(
                        getString(R.string.elaspedTime), 0));
                logBuffer.setLength(0);
            }
        });
        // Set back to true in onDestroy.
        InitGalronorBeacon.isSensor = false;
        InitGalronorBeacon.getInstance().setNotMoveNumber(0);
        BeaconScanProccessManager.getInstance().onlyStartOneScan(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the flag cleared in onCreate and detaches this activity as the scan callback.
        InitGalronorBeacon.isSensor = true;
        BeaconScanProccessManager.getInstance().setNotifyBeacon(null);
    }

    /**
     * Called after each new sample while selectedBeacons is locked. The x axis spans all samples
     * and labels are thinned: 50 samples give 50/5 = 10 labels, 200 give 200/10 = 20, and with 20
     * or fewer every sample is labelled.
     */
    public void refreshRssi() {
        xLabelCount = selectedBeacons.size();
        xAxisMax = xLabelCount;
        if (xLabelCount > 20 && xLabelCount < 100) {
            xLabelCount = xLabelCount / 5;
        } else if (xLabelCount >= 100) {
            xLabelCount = xLabelCount / 10;
        }
        // After the calibration chart has been drawn once, new samples keep extending it rather
        // than the RSSI or distance chart.
        if (currentIndex == 3) {
            drawChartView(currentDistance);
        } else {
            drawCalibrationChart();
            LogUtil.v("RXPMainActivity", logBuffer.toString());
        }

    }

    TextView rssiValueView;
    TextView sampleCountView;
    TextView averageView;
    TextView selectedBeaconView;
    TextView elapsedTimeView;
    TextView legendView;

    LinearLayout chartContainer;


    /**
     * Plots each series against sample number: a flat reference line at the entered distance
     * (index -1), optionally the measured distance (index -2), then each compensation model 0 to
     * modelNo-1 that has a stored string, applied to every sample's RSSI and rxp. It then shows
     * the result container and highlights the calibration tab.
     */
    final void drawChartView(double distance) {
        // Switching to mode 3 makes later samples redraw this chart through refreshRssi.
        currentIndex = 3;
        currentDistance = distance;
        int modelNo = PreferenceUtil.getIntValue("modelNo", 0,
                this);
        XYMultipleSeriesRenderer mulRenderer = new XYMultipleSeriesRenderer();
        final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        System.out.println("initChartView here !lineEndX = "
                + selectedBeacons.size());

        // The y axis top follows the largest value plotted, truncated to int: entered 3 with a
        // largest value of 7.6 gives xRange 7 and a y maximum of 12.
        int xRange = (int) distance;
        final int lineEndX = selectedBeacons.size();
        legendHtml.setLength(0);
        legendHtml.append("<html>");
        int index=-1;
        // Starting at -2 adds the measured-distance line ahead of the reference line.
        if(showNormalLine){
            index=-2;
        }
        for (; index < modelNo; index++) {
            String compensationStr = PreferenceUtil.getStringValue(
                    "model" + index, "", this);
            // Model slots with no stored string get no series and no legend entry; -1 and -2 need
            // no stored model.
            if (index != -2 && index != -1
                    && (compensationStr == null || compensationStr.trim().equals(""))) {
                continue;
            }
            series = new XYSeries("Model=" + index);
            for (int x = 0; x < lineEndX; x++) {
                double yValue = distance;
                if (index == -1) {
                    series.add(x + 1, yValue);
                } else {
                    if (index == -2) {
                        Beacon curBeacon = (Beacon) selectedBeacons.get(x);
                        yValue = curBeacon.getDistance();
                        series.add(x + 1, yValue);
                        xRange = (int) (Math.max(curBeacon.getDistance(),
                                xRange));
                    } else {
                        Beacon curBeacon = (Beacon) selectedBeacons.get(x);
                        // The stored model is split on commas and passed as an array to
                        // PublicMethod.calculateDistance together with the sample's RSSI and rxp.
                        yValue = PublicMethod.calculateDistance(
                                compensationStr.split(","), curBeacon.getRssi(),
                                curBeacon.getRxp());
                        series.add(x + 1, yValue);
                        xRange = (int) (Math.max(yValue, xRange));
                    }
                }

            }
            dataset.addSeries(series);
            XYSeriesRenderer r = new XYSeriesRenderer();
            // Each index has a fixed colour and legend label; renderers are added in the same
            // order as series, which is how achartengine pairs them.
            if (index == 0) { // red
                r.setColor(Color.RED);
                legendHtml.append("<font color=\"red\">" + "补偿模型一" + "</font>,");
            } else if (index == 1) {
                r.setColor(Color.BLUE);
                legendHtml.append("<font color=\"blue\">" + "补偿模型二" + "</font>,");
            } else if (index == 2) {
                r.setColor(Color.BLACK);
                legendHtml.append("<font color=\"black\">" + "补偿模型三" + "</font>,");
            } else if (index == 3) {
                r.setColor(Color.YELLOW);
                legendHtml.append("<font color=\"yellow\">" + "补偿模\t四" + "</font>,");
            } else if (index == 4) {
                r.setColor(getResources().getColor(R.color.line_model_five));
                legendHtml.append("<font color=\"#336600\">"
                        + "补偿模型五</font>,");
            } else if (index == 5) {
                r.setColor(getResources().getColor(R.color.line_model_six));
                legendHtml.append("<font color=\"#ffffff00\">"
                        + "补偿模型六</font>,");
            } else if (index == 6) {
                r.setColor(getResources().getColor(R.color.line_model_seven));
                legendHtml.append("<font color=\"#ff00ff00\">"
                        + "补偿模型七</font>,");
            } else if (index == 7) {
                r.setColor(getResources().getColor(R.color.line_model_eight));
                legendHtml.append("<font color=\"#ff1199aa\">"
                        + "补偿模型八</font>,");
            } else if (index == 8) {
                r.setColor(getResources().getColor(R.color.line_model_nine));
                legendHtml.append("<font color=\"#ff3366cc\">"
                        + "补偿模型九</font>,");
            } else if (index == 9) {
                r.setColor(getResources().getColor(R.color.line_model_ten));
                legendHtml.append("<font color=\"#ff39549c\">"
                        + "补偿模型十</font>,");
            } else if (index == 10) {
                r.setColor(getResources().getColor(R.color.line_model_eleven));
                legendHtml.append("<font color=\"#7ab522\">"
                        + "补偿模型十一</font>,");
            } else if (index == 11) {
                r.setColor(getResources().getColor(R.color.line_model_twelve));
                legendHtml.append("<font color=\"#5b7699\">"
                        + "补偿模型十二</font>,");
            } else if (index == 12) {
                r.setColor(getResources().getColor(R.color.line_model_thirteen));
                legendHtml.append("<font color=\"#ff424445\">"
                        + "补偿模型十三</font>,");
            } else if (index == 13) {
                r.setColor(getResources().getColor(R.color.line_model_fourteen));
                legendHtml.append("<font color=\"#FF000000\">"
                        + "补偿模型十四</font>");

            } else if (index == -1) {
                r.setColor(getResources().getColor(R.color.line_model_default));
                legendHtml.append("<font color=\"#99cccc\">"
                        + "正常线条</font>,");
            } else if (index == -2) {
                r.setColor(getResources().getColor(R.color.line_model_current));
                legendHtml.append("<font color=\"#99ccff\">"
                        + "实际线条</font>,");
            }

            r.setPointStyle(PointStyle.CIRCLE);

            r.setFillPoints(true);

            r.setLineWidth(3f);
            mulRenderer.addSeriesRenderer(r);
        }
        legendHtml.append("</html>");
        // 是否显示网格
        mulRenderer.setShowGrid(true);
        mulRenderer.setMargins(new int[]{marginLeft, marginTop, marginRight,
                marginBottom});// 上左下右

        mulRenderer.setMarginsColor(Color.WHITE);
        mulRenderer.setBackgroundColor(0x00000000);
        mulRenderer.setApplyBackgroundColor(true);

        // 只可沿 x 方向拖动
        mulRenderer.setPanEnabled(true, false);
        // Pan limits are given as min x, max x, min y, max y.
        mulRenderer.setPanLimits(new double[]{1, -150, 0, 100d});

        // 不可缩放 x,y
        mulRenderer.setZoomEnabled(false, false);

        // xLabelCount and xAxisMax come from the last refreshRssi; before any sample they keep
        // their initial values 20 and 21.
        mulRenderer.setXLabels(xLabelCount);
        mulRenderer.setXAxisMin(1);
        mulRenderer.setXAxisMax(xAxisMax);

        mulRenderer.setYLabels(10);
        mulRenderer.setYAxisMin(0);
        mulRenderer.setYAxisMax(xRange + 5);

        mulRenderer.setAxesColor(Color.rgb(242, 103, 16));
        mulRenderer.setLabelsColor(Color.rgb(25, 110, 172));
        mulRenderer.setLabelsTextSize(16.0f);
        mulRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mulRenderer.setPointSize(4.0f);

        // 不显示图例集合
        mulRenderer.setShowLegend(false);
        // The chart view is created and attached on the UI thread; the dataset and renderer built
        // above are captured by the Runnable and not changed afterwards.
        RXPMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                legendView.setText(Html.fromHtml(legendHtml.toString()));
                chartView = ChartFactory.getLineChartView(
                        RXPMainActivity.this, dataset, mulRenderer);
                chartView.setId(0);
                resultContainer.removeAllViews();
                resultContainer.addView(chartView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            }
        });
        // Hides the list and live chart and shows the result; posted after the chart Runnable, so
        // the two run in that order.
        this.runOnUiThread(new Runnable() {
            public void run() {
                chartContainer.setVisibility(View.GONE);
                beaconListContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                rssiTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                distanceTab.setTextColor(getResources().getColor(
                        R.color.base_content_color));
                calibrationTab.setTextColor(getResources().getColor(
                        R.color.activity_title_bg_btn));
            }
        });

    }

    /**
     * Plots each collected sample's RSSI (mode 1) or distance (mode 2) against sample number into
     * chartContainer. It then updates the labels with the mean, sample count, standard deviation
     * and elapsed seconds. Each call here comes after at least one sample has been added, so
     * lineEndX is not zero in the divisions.
     */
    private void drawCalibrationChart() {
        XYMultipleSeriesRenderer mulRenderer = new XYMultipleSeriesRenderer();
        final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        series = new XYSeries("校准曲线");
        System.out.println("initChartView here !lineEndX = "
                + selectedBeacons.size());
        double totalValue = 0;
        double curYValue = 0;
        double average = 0;
        // The distance y axis reaches at least 15 and grows to the largest whole distance plus 5.
        int xRange = 10;
        final int lineEndX = selectedBeacons.size();
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < lineEndX; index++) {
            Beacon curBeacon = (Beacon) selectedBeacons.get(index);
            // Neither branch runs in mode 3; refreshRssi does not call this method in that mode.
            if (currentIndex == 1) {
                curYValue = curBeacon.getRssi();
                totalValue += curYValue;
                series.add(index + 1, curYValue);
                sb.append(curBeacon.getRssi()).append(",");
                if (curBeacon.getRssi() == 0) {
                    System.out.println("调试");
                }
            } else if (currentIndex == 2) {
                curYValue = curBeacon.getDistance();
                totalValue += curYValue;
                series.add(index + 1, curYValue);
                if (curBeacon.getDistance() > xRange) {
                    xRange = (int) curBeacon.getDistance();
                }
            }

        }
        LogUtil.v("RXPMainActivity", "绘图:" + sb.toString());
        // Mean of the plotted values: RSSI readings -60, -62 and -64 give -62.
        average = totalValue / lineEndX;
        double totalDeviationValue = 0;
        for (int index = 0; index < lineEndX; index++) {
            Beacon curBeacon = (Beacon) selectedBeacons.get(index);
            if (currentIndex == 1) {
                totalDeviationValue += Math.pow(curBeacon.getRssi() - average,
                        2);
            } else if (currentIndex == 2) {
                totalDeviationValue += Math.pow(curBeacon.getDistance()
                        - average, 2);
            }
        }
        // Population standard deviation: for the example above the squared gaps are 4, 0 and 4, so
        // sqrt(8/3) is about 1.63.
        final double deviation = Math.sqrt(totalDeviationValue / lineEndX);
        dataset.addSeries(series);
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.RED);
        r.setPointStyle(PointStyle.CIRCLE);

        r.setFillPoints(true);

        r.setLineWidth(3f);
        mulRenderer.addSeriesRenderer(r);

        // 是否显示网格
        mulRenderer.setShowGrid(true);
        mulRenderer.setMargins(new int[]{marginLeft, marginTop, marginRight,
                marginBottom});// 上左下右

        mulRenderer.setMarginsColor(Color.WHITE);
        mulRenderer.setBackgroundColor(0x00000000);
        mulRenderer.setApplyBackgroundColor(true);

        // 只可沿 x 方向拖动
        mulRenderer.setPanEnabled(true, false);
        mulRenderer.setPanLimits(new double[]{1, -150, 0, 100d});

        // 不可缩放 x,y
        mulRenderer.setZoomEnabled(false, false);

        mulRenderer.setXLabels(xLabelCount);
        mulRenderer.setXAxisMin(1);
        mulRenderer.setXAxisMax(xAxisMax);
        // Both RSSI bounds are negative; yAxisLimit sets how far the range reaches.
        if (currentIndex == 1) {
            mulRenderer.setYLabels(yLabelCount);
            mulRenderer.setYAxisMin(-40);
            mulRenderer.setYAxisMax(yAxisLimit * -1);
        } else if (currentIndex == 2) {
            mulRenderer.setYLabels(10);
            mulRenderer.setYAxisMin(0);
            mulRenderer.setYAxisMax(xRange + 5);
        }

        mulRenderer.setAxesColor(Color.rgb(242, 103, 16));
        mulRenderer.setLabelsColor(Color.rgb(25, 110, 172));
        mulRenderer.setLabelsTextSize(16.0f);
        mulRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mulRenderer.setPointSize(4.0f);

        // 不显示图例集合
        mulRenderer.setShowLegend(false);
        // Copied into a final local so the Runnable can read it.
        final double finaAverage = average;
        RXPMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chartView = ChartFactory.getLineChartView(
                        RXPMainActivity.this, dataset, mulRenderer);
                chartView.setId(0);
                chartContainer.removeAllViews();
                chartContainer.addView(chartView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                rssiValueView.setText(String.format(
                        getString(R.string.rssi_value),
                        String.format("%.2f", finaAverage)));
                sampleCountView.setText(String.format(
                        getString(R.string.sample_count), lineEndX));
                averageView.setText(String.format(
                        getString(R.string.average_value),
                        String.format("%.2f", deviation)));
                // Whole seconds since the beacon was tapped, by integer division of milliseconds.
                elapsedTimeView.setText(String.format(
                        getString(R.string.elaspedTime),
                        (System.currentTimeMillis() - startTime) / 1000));
            }
        });
    }

    /**
     * Asks for the true distance. Blank input returns before cancel is called and non-numeric
     * input is cancelled without drawing. A number such as 2.5 cancels the dialog and calls
     * drawChartView(2.5).
     */
    private void showCompensationDialog() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.input_rssi));
        // The layout's login_username field is used as the distance input.
        View view = LinearLayout.inflate(this, R.layout.activity_main, null);
        builder.setView(view);
        final EditText text = (EditText) view.findViewById(R.id.login_username);

        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = text.getText().toString();
                        if (value == null || value.trim().equals("")) {
                            return;
                        }
                        dialog.cancel();
                        double distance;
                        try {
                            distance = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        drawChartView(distance);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void notifyScanBeaconResult(Beacon beacon) {
        synchronized (beaconList) {
            String key = beacon.getUuid() + ":" + beacon.getMajor() + ":"
                    + beacon.getMinor();
            if (beaconIndexMap.get(key) != null) {
                beaconList
                        .set(((Integer) beaconIndexMap.get(key)).intValue(), beacon);
            } else {
                beaconList.add(beacon);
                beaconIndexMap.put(key, beaconList.size() - 1);
            }
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                beaconAdapter.notifyDataSetChanged();
            }
        });
        // Integer compared with int unboxes, so the values compare numerically.
        if (beacon.getMajor() == selectedIdentity[0]
                && beacon.getMinor() == selectedIdentity[1]) {
            synchronized (selectedBeacons) {
                if (selectedBeacons.size() < 200) {
                    selectedBeacons.add(beacon);
                } else {
                    return;
                }

                // The redraw runs while the samples lock is held, so a tap that clears the list
                // waits until the chart data has been read.
                refreshRssi();
            }
        }
    }
}
