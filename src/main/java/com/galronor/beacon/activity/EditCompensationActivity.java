/*
 * Lets the user edit a list of text entries kept in preferences under "model0", "model1" and so
 * on, with their count under "modelNo". onCreate shows each stored entry behind a formatted index
 * prefix and adds one trailing placeholder row. Tapping a row sets selectedIndex and loads its
 * text into the input, and saving writes the input back to both the list and preferences. Saving
 * on the placeholder turns it into a real entry and appends a new placeholder.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.util.PreferenceUtil;

import java.util.ArrayList;

public class EditCompensationActivity extends Activity {

	private ListView modelList;
	TextView countView;

	EditText modelInput;
	private Button saveButton;
	ArrayList models = new ArrayList();
	ArrayAdapter modelAdapter = null;

	/**
	 * -1 means nothing is chosen, and saving is ignored until a row is tapped; the value is not
	 * reset after a save.
	 */
	int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		this.modelList = (ListView) findViewById(R.id.model_list);
		this.modelInput = (EditText) findViewById(R.id.model_data);
		this.saveButton = (Button) findViewById(R.id.save_btn);
		this.countView = (TextView) findViewById(R.id.count);

		// Entries are read back by index from 0 to modelNo-1, so each one's key must match its
		// list position.
		int mno = PreferenceUtil.getIntValue("modelNo", 0, this);

		for (int i = 0; i < mno; i++) {
			String item = PreferenceUtil.getStringValue("model" + i, "", this);
			models.add(String.format(getString(R.string.beacon_model_item), i)
					+ item);
		}

		models.add(getString(R.string.beacon_model_new));

		// 模型选择列表
		modelAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_single_choice, models);

		this.modelList.setAdapter(modelAdapter);

		this.modelList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						selectedIndex = position;

						// The last row is always the placeholder, so every other row strips its
						// own index prefix to recover the stored text.
						if (position != models.size() - 1) {
							String m = (String) models.get(position);
							String prefix = String.format(
									getString(R.string.beacon_model_item),
									selectedIndex);
							modelInput.setText(m.replace(prefix, ""));
						} else {
							modelInput.setText("");
							modelInput.setHint((String) models.get(position));
						}
					}

				});

		this.saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedIndex >= 0) {
					String input = modelInput.getText().toString();
					models.set(
							selectedIndex,
							String.format(
									getString(R.string.beacon_model_item),
									selectedIndex)
									+ input);

					PreferenceUtil.setStringValue("model" + selectedIndex,
							input, EditCompensationActivity.this);

					// Checked after models.set has overwritten the placeholder: with modelNo 2,
					// saving at index 2 stores model2, appends a placeholder at 3 and raises
					// modelNo to 3.
					if (selectedIndex == models.size() - 1) {
						models.add(getString(R.string.beacon_model_new));
						PreferenceUtil
								.setIntValue(
										"modelNo",
										PreferenceUtil.getIntValue("modelNo",
												0, EditCompensationActivity.this) + 1,
										EditCompensationActivity.this);
					}

					modelInput.setText("");

					modelAdapter.notifyDataSetChanged();
				}
			}

		});

		this.modelInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = modelInput.getText().toString();
				if (input == null || input.trim().equals("")) {
					countView.setText("0");
				} else {
					// Counts comma-separated parts; String.split drops trailing empty strings, so
					// "1,2," shows 2.
					countView.setText(input.split(",").length + "");
				}
			}

		});
	}

}
