package com.galronor.beacon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.galronor.beacon.BeaconTestSupport;
import com.galronor.beacon.MonitoringCheckPointService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;

/** Issue 15: the SDK's field-test tool, reached by explicit intents. */
@Config(application = BeaconTestSupport.App.class)
public class BeaconToolTest extends AppTest {

	private static Activity open(Class<?> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Job 1: the tool's main screen lists the fixed items and opens the calculator. */
	@Test
	public void mainScreenOpensCalculator() {
		Activity main = open(MainActivity.class);
		assertTrue(texts(main.getWindow().getDecorView()).toString(),
				texts(main.getWindow().getDecorView()).size() > 3);
		main.findViewById(R.id.compensation_btn).performClick();
		Intent next = nextStarted("the calculator");
		assertEquals(CompensationActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Job 3: the calculator fills its list from the typed tx power and RSSI. */
	@Test
	public void calculatorComputesDistances() {
		Activity calc = open(CompensationActivity.class);
		((EditText) calc.findViewById(R.id.tx_power)).setText("59");
		((EditText) calc.findViewById(R.id.compensation_rssi)).setText("60");
		((EditText) calc.findViewById(R.id.current_rssi)).setText("2");
		calc.findViewById(R.id.calculate_btn).performClick();
		ListView list = (ListView) calc.findViewById(R.id.result_list);
		assertEquals(50 + 1 + 70, list.getAdapter().getCount());
		// rssi -60 with tx -59: 10^(1/20) m
		assertTrue(String.valueOf(list.getAdapter().getItem(0)), String.valueOf(list.getAdapter().getItem(0)).contains("Distance=1.12"));
	}

	/** Job 2: the RSSI-only screen switches the engine off; its menu item (title 0x7f070033) toggles it. */
	@Test
	public void rssiOnlyMenuToggles() {
		Activity only = open(BeaconOnlyRssiActivity.class);
		assertTrue(MonitoringCheckPointService.onlyBeaconRssi);
		Menu menu = new RoboMenu(only);
		only.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(only.getString(0x7f070033), item.getTitle().toString());
		only.onOptionsItemSelected(item);
		assertTrue(!MonitoringCheckPointService.onlyBeaconRssi);
		only.onOptionsItemSelected(item);
		assertTrue(MonitoringCheckPointService.onlyBeaconRssi);
	}

	/** Job 2: the RSSI chart screen draws the recorded series (line colour 0x7f050021 for the 4th). */
	@Test
	public void rssiChartOpens() {
		Activity chart = start(new Intent(RuntimeEnvironment.getApplication(), BeaconShowRssiActivity.class).putExtra("model", 0));
		assertTrue(((android.view.ViewGroup) chart.findViewById(R.id.chartLayout)).getChildCount() > 0);
	}
}
