/*
 * Computes tables of distance and signal values from three numeric text fields and lists them as
 * plain strings. onClick checks the fields with isParseable and rebuilds resultItems through the
 * inverse pair calculateDistance and calculateRssi. It then notifies the adapter that onCreate
 * bound to that same list, so onCreate must run before any click.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.ixrarex.bailianmobile.R;

import java.util.ArrayList;

public class CompensationActivity extends Activity implements
		android.view.View.OnClickListener {
	private EditText currentRssiInput;
	private EditText compensationInput;
	private EditText txPowerInput;
	private Button calculateButton;
	private ListView resultList;
	private ArrayList resultItems = new ArrayList();
	private ArrayAdapter resultAdapter = null;

	/**
	 * Distance is 1 when rssi equals txPower and grows tenfold per 20 dB drop: txPower -59 and
	 * rssi -79 give a difference of -20 and an exponent of -2, so 10^-2*1000 = 10.
	 */
	public float calculateDistance(float txPower, float rssi) {
		float compensatedRssi = rssi - txPower;

		float compensatedDistance = (float) (Math.pow(10,
				(-3 - compensatedRssi / (10 * 2.0))) * 1000);

		return compensatedDistance;
	}

	/**
	 * Inverse of calculateDistance: distance 10 gives -(3-2)*20 = -20, plus txPower; distance 0
	 * yields positive infinity because log10(0) is negative infinity.
	 */
	public float calculateRssi(float txPower, float distance) {

		float rssi = (float) (-1 * (3 + Math.log10(distance / 1000)) * (10 * 2));

		return rssi + txPower;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.calculate_btn: {
			String txPowerV = this.txPowerInput.getText().toString();
			String compensationV = this.compensationInput.getText().toString();
			String rssiV = this.currentRssiInput.getText().toString();

			// Blank fields pass isParseable, so only non-numeric text aborts here, and the
			// previous rows stay on screen.
			if (!isParseable(txPowerV) || !isParseable(compensationV) || !isParseable(rssiV)) {
				return;
			}

			// 开始计算
			resultItems.clear();

			float txPower;
			if (txPowerV == null || txPowerV.trim().equals("")) {
				// A blank field counts as zero; typed values are negated, so 59 becomes -59.
				txPower = 0 * -1.0f;
			} else {
				txPower = -1.0f * Float.valueOf(txPowerV);
			}

			// 开始计算补偿值

			if (compensationV != null && !compensationV.trim().equals("")) {
				float c = -1.0f * Float.valueOf(compensationV);
				// Each of the 50 rows passes i minus the entered compensation as rssi, but its
				// label shows i alone.
				for (int i = 0; i < 50; i++) {
					resultItems.add("补偿RSSI:" + i + ",                     Distance="
							+ calculateDistance(txPower, i + c));
				}
			}

			resultItems
					.add("**************************************************");

			// 现在结果
			if (rssiV != null && !rssiV.trim().equals("")) {
				float rssi = Float.valueOf(rssiV);

				// 70 rows, with i running from -100 to -31; the entered current value goes in
				// unnegated as the distance argument.
				for (int i = -100; i < -30; i++) {
					resultItems.add("当前RXP:" + (txPower + i) + ",                     RSSI="
							+ calculateRssi(txPower + i, rssi));
				}
			}

			resultAdapter.notifyDataSetChanged();

		}
			break;
		}
	}

	private static boolean isParseable(String s) {
		if (s == null || s.trim().equals("")) {
			return true;
		}
		try {
			Float.valueOf(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_cut_full_gift_coupon_list);

		resultList = (ListView) findViewById(R.id.result_list);
		calculateButton = (Button) findViewById(R.id.calculate_btn);
		currentRssiInput = (EditText) findViewById(R.id.current_rssi);
		compensationInput = (EditText) findViewById(R.id.compensation_rssi);
		txPowerInput = (EditText) findViewById(R.id.tx_power);

		resultAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, resultItems);

		resultList.setAdapter(resultAdapter);

		calculateButton.setOnClickListener(this);
	}

}
